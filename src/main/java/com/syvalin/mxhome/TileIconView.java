/*
 * A home-screen tile that shows an icon with a title, scales the icon to its cell span, carries an
 * optional notification counter and can play a frame animation. Animation bytes go through setSIS
 * to an SISDecoder, which calls loadComplete with frames and per-frame delays; startFrame then
 * arms a one-shot Timer task whose message reaches mHandler, and changeImage shows a frame and
 * re-arms the timer until the sequence has played mLoop+1 times. mIndex, loopCount, mBitmap and
 * isAlive are shared by these steps and reset by synKillTimer. Resizing sets mIsReconfig so the
 * next onDraw repositions the title.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalin.mxhome.desktop.notifier.Counter;
import com.syvalin.mxhome.desktop.notifier.NotifierManager;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.sis.SISDecoder;
import com.syvalin.mxhome.sis.SISInterface;

import java.util.Timer;
import java.util.TimerTask;

public class TileIconView extends LinearLayout implements
		NotifierManager.CounterInterface, SISInterface {

	private static final String LOG_TAG = "MXHome";
	/**
	 * Three semi-transparent grays drawn top to bottom as the title's background gradient.
	 */
	private static final int[] SHADOWS_COLORS = new int[] { 0x88777777,
                                                            0x88555555,
                                                            0x88333333 };
	protected TextView mTextview_Title;
	protected ImageView mImageview_Icon;
	private static final float CORNER_RADIUS = 8.0f;

	private FastBitmapDrawable[] mBitmap;
	private byte[] mSis;
	private SISDecoder adapter;
	private int[] mDelay;
	/**
	 * Extra passes after the first; with 1 the frames play twice before the tile rests on frame 0.
	 */
	private int mLoop = 1;
	private int loopCount = 0;
	private Timer mTimer;
	private int mIndex = 0;

	private boolean isSIS = false;
	/**
	 * True while a timer task is pending; stops synStartTimer from scheduling a second one.
	 */
	private boolean isAlive = false;
	private boolean isFolder = false;

	private boolean mIsReconfig = false;
	
    /**
     * Built during construction, so messages run on the thread that created the view rather than
     * the Timer thread; obtainMessage with no arguments has what 0, matching the single case.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                	changeImage();
                }
            }
        }

    };
    
    public TileIconView(Context context) {
        super(context);
		Init_Layout(context);
	}

	public TileIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init_Layout(context);
	}

	public TileIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init_Layout(context);
	}
	
	public void Init_Layout(Context context) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.tile_icon_view, null);

		// Set ImageView of the icon
		mImageview_Icon = (ImageView) view.findViewById(R.id.imageview_tileIcon);
        mImageview_Icon.setAdjustViewBounds(true);
        // The MATRIX scale type is what lets onChange_IconViewSize scale the icon through
        // setImageMatrix.
        mImageview_Icon.setScaleType(ImageView.ScaleType.MATRIX);
        
        // Set TextView of the title
		mTextview_Title = (TextView) view.findViewById(R.id.textview_tileText);
		// The context must be the Launcher activity or this cast fails; a font colour of 0 is
		// treated as unset and replaced by opaque white.
		IconpackManager iconpackManager = ((Launcher)context).mIconpackManager;
		int fontColor = iconpackManager.getFontColor();
		if (fontColor == 0)
			fontColor = 0xffffffff;
		
		mTextview_Title.setTextColor(fontColor);

		LinearLayout.LayoutParams childlp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		addView(view, childlp);
		
		setTitleBackGroundResource();
	}

	public void set_ResourceInfo(Drawable icon, String titl, boolean isTextVis) {

		if (mImageview_Icon != null)
			mImageview_Icon.setImageDrawable(icon);

		if (mTextview_Title != null)
			mTextview_Title.setText(titl);

		if (isTextVis) {
			mTextview_Title.setVisibility(View.VISIBLE);
		} else {
			mTextview_Title.setVisibility(View.GONE);

			
		}
 
	}
	
	public void set_TextViewVisibilty(boolean isVisible) {
		
		if (isVisible) {
			mTextview_Title.setVisibility(View.VISIBLE);
		} else {
			mTextview_Title.setVisibility(View.GONE);
		}
		
		
	}
	
	protected void onChange_IconViewSize(CellLayout celllayout,int spanX,int spanY,Drawable icon, boolean isCustomIcon)
	{
		if(celllayout!=null){
			
			mIsReconfig = true;

			int[] cellSize = celllayout.get_ChildViewSize(spanX,spanY);
			int spaceHeight = 0;
			
			Matrix imgMatrix = mImageview_Icon.getImageMatrix();
			
			int iconWidth = mImageview_Icon.getDrawable().getIntrinsicWidth();
			int iconHeight = mImageview_Icon.getDrawable().getIntrinsicHeight();
			
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams)getLayoutParams();
			if (celllayout.isPortrait()) {
				// In portrait, room is kept below the icon for the title: 30 dp when the bottom
				// margin exceeds 10, else 15; landscape keeps none.
				if (lp.bottomMargin > 10) {
					spaceHeight = 30;
				} else {
					spaceHeight = 15;
				}
			}
			
			
			// Example at density 1: a 200 by 200 px cell, a 96 px icon and 30 dp reserved give X
			// scale (200-10)/96 ≈ 1.98 and Y scale (200-30)/96 ≈ 1.77.
			float scaleXValue = ((float)cellSize[0] - Utilities.diptopx(10, getContext())) / iconWidth;
			float scaleYValue = ((float)cellSize[1] - Utilities.diptopx(spaceHeight, getContext())) / iconHeight;

			// A default 2x2 icon uses the X scale on both axes to keep its proportions; custom
			// icons may stretch.
			if ((spanX == 2) && (spanY == 2) && (!isCustomIcon)) {
				scaleYValue = scaleXValue;
			}
			
			// Reset first so repeated resizes do not compound earlier scales.
			imgMatrix.reset();
			imgMatrix.postScale(scaleXValue,scaleYValue);
			
			mImageview_Icon.setImageMatrix(imgMatrix);
		}
	}

	protected void onTextViewDraws()
	{
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams)getLayoutParams();

		
		FrameLayout.LayoutParams framelp = (FrameLayout.LayoutParams)mTextview_Title.getLayoutParams();
		// With height 200, icon height 200, bottom margin 20 and density 1, the margin is
		// 200-(200-20)+3 = 23 px; run from onDraw because getHeight is only valid after layout.
		framelp.bottomMargin = lp.height - (mImageview_Icon.getHeight() -lp.bottomMargin) + Utilities.diptopx(3, getContext());
		
		mTextview_Title.setLayoutParams(framelp);
		
	}
	
	public void setTitleBackGroundResource() {

		Shape shape = new Shape(){
			
			@Override
			public void draw(Canvas canvas, Paint paint) {

				Rect bounds = new Rect();
				
                // The radius is in dp, so density 2 gives 16 px; bounds are re-read from the
                // title's measured size at each draw.
                final float density = getContext().getResources().getDisplayMetrics().density;
                final float cornerRadius = CORNER_RADIUS * density;
                
				try {
					bounds.set(0,0,mTextview_Title.getMeasuredWidth(),mTextview_Title.getMeasuredHeight());
					GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,SHADOWS_COLORS);
					shadow.setBounds(new Rect(0,0,mTextview_Title.getMeasuredWidth(),mTextview_Title.getMeasuredHeight()));
					shadow.setCornerRadius(cornerRadius);
					shadow.draw(canvas);
				} catch (Exception e) {
				}	
			}
		};
		mTextview_Title.setBackgroundDrawable(new ShapeDrawable(shape));
		
	}
	
	public void setText( String Text )
	{
		mTextview_Title.setText(Text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (mIsReconfig) {
			onTextViewDraws();
			mIsReconfig = false;
		}
		super.onDraw(canvas);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
	
	@Override
	public void buildDrawingCache(boolean autoScale) {
		super.buildDrawingCache(autoScale);
	}
	
    @Override
    public Bitmap getDrawingCache(boolean autoScale) {
    	return super.getDrawingCache(autoScale);
    }
    
    @Override
    public void destroyDrawingCache() {
    	super.destroyDrawingCache();
    }

	Counter mCounter;
	
	@Override
	public void addCounter(NotifierManager manager) {
		// The tag must be this tile's ApplicationInfo; mode 0 means the app has no counter, so any
		// old counter is cleared.
		int mode = manager.checkMode(getContext(), ((ApplicationInfo) getTag()).intent);
		
		if (mode != 0) {
			mCounter = new Counter(getContext());
			mCounter.setMode(mode);
			mCounter.setCount(manager.getCount(mode));
		} else {
			mCounter = null;
		}
	}

	@Override
	public void updateCounter(int count) {
		if (mCounter!=null) {
			mCounter.setCount(count);
			
			// A cached bitmap would keep showing the old count, so it is dropped before
			// invalidating.
			if (isDrawingCacheEnabled()) {
				destroyDrawingCache();
			}
			
			invalidate();
		}
	}

	@Override
	public void updateCounter(int mode, int count) {
		
	}

	@Override
	public int getCounterMode() {
		int mode = 0;
		if (mCounter!=null) {
			mode = mCounter.getMode();
		}
		return mode;
	}


    public synchronized void synStartTimer() {
		// Returns early when a tick is already pending or no delays are loaded.
		if (isAlive || mDelay == null) {
			return;
		}
		isAlive = true;
		
		if (mTimer == null) {
			mTimer = new Timer();
		}
		
		final TimerTask tt = new TimerTask() {
			public void run() {
				TileIconView.this.mHandler.sendMessage(TileIconView.this.mHandler.obtainMessage());				
			}
		};
		// The wait uses the delay of the current index; changeImage increments mIndex only after
		// this call.
		mTimer.schedule(tt, (long)mDelay[mIndex]);
    }

	public synchronized void synKillTimer() {
		isAlive = false;
		
		if (adapter!=null) {
			adapter.delList(this);
		}
		if (mTimer != null) {
			// Indices are reset and frame 0 restored only when a timer exists.
			loopCount = 0;
			mIndex = 0;
			if (mBitmap != null) {
				if (mBitmap[mIndex] != null) {
					mImageview_Icon.setImageDrawable(mBitmap[mIndex]);
				}
				mBitmap = null;
			}
			mTimer.cancel();
			mTimer = null;
		}
		
	}

	private void changeImage() {
		// Cleared first so the synStartTimer calls below can schedule the next tick.
		isAlive = false;

		if (mBitmap != null) {
			mImageview_Icon.setImageDrawable(mBitmap[mIndex]);
			if (mIndex < mBitmap.length-1) {
				synStartTimer();
				mIndex++;
            } else {
            	// Trace with three frames and mLoop 1: frames 0,1,2 show, loopCount becomes 1 and
            	// the index returns to 0; frames 0,1,2 show again, then this test fails and the
            	// tile rests on frame 0.
            	if (loopCount < mLoop) {
            		loopCount++;
            		mIndex = 0;
                	synStartTimer();
            	} else {
            		loopCount = 0;
            		mIndex = 0;
                	mImageview_Icon.setImageDrawable(mBitmap[mIndex]);
                	// With the frames released, the next startFrame decodes the stored bytes
                	// again.
                	mBitmap = null;
            	}
            }
		}

	}

	private void setBitmap(FastBitmapDrawable[] bitmap) {
		mBitmap = bitmap;
		
	}

	private void setDelay(int[] delay) {
		mDelay = delay;
		
	}
	public void setSIS(byte[] sis) {
		// Null clears the decoder, frames, delays and stored bytes.
		if (sis==null) {
			adapter = null;
			setBitmap(null);
			setDelay(null);
			mSis = sis;
		} else {
			if (adapter==null) {
				adapter = new SISDecoder(mContext);
			}                    	
			
            mSis = sis;
			// Decoding reports back through loadComplete on this view.
			adapter.setSIS(sis,this);
		}
	}
	
	public boolean isSIS() {
		return isSIS;
	}

	@Override
	public void startFrame() {
		// Frames released after a finished run are rebuilt from mSis, and loadComplete then starts
		// the timer.
		if (isSIS() && mBitmap == null) {
			setSIS(mSis);
		}else {
			synStartTimer();	
		}
		
	}
	
	@Override
	public void loadComplete(FastBitmapDrawable[] bitmap, int[] delay) {
		isSIS = true;
		setBitmap(bitmap);
		setDelay(delay);
		// A set folder flag is consumed once: frames are stored but playback waits for an explicit
		// startFrame.
		if (isFolder) {
			isFolder = false;
		} else {
			startFrame();	
		}
		
	}
	
}
