/*
 * Shows which home-screen page is current, either as a row (a column in landscape) of per-page
 * ImageViews whose TransitionDrawables cross-fade to an active state, or as one inflated scroll
 * bar whose thumb is placed by a 0–100 percent value. The style chooses the mode through
 * mIsPageType and picks drawables from app resources or the launcher's icon pack. Callers feed
 * scroll offsets to indicate() or a page number to fullIndicate(). In autohide mode both re-arm
 * mAutoHide on the shared Handler, which fades the view and hides it in onAnimationEnd. setItems()
 * and the style setters rebuild the children through addIndicator().
 */
package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.util.MxPreference;
import com.syvalin.mxhome.util.MxResources;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PageIndicator extends LinearLayout implements Animation.AnimationListener{
	static final String LOG_TAG = "MXHome";
	/**
	 * Values for mIndicatorType: OFF keeps the view invisible, ON shows it, AUTOHIDE shows it on
	 * each update and fades it out mVisibleTime ms after the last one.
	 */
	public static final int INDICATOR_OFF = 0;
	public static final int INDICATOR_ON = 1;
	public static final int INDICATOR_AUTOHIDE = 2;

	public static final int ITEM_MXICON_0 = 0;
	public static final int ITEM_MXICON_1 = 1;
	public static final int ITEM_MXICON_2 = 2;
	public static final int ITEM_MXICON_3 = 3;
	/**
	 * Style value whose drawables come from the launcher's icon pack; its page or bar mode is
	 * decided by the pack, not by the value.
	 */
	public static final int ITEM_ADDITION_ICON = 4;
	/**
	 * Same value as INDICATOR_TYPE_10; this style skips the display query in initLayout and gets a
	 * narrower horizontal padding per dot.
	 */
	public static final int ITEM_MXICON_THEME = 10;

	private String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";
	/**
	 * Delay in milliseconds between the last update and the start of the auto-hide fade.
	 */
	public static final int VISIBLE_DURATION = 330;
	private int mVisibleTime = VISIBLE_DURATION;

	public static final int TRANSITION_DURATION = 250;
	/**
	 * True means one ImageView child per page; false means a single scroll bar inside mLayout.
	 */
	private boolean mIsPageType;
	private boolean mIsPortrait;
	private FrameLayout mLayout;
	private Handler mHandler = new Handler();
	private int mPageWidth;
	/**
	 * Last widths passed to indicate(), kept so convertPageToPercent() can put page numbers on the
	 * same scale; both are zero until then.
	 */
	private int mScrollWidth;
	private int mIndicatorType =  INDICATOR_ON;
	private int mIndicatorStyle =  INDICATOR_SCROLL_00;
	private View.OnClickListener mOnClickListener;
	/**
	 * In bar mode holds {background, thumb}: addIndicator uses index 0 as the bar background and
	 * index 1 as the moving thumb.
	 */
	private Drawable[] mIndicatorImageId;
	/**
	 * Page count used by the position and percent conversions; stays 5 until setItems() gets a
	 * positive value.
	 */
	private int mItems = 5;
	private int mCurrent = 0;
	/**
	 * Set to the shorter display side (width in portrait, height otherwise), then narrowed by the
	 * bar's side margins in addIndicator.
	 */
	private int mScrollbarWidth = 0;

	/**
	 * While set, updateIndicator(int) returns at once; the private updateIndicator() does not
	 * check it.
	 */
	private boolean mlock;
	final boolean isFixsize = false;

	PageIndicatorBar mScrollbar;
	Context mContext;

	/**
	 * Number of ImageViews addIndicator creates in page mode.
	 */
	int mTotalItem;
	
    private Animation mAnimation;
    // Fades the indicator out; Animation.cancel() is called via reflection
    private Runnable mAutoHide = new Runnable() {
        public void run() {
	        // Already hidden: only stops a fade that is still running, so no new one is started.
	        if(getVisibility() == View.INVISIBLE) {
	            if (mAnimation != null) {
	                try 
	                {
	                	if(!mAnimation.hasEnded())
	                	{
	            			@SuppressWarnings("rawtypes")
	            			Method m = Animation.class.getMethod("cancel");
	                		m.invoke(mAnimation);
	                	}
	                } 
	                catch (SecurityException e) {
	                    e.printStackTrace();
	                } catch (NoSuchMethodException e) {
	                    e.printStackTrace();
	                } catch (IllegalArgumentException e) {
	                    e.printStackTrace();
	                } catch (IllegalAccessException e) {
	                    e.printStackTrace();
	                } catch (InvocationTargetException e) {
	                    e.printStackTrace();
	                }
	            }
	        } else {
	            // The fade is loaded once with this view as listener, so its end runs
	            // onAnimationEnd and leaves the view INVISIBLE; a running fade is stopped before
	            // it is restarted.
	            if (mAnimation == null) {
	                mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_fast);
	                mAnimation.setAnimationListener(PageIndicator.this);
	            } else {
	                try 
	                {
	                	if(!mAnimation.hasEnded())
	                	{
	            			@SuppressWarnings("rawtypes")
	            			Method m = Animation.class.getMethod("cancel");
	                		m.invoke(mAnimation);
	                	}
	                } 
	                catch (SecurityException e) {
	                    e.printStackTrace();
	                } catch (NoSuchMethodException e) {
	                    e.printStackTrace();
	                } catch (IllegalArgumentException e) {
	                    e.printStackTrace();
	                } catch (IllegalAccessException e) {
	                    e.printStackTrace();
	                } catch (InvocationTargetException e) {
	                    e.printStackTrace();
	                }
	            }
	           startAnimation(mAnimation);
	        }
        }
    };


    public PageIndicator(Context context, int indicatorStyle) {
		super(context);
		init(context, indicatorStyle);
	}
	
	/**
	 * Only the context is stored here; style, drawables, layout and type stay unset until init()
	 * runs.
	 */
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Styles 2 and 3 select bar mode and every other value page mode. Drawables are loaded before
	 * initLayout; the preference-driven type is applied last because it changes visibility.
	 */
	void init(Context context, int indicatorStyle) {
		mContext = context;
		if(INDICATOR_SCROLL_00 == indicatorStyle || INDICATOR_SCROLL_01 == indicatorStyle) {
			mIsPageType = false;
		} else {
			mIsPageType = true;
		}
		mIndicatorStyle = indicatorStyle;
		mIndicatorImageId = getIndicatorScrollType(mIndicatorStyle);
		initLayout();
		setIndicatorType();
	}
    
	/**
	 * Casting mContext to Launcher requires this view to be created by that activity. In page mode
	 * the dots become direct children of this LinearLayout; in bar mode a FrameLayout holding the
	 * PageIndicatorBar is inflated and added.
	 */
	private void initLayout() {
		if(ITEM_MXICON_THEME == mIndicatorStyle) {
			mIsPortrait = true;
		} else {
			@SuppressWarnings("deprecation")
			Display display = ((Launcher)mContext).getWindowManager().getDefaultDisplay(); 
			mIsPortrait = display.getWidth() < display.getHeight();
			mScrollbarWidth = (mIsPortrait) ? display.getWidth() : display.getHeight(); 
		}
		
		if(mIsPageType) {
			if(mIsPortrait){
				setOrientation(LinearLayout.HORIZONTAL);
				setGravity(Gravity.CENTER_HORIZONTAL);
				setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				setOrientation(LinearLayout.VERTICAL);
				setGravity(Gravity.CENTER_VERTICAL);
				setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			}
		} else {
		    mLayout = (FrameLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.page_indicator_scroll_layout, null);
            if(mIsPortrait) {
            	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            	mLayout.setLayoutParams(param);
            } else {
            	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            	mLayout.setLayoutParams(param);
            }
            this.addView(mLayout);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void computeScroll() {
	}

	/**
	 * Maps a page to the percent scale of indicate(). Example: mItems 5, mScrollWidth 400,
	 * mPageWidth 100, page 2 gives 2*500/5 = 200, and 200/400*100 = 50. Before indicate() has run
	 * both widths are 0, the division gives NaN, and Math.round returns 0.
	 */
	private int convertPageToPercent(int page) {
		float pos = (((float) page)*(mScrollWidth+mPageWidth))/mItems;
        return convertPositionToPercent(pos, mScrollWidth, mPageWidth);
    }
	
    private int convertPercentToPage(int percent) {
		return 0;
    }
	
	
    /**
     * Rounds mItems times the fraction of scrollWidth+pageWidth already scrolled. Example: 5
     * items, 400 + 100, scroll_x 230 gives 0.46*5 = 2.3, so page 2.
     */
    private int convertPositionToPage(float scroll_x, int scrollWidth, int pageWidth) {
        float figure = (scrollWidth+pageWidth);
        float percent = scroll_x/figure;
        return Math.round(mItems*percent);
    }


    /**
     * pageWidth is not used; the result is scroll_x as a rounded percent of scrollWidth, e.g. 230
     * of 400 gives 57.5, rounded to 58.
     */
    private int convertPositionToPercent(float scroll_x, int scrollWidth, int pageWidth) {
        float figure = scrollWidth;
        float per = ((scroll_x)/figure)*100;
        return Math.round(per);
    }

    
	/**
	 * Counts of zero or less are ignored. The children are rebuilt first, and the current item is
	 * applied to the new views afterwards.
	 */
	public void setItems(int items) {
		if(items > 0) {
			mItems = items;
			setTotalItems(mItems);
			setCurrentItem(mCurrent);
		}
	}
	
	public void setItems(int items, int current) {
		if(items > 0) {
			mItems = items;
			mCurrent = current;
			setTotalItems(mItems);
			setCurrentItem(mCurrent);
		}
	}
	
	/**
	 * Both values are computed from the arguments before the widths are stored for later
	 * page-to-percent use. Removing and reposting mAutoHide restarts the timer, so the fade begins
	 * mVisibleTime ms after the last scroll.
	 */
	public void indicate(float scroll_x, int scrollWidth, int pageWidth) {
	    int percent = convertPositionToPercent(scroll_x, scrollWidth, pageWidth); 
		int page = convertPositionToPage(scroll_x, scrollWidth, pageWidth);
		mScrollWidth = scrollWidth;
		mPageWidth = pageWidth;
		if (mIndicatorType != INDICATOR_OFF) 
			setVisibility(View.VISIBLE);
		setCurrentItem(page);
		if(!mIsPageType)
			updateIndicator(percent);
        mHandler.removeCallbacks(mAutoHide);
		if (INDICATOR_AUTOHIDE == mIndicatorType) {
            mHandler.postDelayed(mAutoHide, mVisibleTime);
        }
		mCurrent = page;
	}

	/**
	 * Unlike indicate(), this shows the view even when the type is OFF; show(int) is the entry
	 * point that checks the type.
	 */
	public void fullIndicate(int position) {
		setVisibility(View.VISIBLE);
		setCurrentItem(position);
		if(!mIsPageType)
			updateIndicator(convertPageToPercent(position));
		mHandler.removeCallbacks(mAutoHide);
		if (INDICATOR_AUTOHIDE == mIndicatorType) {
			mHandler.postDelayed(mAutoHide, mVisibleTime);
		}
		mCurrent = position;
	}

	public void hide(){
		 setVisibility(View.INVISIBLE);
	}
	
	public void show (){
		if (mIndicatorType != INDICATOR_OFF) {
			setVisibility(View.VISIBLE);
		}
	}
	
	public void show (int position){
		if (mIndicatorType != INDICATOR_OFF) {
			fullIndicate(position);
		}
	}
	
	public void lock(){
		mlock = true;
	}
	
	public void unlock(){
		mlock = false;
	}
	
	public boolean isLock(){
		return mlock;
	}
	
	public boolean isPageType() {
		return mIsPageType;
	}
	
	public int indicatorType() {
		return mIndicatorType;
	}
	
	public int indicatorStyle() {
		return mIndicatorStyle;
	}
	
	/**
	 * An empty saved value falls back to the default resource string; either value is parsed with
	 * Integer.valueOf. The theme style skips preferences and keeps its current type.
	 */
	private void setIndicatorType() {
		if(ITEM_MXICON_THEME != mIndicatorStyle) {			
			MxPreference mp = new MxPreference( mContext, MXHOME_PREFERENCE);
			String indicatorValue = (mp.getKeyStringValue( mContext.getResources().getString( R.string.key_mx_page_indicator))); 
			final int viewType;
			if ((indicatorValue.equals(null)) || (indicatorValue.equals("")) ) {
				viewType = Integer.valueOf(mContext.getResources().getString(R.string.val_mx_page_indicator));
			} else {
				viewType = Integer.valueOf(indicatorValue);
			}
			setIndicatorType(viewType);
		}
	}
	
	/**
	 * In AUTOHIDE mode a fade is posted straight away, so the indicator appears and then hides
	 * mVisibleTime ms later.
	 */
	public void setIndicatorType(int type) {
		mIndicatorType = type;
		if (mIndicatorType == INDICATOR_OFF){
			setVisibility(View.INVISIBLE);
		}
		else {
			setVisibility(View.VISIBLE);
		}
		if(INDICATOR_AUTOHIDE == mIndicatorType) {
			mHandler.postDelayed(mAutoHide, mVisibleTime);
		}
	}
	
	/**
	 * No saved style gives the default resource value. A saved style with no saved icon pack gives
	 * INDICATOR_SCROLL_00. A pack from this app keeps the saved style, but ITEM_ADDITION_ICON
	 * becomes INDICATOR_SCROLL_00. A pack from another package forces ITEM_ADDITION_ICON. The
	 * result is saved before it is applied.
	 */
	public void setIndicatorStyle() {
		int indicatorStyle;
		MxPreference mp = new MxPreference(mContext, MXHOME_PREFERENCE);
		String curIndicatorStyle = mp.getKeyStringValue(mContext.getResources().getString(R.string.key_mx_page_indicator_style));
		if ((curIndicatorStyle.equals(null)) || (curIndicatorStyle.equals("")) ) {
			indicatorStyle = Integer.valueOf(mContext.getResources().getString(R.string.val_mx_page_indicator_style)); 
		}
		else 
		{
			String loadedIconpack = mp.getKeyStringValue(mContext.getResources().getString(R.string.key_mx_list_iconpacks));
	        
	        indicatorStyle = Integer.valueOf(curIndicatorStyle); 
			if ((loadedIconpack.equals(null)) || (loadedIconpack.equals("")) ) {
				indicatorStyle = INDICATOR_SCROLL_00; 
			}
			else
			{
		        // The package name is the part of the pack value before '@', so the value must
		        // contain that character.
		        int find = loadedIconpack.indexOf('@');
		        String curIconPackage = loadedIconpack.substring(0, find);
			
		        if(curIconPackage.equals(mContext.getPackageName())) {
					if(ITEM_ADDITION_ICON == indicatorStyle)
						indicatorStyle = INDICATOR_SCROLL_00;
				} else {
					indicatorStyle = ITEM_ADDITION_ICON;
				}
			}
			
		}
		mp.setKeyValue(mContext.getResources().getString( R.string.key_mx_page_indicator_style), String.valueOf(indicatorStyle)); 
		setIndicatorStyle(indicatorStyle);
	}
	
	/**
	 * If the pack has no indicator, the bar is built with INDICATOR_SCROLL_00 through the
	 * recursive call, and then mIndicatorStyle is set back so indicatorStyle() still reports the
	 * pack style.
	 */
	public void setIndicatorStyle(int style) {
		mIndicatorStyle = style;
		if(ITEM_ADDITION_ICON == style) {
			IconpackManager iconpackmanager = ((Launcher)mContext).mIconpackManager;
			if ( !iconpackmanager.IsIndicator())
			{
				setIndicatorStyle(INDICATOR_SCROLL_00);
				mIndicatorStyle = ITEM_ADDITION_ICON;
				return ; 
			}
			mIsPageType = iconpackmanager.IsIndicatorPageType();
		}
		
		// The else-if keeps the pack's page-type choice for ITEM_ADDITION_ICON.
		if(INDICATOR_SCROLL_00 == style || INDICATOR_SCROLL_01 == style){
			mIsPageType = false;
		}else if(ITEM_ADDITION_ICON != style){
			mIsPageType = true;
		}
		mIndicatorImageId = getIndicatorScrollType(mIndicatorStyle);
		addIndicator();
	}
	
	void setTotalItems(int item) {
		mTotalItem = item;
		addIndicator();
	}
	
	int mCurrentItem = 0;
	
	/**
	 * Does nothing when the item is unchanged. In bar mode it only records the item; callers move
	 * the thumb with updateIndicator(int).
	 */
	public void setCurrentItem(int item) {
		if(item != mCurrentItem) {
			mCurrentItem = item;
			if(mIsPageType)
				updateIndicator();
		}
	}
	
	/**
	 * In page mode the argument is a child index, and only that dot starts its transition, with no
	 * reset of the others; in bar mode it is a 0–100 percent.
	 */
	public void updateIndicator(int position) {
		if(mlock)
			return;
		
		if(mIsPageType){
			ImageView img = (ImageView) getChildAt(position);
			TransitionDrawable tdraw = (TransitionDrawable)img.getDrawable();
			tdraw.startTransition(TRANSITION_DURATION);
		} else {
			if(mScrollbar != null)
				mScrollbar.setScrollBarPosition(position);
		}
	}
	
	/**
	 * The current dot cross-fades to its second layer and every other dot is reset to its first,
	 * so exactly one dot shows as active.
	 */
	private void updateIndicator() {
		if(mIsPageType){
			for (int i = 0; i < getChildCount(); i++) {
				ImageView img = (ImageView) getChildAt(i);
				TransitionDrawable tdraw = (TransitionDrawable)img.getDrawable();
				if (i == mCurrentItem) {
					tdraw.startTransition(TRANSITION_DURATION);
				} else {
					tdraw.resetTransition();
				}
			}
		} else {
			mScrollbar.setScrollBarPosition(convertPageToPercent(mCurrentItem));
		}
	}
	
	/**
	 * Any existing children are dropped and the layout is rebuilt, so each call starts from an
	 * empty view. Each dot gets padding that centres it in a 34dp square. Example: at 34px with a
	 * 14px-wide icon, the horizontal padding is (34-14)/2 = 10, or (34-14)/5 = 4 for the theme
	 * style.
	 */
	private void addIndicator() {
		if (getChildCount() > 0) {
			removeAllViewsInLayout();
			initLayout();
		}
		int size = Utilities.diptopx(34, mContext);
        if(mIsPageType){
        	LinearLayout.LayoutParams childlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
			for (int i = 0; i < mTotalItem; i++) {
				ImageView img = new ImageView(mContext);
				img.setTag(i);
				img.setLayoutParams(childlp);
				if(mOnClickListener != null)
					img.setOnClickListener(mOnClickListener);
				Drawable icon = getIndicatorPageType(i, mIndicatorStyle);
				int hpadding;
				if (mIndicatorStyle == ITEM_MXICON_THEME)
				{
				   hpadding = (int)((size - icon.getIntrinsicWidth())/5.0f);
				}
				else
				{
				   hpadding = (int)((size - icon.getIntrinsicWidth())/2.0f);
				}
				int vpadding = (int)((size - icon.getIntrinsicHeight())/2.0f);
				img.setPadding(hpadding, vpadding, hpadding, vpadding);
				img.setImageDrawable(icon);
				addView(img);
			}
			// getChildAt returns null when mCurrent is outside the new children, and then no dot
			// is highlighted.
			ImageView img = (ImageView) getChildAt(mCurrent);
			if(null != img) {
				TransitionDrawable tdraw = (TransitionDrawable)img.getDrawable();
				tdraw.startTransition(TRANSITION_DURATION);
			}
			
		} else {
		 	Drawable barBgDrawable = mIndicatorImageId[0];
		 	int height = barBgDrawable.getIntrinsicHeight();
		 	barBgDrawable.getIntrinsicWidth();
            // The bar is inset 60px on each side, and its width shrinks by 120px to match, e.g.
            // 480 becomes 360, so thumb travel stays inside the margins.
            int hpadding = 60;
			int vpadding = (int)((size - height)/2.0f);
			
			mScrollbarWidth -= (hpadding*2);
		 	
		 	LinearLayout.LayoutParams params;
		 	params = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
			params.setMargins(hpadding, vpadding, hpadding, vpadding); 
			
		 	mLayout.setLayoutParams(params);
		 	mScrollbar = (PageIndicatorBar)mLayout.findViewById(R.id.indicator_progress);

		 	mScrollbar.setScrollbarBGDrawable(barBgDrawable);
		 	mScrollbar.setScrollbarDrawable(mIndicatorImageId[1]);
		 	mScrollbar.setScrollbarWidth(mScrollbarWidth);
		 	mScrollbar.setScrollBarPosition(convertPageToPercent(mCurrent));
		 }
	}
	
	/**
	 * A null listener is ignored. The listener is stored only for the page dots that later
	 * addIndicator calls create; it is not set on this view.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		if(listener != null)
			mOnClickListener  = listener;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
    /**
     * Sets the view INVISIBLE when the fade ends, so it stays hidden after the fade finishes.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        setVisibility(View.INVISIBLE);
    }

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Style values: 0 and 1 are built-in dot sets, 2 and 3 are built-in scroll bars, and 10 is the
	 * theme dot set.
	 */
	public static final int INDICATOR_TYPE_0 = 0;
	public static final int INDICATOR_TYPE_1 = 1;
	public static final int INDICATOR_SCROLL_00 = 2;
	public static final int INDICATOR_SCROLL_01 = 3;

	public static final int INDICATOR_TYPE_10 = 10;

	/**
	 * Returns a two-layer cross-fading TransitionDrawable {normal, active}. If the icon pack has
	 * no drawable for this position, the recursive call with INDICATOR_SCROLL_00 matches no case,
	 * so the indicator_01 pair is used; the same happens for any other unmatched style.
	 */
	private Drawable getIndicatorPageType(int position, int style) {
		Drawable[] ActivePageDrawbles = null;
		Drawable drawable;
		switch (style) {
		case INDICATOR_TYPE_0:
			ActivePageDrawbles = new Drawable[2];
			MxResources resources = new MxResources(mContext.getResources());
			ActivePageDrawbles[0] = resources.getDrawable(R.drawable.indicator_01_nor);
			ActivePageDrawbles[1] = resources.getDrawable(R.drawable.indicator_01_tou);	
			break;
		case INDICATOR_TYPE_1:
			ActivePageDrawbles = new Drawable[2];
			MxResources resources1 = new MxResources(mContext.getResources());
			ActivePageDrawbles[0] = resources1.getDrawable(R.drawable.indicator_02_nor);
			ActivePageDrawbles[1] = resources1.getDrawable(R.drawable.indicator_02_tou);	
			break;
		case ITEM_ADDITION_ICON:
			IconpackManager iconpackmanager = ((Launcher)mContext).mIconpackManager;
			ActivePageDrawbles = iconpackmanager.getIndicator(position);
			if(null == ActivePageDrawbles) 
				return getIndicatorPageType(position, INDICATOR_SCROLL_00); 
			break;
		case INDICATOR_TYPE_10:
			ActivePageDrawbles = new Drawable[2];
			MxResources resources2 = new MxResources(mContext.getResources());
			ActivePageDrawbles[0] = resources2.getDrawable(R.drawable.theme_indicator_d);
			ActivePageDrawbles[1] = resources2.getDrawable(R.drawable.theme_indicator_p);	
			break;
		}
		if(null == ActivePageDrawbles) { 
			ActivePageDrawbles = new Drawable[2];
			MxResources resources = new MxResources(mContext.getResources());
			ActivePageDrawbles[0] = resources.getDrawable(R.drawable.indicator_01_nor);
			ActivePageDrawbles[1] = resources.getDrawable(R.drawable.indicator_01_tou);	
		}
		drawable = new TransitionDrawable(ActivePageDrawbles);
		((TransitionDrawable) drawable).setCrossFadeEnabled(true);
		return drawable;
	}
	
	/**
	 * Returns {background, thumb} for bar styles. The pack is used only when it has a bar-type
	 * indicator; otherwise the INDICATOR_SCROLL_00 pair is used. Page styles get null, which bar
	 * mode never reads.
	 */
	private Drawable[] getIndicatorScrollType(int style) {
		Drawable[] indicator = null;
		switch (style) {
			case INDICATOR_SCROLL_00:
				indicator = new Drawable[2];
				Resources r = mContext.getResources();
				indicator[0] = r.getDrawable(R.drawable.indicator_03_nor);
				indicator[1] = r.getDrawable(R.drawable.indicator_03_tou);
				break;
			case INDICATOR_SCROLL_01:
				indicator = new Drawable[2];
				r = mContext.getResources();
				indicator[0] = r.getDrawable(R.drawable.indicator_04_nor);
				indicator[1] = r.getDrawable(R.drawable.indicator_04_tou);
				break;
			case ITEM_ADDITION_ICON:
				IconpackManager iconpackmanager = ((Launcher)mContext).mIconpackManager;
				if(iconpackmanager.IsIndicator() && !iconpackmanager.IsIndicatorPageType()){
					indicator = iconpackmanager.getIndicator(0);
				}
				if(null == indicator)
					indicator = getIndicatorScrollType(INDICATOR_SCROLL_00);
		}
		return indicator;
	}
}
