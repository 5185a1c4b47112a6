/*
 * Shows the launcher's workspace screens as a grid of thumbnail tiles, up to MAX_COUNT of them,
 * with a trailing plus tile for adding a screen while room remains. Each child is a
 * PreviewImageView tagged with a CELLMOVE whose ori_pos is both its child index and its index in
 * mCellList, while cur_pos and pre_pos give the grid slot it sits in and the slot it slides from.
 * Touches go through the gesture detector to onDown, onSingleTapUp and onLongPress, which add or
 * remove screens, pick a screen, toggle edit mode or start a drag whose hover reordering runs in
 * HoveHandler. dispatchDraw drives the animations through mPreviewRate and getScaledChild.
 * setStatus(SENSE_CLOSING) posts dismissThread to commit the new slot order to the workspace, and
 * the end of the closing animation calls dismiss.
 */
package com.syvalin.mxhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MxGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.syvalin.mxhome.util.MxMemoryManager;
import com.syvalin.mxhome.util.MxResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serves as the drag source for the tiles it starts dragging, as the drop target whose acceptDrop
 * schedules reordering, and as the listener of its own MxGestureDetector.
 */
public class Preview extends ViewGroup implements DropTarget, DragSource,
		MxGestureDetector.OnGestureListener {
	Launcher mLauncher;
	private Paint mPreviewPaint;
	private MxGestureDetector gestureScanner;
	private DecelerateInterpolator mPreviewInterporator;
	private ArrayList<CellLayout> mCellList;
	/**
	 * One of the SENSE_* values; OPENING and CLOSING are animated states, OPEN and CLOSE are
	 * resting states.
	 */
	private int mStatus;
	/**
	 * Held by the UI thread for the length of an animation: dispatchDraw takes it on the first
	 * frame and releases it when the animation ends.
	 */
	final ReentrantLock mPreviewLock = new ReentrantLock();
	private View drag_view = null;
	/**
	 * While true, dispatchTouchEvent and dispatchKeyEvent reject all input; setStatus sets it for
	 * opening and closing, and the end of an animation clears it.
	 */
	private boolean mLocked = true;
	/**
	 * Drives the edit-mode wobble: dispatchDraw steps it by one per frame and
	 * PreviewImageView.onDraw uses mVibrateCount / mVibrateDuration as a rotation in degrees.
	 */
	private int mVibrateCount = 0;
	private boolean mVibrateState = false;
	private final int mVibrateDuration = 1;
	/**
	 * anim_mode is true while a timed animation runs; changeScreen additionally keeps dispatchDraw
	 * invalidating every frame until that animation finishes.
	 */
	boolean anim_mode = false;
	boolean changeScreen = false;
	private float previewScale = 1.0f;
	private final int mAnimationDuration_in = 450;
	private final int mAnimationDuration_out= 150;

	private static final float BITMAP_SCALE = 0.85f;
	/**
	 * Interpolated progress of the current animation, recomputed each frame in dispatchDraw and
	 * fed to computeDestination by getScaledChild.
	 */
	private float mPreviewRate;
	/**
	 * Alpha and colour of the rounded background drawn behind every tile; with all three RGB
	 * values at 0 the background is a translucent black.
	 */
	int ALPHA = 125;
	int RGB_R = 0;
	int RGB_G = 0;
	int RGB_B = 0;

	/**
	 * Scratch bitmaps used only while show() builds the tiles; both are set back to null once it
	 * finishes.
	 */
	Bitmap screen_bitmap = null;
	Bitmap scaled_bitmap = null;
	private int maxPreviewWidth;
	private int maxPreviewHeight;
	Bitmap.Config conf = Bitmap.Config.ARGB_4444;
	/**
	 * Slot rectangles in row-major order, rebuilt by computeRectF; always MAX_ROW * MAX_COL
	 * entries, even when MAX_COUNT is lower.
	 */
	ArrayList<RectF> posRectF = new ArrayList<RectF>();
	/**
	 * Current tile background alpha; getScaledChild animates it from 0 up to ALPHA while opening
	 * and back down while closing.
	 */
	private float alpha = ALPHA;
	/**
	 * Canvas scale that drawChild applies to a tile, set by getScaledChild; it is 1 once the tile
	 * rests in its slot.
	 */
	private float scale = 1.0f;
	/**
	 * Set by findClickedPreview when a touch lands in a minus badge area; cleared on ACTION_UP.
	 */
	private boolean minus_click = false;
	private static final int PADDING = 3;
	/**
	 * True when no plus tile exists, either because the tile limit is reached or because shortcut
	 * editing is active, so the last child is a real screen.
	 */
	boolean last_non_plus = false;
    private long startTime;
	/**
	 * Set once onDown has acted on a touch; while set, onLongPress does nothing, and acceptDrop
	 * uses its down time to schedule the reorder.
	 */
	private MotionEvent downMotionEvent;
	private boolean edit_mode;
	private float mDragX;
	private float mDragY;
	boolean mLongPress = false;
	HoveHandler move_handler = new HoveHandler();
	/**
	 * Coordinates from the previous acceptDrop call; a reorder is scheduled only when the pointer
	 * has moved under 5 px since then.
	 */
	int lastDragX;
	int lastDragY;
	private static final int ANIM_START = 1;
	private static int MAX_COL = 3;
	private static int MAX_ROW = 3;
	/**
	 * These are static, so when the constructor lowers MAX_COUNT to 5 the new limit applies to
	 * every later instance as well.
	 */
	private static int MAX_COUNT = MAX_COL * MAX_ROW;
	public static final int SENSE_OPENING = 1 ;
	public static final int SENSE_CLOSING = 2 ;
	public static final int SENSE_OPEN = 3 ;
	public static final int SENSE_CLOSE = 4;
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	public static final int SCREENLAYOUT_SIZE_XLARGE = 4;
	/**
	 * Pixel-count threshold for a large display: 800 * 768 = 614400, so an 800x800 display (640000
	 * pixels) qualifies.
	 */
	public static final int XLARGE_SIZE_MULTIPLE = 800 * 768;

	/**
	 * Position record attached as each tile's tag: ori_pos is the child index and the mCellList
	 * index, cur_pos is the grid slot now shown, and pre_pos is the slot an animation starts from.
	 */
	public class CELLMOVE {
		public int cur_pos;
		public int pre_pos;
		public int ori_pos;

		public CELLMOVE(int ccur, int cpre, int cori) {
			cur_pos = ccur;
			pre_pos = cpre;
			ori_pos = cori;
		}
	}

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The context must be a Launcher, otherwise this cast throws ClassCastException.
		mLauncher = (Launcher) mContext;
		mPreviewPaint = new Paint();
		mPreviewPaint.setDither(false);
		mPreviewPaint.setAntiAlias(true);
		gestureScanner = new MxGestureDetector(mContext, this);
		mPreviewInterporator = new DecelerateInterpolator();
		WindowManager wm = mLauncher.getWindowManager();
	    int width = wm.getDefaultDisplay().getWidth();
	    int height = wm.getDefaultDisplay().getHeight();
		// A large screen layout or a display area of at least XLARGE_SIZE_MULTIPLE caps the grid
		// at 5 tiles instead of 9.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == SCREENLAYOUT_SIZE_XLARGE || (width*height) >= XLARGE_SIZE_MULTIPLE) {
			MAX_COUNT = 5;
		}
	}

	public void setLock(boolean lock) {
		mLocked = lock;
	}

	public void setCellList(ArrayList<CellLayout> cellList) {
		mCellList = cellList;
	}

	public ArrayList<CellLayout> getCellList() {
		return mCellList;
	}

	/**
	 * Rebuilds every tile from mCellList, which must already have been set through setCellList
	 * because dismiss clears it. The order matters: sizes first, then computeRectF, then the
	 * tiles.
	 */
	public void show(boolean anim) {
		MxMemoryManager.gc();
		mLauncher.hideRecentBar();
		setStatus(SENSE_OPENING);
		boolean beditshortcut = mLauncher.beditshortcut;
	    int width = getWidth();
	    int height = getHeight();
		
	    // The view may not be laid out yet when show() runs, so the display size stands in for a
	    // zero size.
	    if (width <= 0) width = mLauncher.getWindowManager().getDefaultDisplay().getWidth();
	    
	    if( height <=0 ) height = mLauncher.getWindowManager().getDefaultDisplay().getHeight();
	    
		// For a 480x800 display: tile width (480 - 4*3) / 3 = 156 and tile height (800 - 12) / 3 =
		// 262.
		maxPreviewWidth = (width - (MAX_COL + 1) * PADDING) / MAX_COL;
		maxPreviewHeight = (height - (MAX_ROW + 1) * PADDING) / MAX_ROW;
		float scaleW = (float) maxPreviewWidth / width;
		float scaleH = (float) maxPreviewHeight / height;
		// Taking the smaller ratio lets the thumbnail fit both dimensions; for the example,
		// 156/480 = 0.325 beats 262/800 = 0.3275, and times BITMAP_SCALE this gives about 0.276.
		previewScale = scaleW > scaleH ? scaleH:scaleW;
		if (previewScale >= 1.0f) previewScale = 0.8f ; 
		else previewScale =  previewScale * BITMAP_SCALE;
		// Margins by which the zoom animation starts and ends beyond the screen edges; for a width
		// of 480 this gives scale_x = 42.
		scale_x = (int)((width * 0.17647052f)/2) ;
		scale_y = (int)((height * 0.17647052f)/2) ;
		
		Matrix m = new Matrix();
		m.setScale(previewScale, previewScale);
		mPreviewPaint.setARGB((int) alpha, RGB_R, RGB_G, RGB_B);
		View child_v = null;
		drag_view = null;
		downMotionEvent = null;
		// Has to run after maxPreviewWidth and maxPreviewHeight are computed, because the slot
		// rectangles are built from them.
		computeRectF();
		removeAllViews();
		last_non_plus = false;
		if (beditshortcut) last_non_plus = true;
		
		// With the list already at the limit there is no slot left for a plus tile.
		if (mCellList.size() >= MAX_COUNT) last_non_plus = true;
		for (int i = 0; i < mCellList.size() + 1; i++) {
		  	// The loop runs one past the list size so the plus tile can be appended. It stops
		  	// at MAX_COUNT tiles.
		  	if( i >= MAX_COUNT ) break;
		    // The plus tile is a blank bitmap the size of a tile; PreviewImageView draws the plus
		    // icon over it while in PLUS mode.
		    if (i == mCellList.size() && last_non_plus == false ) {
		    	// plus button.
				scaled_bitmap = Bitmap.createBitmap(maxPreviewWidth,
						maxPreviewHeight, conf);
				scaled_bitmap.setDensity(Utilities.getDensityDpi());
				PreviewImageView convertView = new PreviewImageView(mContext,
						scaled_bitmap);
				convertView.measure(scaled_bitmap.getWidth(),
						scaled_bitmap.getHeight());
				convertView.setTag(new CELLMOVE(i, i, i));
				addView(convertView);
		    } else if( i < mCellList.size() ) {
				child_v = mCellList.get(i);
				// The screen is rendered through a scaled canvas into a bitmap of about 132x221 in
				// the 480x800 example, which PreviewImageView then centres inside its 156x262
				// tile.
				scaled_bitmap = Bitmap.createBitmap( (int) (width * previewScale), (int) (height * previewScale), conf);
				scaled_bitmap.setDensity(Utilities.getDensityDpi());
				Canvas cc = new Canvas(scaled_bitmap);
				Matrix mat = new Matrix();
				mat.setScale(previewScale , previewScale);
				cc.setDensity(Utilities.getDensityDpi());
				cc.setMatrix(mat);
				child_v.draw(cc);
				PreviewImageView convertView = new PreviewImageView(mContext,
						scaled_bitmap);
				convertView.measure(maxPreviewWidth, maxPreviewHeight);
				// Every tile starts with its slot, previous slot and original index all equal to
				// its position in the list.
				convertView.setTag(new CELLMOVE(i, i, i));
				addView(convertView);
		    }
		}
		screen_bitmap = null;
		scaled_bitmap = null;
	}

	/**
	 * Puts each visible child at the rectangle of its current slot, always at full tile size;
	 * drawChild then applies any animated offset and scale at draw time.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final RectF r2 = posRectF.get(((CELLMOVE) child.getTag()).cur_pos);

				int x = (int) r2.left;
				int y = (int) r2.top;
				child.layout(x, y, x + maxPreviewWidth, y + maxPreviewHeight);
			}
		}
	}

	/**
	 * Runs the time-based animation. startTime == 0 marks the first frame of a new animation, and
	 * this frame also takes mPreviewLock, once, while an animation runs.
	 */
	protected void dispatchDraw(Canvas canvas) {
		long currentTime=0;
	    int animationDuration = 0 ;
	      if (startTime == 0) {
            startTime = SystemClock.uptimeMillis();
            if (anim_mode && !mPreviewLock.isHeldByCurrentThread()) mPreviewLock.lock();
	      } else {
            currentTime = SystemClock.uptimeMillis() - startTime;
	      }
	      
	      // Opening uses the slower 450 ms; closing and tile sliding use 150 ms.
	      if( mStatus == SENSE_OPENING ) animationDuration = mAnimationDuration_in ;
	      else animationDuration = mAnimationDuration_out ;
	      
	      if (anim_mode == true && currentTime >= animationDuration) {
	         anim_mode = false;
	         changeScreen = false;
	         startTime = 0;
	         // This unlock matches the lock from the animation's first frame.
	         mPreviewLock.unlock();
	         mLocked = false;
	         // Only the opening and closing animations change the status; a finished slide leaves
	         // it as it is.
	         if( mStatus == SENSE_OPENING || mStatus == SENSE_CLOSING ){
	            if( mStatus == SENSE_CLOSING ){
	     			  dismiss();
	            	mStatus = SENSE_CLOSE ;
	            } else mStatus = SENSE_OPEN ;
	         }
	         // Commits each tile's slot as its new starting point, so the next slide starts from
	         // where this one ended.
	         for (int i = 0; i < getChildCount(); i++) {
	            final View child = getChildAt(i);
	            CELLMOVE cellmove = (CELLMOVE) child.getTag();
	            cellmove.pre_pos = cellmove.cur_pos;
	            final RectF r2 = posRectF.get(cellmove.cur_pos);
	            int x = (int) r2.left;
	            int y = (int) r2.top;
		         }
	      }
	      // Example: 225 ms into the 450 ms opening, t = 0.5 and the decelerating curve 1 - (1 -
	      // t)^2 gives 0.75.
	      mPreviewRate =mPreviewInterporator.getInterpolation((float) currentTime/ animationDuration);
		  for (int i = 0; i < getChildCount(); i++) {
			    PreviewImageView imgview = (PreviewImageView) getChildAt(i);
			    // The mode is reset every frame, so the plus tile and edit mode are always taken
			    // from the current state.
			    if( isEdit() ) imgview.setMode(PreviewImageView.EDIT );
			    else imgview.setMode(PreviewImageView.NORMAL) ;
			    
			    // The plus tile is hidden during opening, closing and once closed, because only
			    // screens take part in the zoom.
			    if( i == this.getChildCount() - 1 && last_non_plus == false ) {
			       imgview.setMode( PreviewImageView.PLUS ) ;
			       if( mStatus == SENSE_CLOSING || mStatus == SENSE_OPENING || mStatus == SENSE_CLOSE ){
			    	   continue ;
			       }
			    }
			    // the view being dragged is not drawn at its original slot
			    if( (i == this.getChildCount() - 1 && last_non_plus == false)
			    		|| drag_view == null || minus_click == true
			    		|| i != ((CELLMOVE)drag_view.getTag()).ori_pos ) {
			    	drawChild(canvas, imgview, getDrawingTime());
			    }
		  }
		  // The counter swings between -3 and 3: falling from 0 it flips direction after reaching
		  // -3, then climbs until it passes 2 at 3.
		  if( isEdit() ) {
			if( mVibrateState ) {
				mVibrateCount ++ ;
				if( mVibrateCount/mVibrateDuration > 2 ) mVibrateState = false ;
			}
			else {
				mVibrateCount -- ;
				if( mVibrateCount/mVibrateDuration < -2 ) mVibrateState = true ;
			}
		  }
		  // Edit mode needs a frame every pass for the wobble, and changeScreen keeps slides
		  // running until they end.
		  if( isEdit() || changeScreen ) invalidate();
	}

	/**
	 * Translates to the left and top of the rectangle from getScaledChild and scales by the scale
	 * it set; the rectangle's right and bottom are not used here.
	 */
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CELLMOVE cell = (CELLMOVE) child.getTag();
		RectF r2 = getScaledChild(cell, child);

		float x = r2.left;
		float y = r2.top;
		int saveCount = canvas.save();
		canvas.translate(x, y);
		canvas.scale(scale, scale);
		child.draw(canvas);
		canvas.restore();
		canvas.restoreToCount(saveCount);
		return true;
	}

	/**
	 * Linear interpolation from "from" to "to" that never goes past "to"; rate 0.5 from 0 to 125
	 * gives 62.5, rate 1.2 would give 150 and is clamped to 125, and when from equals to it
	 * returns from.
	 */
	static float computeDestination(float rate, float from, float to) {
		float diff = to - from;
		float compute = from + diff * rate;
		if (diff > 0 && compute >= to) {
			compute = to;
		}

		if (diff < 0 && compute < to) {
			compute = to;
		}
		return compute;
	}

	/**
	 * Slot index is row * MAX_COL + column. With 156x262 tiles, slot 4 (row 1, column 1) has left
	 * 3 + 156 + 3 = 162 and top 3 + 262 + 3 = 268, before the scroll offset is added to x.
	 */
	public void computeRectF() {
		int item = 0;
		int x = getScrollX() + PADDING;
		int y = PADDING;

		posRectF.clear();
		
		for (int i = 0; i < MAX_ROW; i++) {
			for (int j = 0; j < MAX_COL; j++) {
				posRectF.add(item, new RectF(x, y, x + maxPreviewWidth, y
						+ maxPreviewHeight));
				x = x + maxPreviewWidth + PADDING;
				item++;
			}
			x = getScrollX() + PADDING;
			y = y + maxPreviewHeight + PADDING;
		}
	}

	int scale_x;
	int scale_y;
	/**
	 * Gives the draw position of a tile for the current status and sets the shared scale and alpha
	 * used for that draw, so it must be called right before the tile is drawn.
	 */
	private RectF getScaledChild(CELLMOVE cellmove, View child) {
		RectF r;
		int child_width = maxPreviewWidth;
		int child_height = maxPreviewHeight;
		// Opening zooms each screen tile from a full-screen rectangle, enlarged by scale_x and
		// scale_y, down to its slot; the plus tile has ori_pos equal to the list size and is
		// excluded.
		if( mStatus == SENSE_OPENING   && cellmove.ori_pos < mCellList.size() ) {
			float interporate = mPreviewRate;
			alpha = computeDestination(interporate, 0,ALPHA);
			int wd = 0;
			// wd puts the tile's start rectangle whole screen widths to the side of the focused
			// screen, for example two screens to the right gives 2 * getWidth().
			if( drag_view != null ) wd = (cellmove.cur_pos - ((CELLMOVE)drag_view.getTag()).cur_pos) * getWidth();
			else wd = (cellmove.cur_pos - mLauncher.mWorkspace.getCurrentScreen()) * getWidth();
			float compute_x = computeDestination(interporate, wd - scale_x, posRectF.get(cellmove.cur_pos).left);
			float compute_y = computeDestination(interporate,  - scale_y, posRectF	      	.get(cellmove.cur_pos).top);
			float compute_width = computeDestination(interporate, wd + getWidth() + scale_x, posRectF.get(cellmove.cur_pos).right);
			float compute_height = computeDestination(interporate, getHeight() + scale_y, posRectF.get(cellmove.cur_pos).bottom);
			// At rate 0 the span is getWidth() + 2 * scale_x across a 156 px child, well above 1;
			// at rate 1 the span equals the slot width and the scale reaches 1.
			scale = (compute_width - compute_x) / child.getWidth();
			mPreviewPaint.setARGB((int) alpha, RGB_R, RGB_G, RGB_B);
			r = new RectF(compute_x, compute_y, compute_x
			  	    			+ compute_width, compute_y + compute_height);
		} else if( (mStatus == SENSE_CLOSING || mStatus == SENSE_CLOSE )  && cellmove.ori_pos < mCellList.size()){
			float interporate = mPreviewRate;
			alpha = computeDestination(interporate, ALPHA,0);
			int wd = 0;
			if( drag_view != null ) wd = (cellmove.cur_pos - ((CELLMOVE)drag_view.getTag()).cur_pos) * getWidth();
			else wd = (cellmove.cur_pos - mLauncher.mWorkspace.getCurrentScreen()) * getWidth();
			float compute_x = computeDestination(interporate,posRectF.get(cellmove.cur_pos).left, wd - scale_x );
			float compute_y = computeDestination(interporate,posRectF.get(cellmove.cur_pos).top , - scale_y);
			float compute_width = computeDestination(interporate, posRectF.get(cellmove.cur_pos).right,	    		                                          wd + getWidth() +scale_x);
			float compute_height = computeDestination(interporate,posRectF.get(cellmove.cur_pos).bottom,	                                                     getHeight() + scale_y);
			scale = (compute_width - compute_x) / child.getWidth();
			mPreviewPaint.setARGB((int) alpha, RGB_R, RGB_G, RGB_B);
			r = new RectF(compute_x, compute_y, compute_x
					+ compute_width, compute_y + compute_height);
		} else {
			alpha = (float)ALPHA;
			scale = 1.0f;
			mPreviewPaint.setARGB((int) alpha, RGB_R, RGB_G, RGB_B);
			// A slot at or past the child count gets an empty rectangle, so the tile is drawn at
			// the origin.
			if (cellmove.cur_pos >= getChildCount()) r = new RectF();
			else {
				// A tile whose slot changed during a drag or add/remove animation slides from its
				// previous slot to its new one, drawn with a dimmer background.
				if ((drag_view != null || changeScreen == true) && anim_mode == true && cellmove.cur_pos != cellmove.pre_pos) {
					alpha = 100f;
					int x = (int) computeDestination(mPreviewRate,
							posRectF.get(cellmove.pre_pos).left,
							posRectF.get(cellmove.cur_pos).left);
					int y = (int) computeDestination(mPreviewRate,
							posRectF.get(cellmove.pre_pos).top,
							posRectF.get(cellmove.cur_pos).top);
					r = new RectF(x, y, x + child_width, y + child_height);
				} else {
					r = posRectF.get(cellmove.cur_pos);
				}
			}
		}
		return r;
	}

	public int findClickedPreview(float x, float y) {
		return findClickedPreview(x, y, false);
	}

	/**
	 * Returns the first slot whose rectangle contains the scrolled point, or -1; the slot may have
	 * no tile. With minus_chk, an 80x80 area around each slot's top-right corner counts first and
	 * sets minus_click.
	 */
	public int findClickedPreview(float x, float y, boolean minus_chk) {
		for (int i = 0; i < posRectF.size(); i++) {
			RectF tmp = posRectF.get(i);
			RectF minusRectF = new RectF(tmp.right - 50, tmp.top - 30,
					tmp.right + 30, tmp.top + 50);
			if (minus_chk) {
				if (minusRectF.contains(getScrollX() + x, getScrollY() + y)) {
					minus_click = true;
					return i;
				}
			}
			if (tmp.contains(getScrollX() + x,	getScrollY() + y)) return i;
		}
		return -1;
	}

	/**
	 * Maps a point inside the current screen's tile to full-screen coordinates by multiplying its
	 * offset by the grid size; with the tile at (3,3), the point (53,103) becomes (150,300), and y
	 * is capped at four fifths of the height.
	 */
	public float[] findDropedPositionInPreview(float x, float y) {
		int curs = mLauncher.mWorkspace.getCurrentScreen();
		RectF tmp = posRectF.get(curs);
		float adj[] = { (x - tmp.left) * MAX_COL, (y - tmp.top) * MAX_ROW };
		if( adj[1] > getHeight() * 4/5 ) adj[1] = getHeight() * 4/5;
		return adj;
	}

	/**
	 * Finds the tile now in the given slot and returns the child at its ori_pos, which relies on
	 * child index and ori_pos staying equal; returns null when no tile has that slot.
	 */
	public View getScreenPosView(int screen_pos) {
		CELLMOVE cell;
		int count = getChildCount();
		View v = null;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			cell = (CELLMOVE) child.getTag();
			if (cell.cur_pos == screen_pos) {
				v = getChildAt(cell.ori_pos);
				break;
			}
		}
		return v;
	}

	/**
	 * Expects the plus tile to be the last child. The plus tile moves one slot to the right, and a
	 * new blank tile takes its old index and slot, so child indices still match ori_pos.
	 */
	public void addPreviewScreen() {
		int child_count = getChildCount();
		
		CELLMOVE cellmove = (CELLMOVE) getChildAt(child_count - 1).getTag();
		cellmove.pre_pos = child_count - 1;
		cellmove.cur_pos = child_count;
		cellmove.ori_pos = child_count;
		// Filling the final slot leaves no room for the plus tile, so it is removed and
		// last_non_plus takes over.
		if( child_count == MAX_COUNT ) {
			removeView(getChildAt(child_count - 1));
			last_non_plus = true;
		}
		Bitmap.Config conf = Bitmap.Config.ARGB_4444;
		Bitmap bitmap = Bitmap.createBitmap(maxPreviewWidth, maxPreviewHeight,conf);
		bitmap.setDensity(Utilities.getDensityDpi());
		final PreviewImageView convertView = new PreviewImageView(mContext, bitmap);
		convertView.setTag(new CELLMOVE(child_count - 1, child_count - 1,
				child_count - 1));
		convertView.measure(bitmap.getWidth(), bitmap.getHeight());
		RectF r = posRectF.get(child_count - 1);
		int x = (int) r.left;
		int y = (int) r.top;
		convertView.layout(x, y, x + convertView.getMeasuredWidth(),
				y + convertView.getMeasuredHeight());
		addView(convertView, child_count - 1);
		anim_mode = true;
		changeScreen = true;
		startTime = 0;
		Launcher launcher = (Launcher) mContext;
		// The new workspace screen is appended, so its list index matches the new tile's ori_pos
		// of child_count - 1.
		mCellList.add(launcher.mWorkspace.addScreen());
	}

	/**
	 * Ignores the plus tile. A screen that still holds items is removed only after the user
	 * confirms in a dialog; an empty one is removed at once.
	 */
	private void removePreviewScreen(final int pos) {
		if( pos != getChildCount() -1 || last_non_plus == true ){
			final View removeView = getScreenPosView(pos);
			final CELLMOVE removeCell = (CELLMOVE) removeView.getTag();
			if (mCellList.get(removeCell.ori_pos).getChildCount() > 0) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setMessage(mContext.getString(R.string.screen_on_item))
					.setPositiveButton(	mContext.getString(R.string.alert_dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removePreviewScreen(pos, removeCell);
        				}
					}).setNegativeButton(mContext.getString(
							R.string.alert_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
				dialog.getWindow().setType(1000);
				dialog.show();
			} else {
				removePreviewScreen(pos, removeCell);
			}
		}
	}
	
	/**
	 * Removes the tile and renumbers the rest: tiles after the removed slot slide one slot left,
	 * recording where they came from, and ori_pos values above the removed one drop by one so
	 * child indices and list indices stay aligned.
	 */
	private void removePreviewScreen(final int pos, final CELLMOVE removeCell) {
		CELLMOVE cell;
		int child_count = getChildCount();
		removeViewAt(removeCell.ori_pos);
		// One child is already gone, so child_count - 1 children remain to be visited.
		for (int i = 0; i < child_count - 1; i++) {
			cell = (CELLMOVE) getChildAt(i).getTag();
			if (cell.cur_pos > removeCell.cur_pos) {
				cell.pre_pos = cell.cur_pos;
				cell.cur_pos--;
			}
			if (cell.ori_pos > removeCell.ori_pos) {
				cell.ori_pos--;
			}
		}
		
		// Removing a screen frees a slot, so a plus tile is appended again if there was none.
		if( last_non_plus == true ) {
			last_non_plus = false ;
			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = Bitmap.createBitmap(maxPreviewWidth, maxPreviewHeight,conf);
			bitmap.setDensity(Utilities.getDensityDpi());
			final PreviewImageView convertView = new PreviewImageView(mContext, bitmap);
			convertView.setTag(new CELLMOVE(child_count - 1, child_count - 1,
				child_count - 1));
			convertView.measure(bitmap.getWidth(), bitmap.getHeight());
			addView(convertView, child_count - 1);
		}
		anim_mode = true;
		changeScreen = true;
		startTime = 0;
		Launcher launcher = (Launcher) mContext;
	    Folder opnfolder = launcher.mWorkspace.getOpenFolder(removeCell.ori_pos);
	    launcher.closeFolder(opnfolder);
		// The list and the workspace lose the same index as the removed child, keeping the three
		// in step.
		mCellList.remove(removeCell.ori_pos);
		launcher.mWorkspace.removeScreen(removeCell.ori_pos);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (mLocked) return false;
		mLongPress = false;
	    mDragX = e.getX();
	    mDragY = e.getY();
		int pos = findClickedPreview(e.getX(), e.getY(), true);
		if( pos < getChildCount() ) {
		    drag_view = getScreenPosView(pos);
		    // A miss gives pos -1, which passes the check above, and getScreenPosView(-1) returns
		    // null.
		    if( drag_view == null ) return true;
		    if( (pos == getChildCount() -1) && last_non_plus == false
		    		&& pos != -1 ) {
				addPreviewScreen();
				downMotionEvent = e;
				setEdit(true);
				invalidate();
		    } else if( isEdit() && minus_click == true && getChildCount() > 2 ) {
		       removePreviewScreen(pos);
		       downMotionEvent = e;
		       return false ;
		    } else if( isEdit() && anim_mode == false && getChildCount() > 2 &&
		    		( pos != getChildCount() -1 || last_non_plus == true) ) {
				downMotionEvent = e;
			    startDrag(drag_view);
			} else if( isEdit() ){
				drag_view = null;
			}
		} else drag_view = null;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if( drag_view != null && mLongPress == false
				 		&& isEdit() == false ){
			int position = ((CELLMOVE)drag_view.getTag()).cur_pos;
			anim_mode = true;
			startTime = 0;
			
			if( position == mLauncher.mWorkspace.getCurrentScreen() ){
				mLauncher.dismissPreviews(true);
		    } else {
				if( position > -1 && (position != getChildCount() - 1
					|| last_non_plus == true) ){
					mLauncher.mWorkspace.updateWallpaperOffset();
					mLauncher.mWorkspace.setCurrentScreen(position);
					mLauncher.dismissPreviews(true);
				}
			}
	    }
		cacheInit();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false;}

	@Override
	public void onLongPress(MotionEvent e) {
		if( downMotionEvent != null ) return ;
		if (e.getX() + 10 > mDragX && e.getX() - 10 < mDragX
					 		&& e.getY() + 10 > mDragY && e.getY() - 10 < mDragY
		){
			if( isEdit() == true ){
				setEdit(false);
				mLongPress = false;
			} else setEdit(true);
		}
	    cacheInit();
		mLongPress = true;
		invalidate();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, float touchX, float touchY) {
		return false;
	}
	
	@Override
	public boolean onDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, float touchX, float touchY) {
		return true ;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mLocked) return false ;
		gestureScanner.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		if( ev.getAction() == MotionEvent.ACTION_UP ) {
			cacheInit();
			mLongPress = false;
			minus_click = false;
		}
		return true;
	}

	void startDrag(View view) {
		// The tile's CELLMOVE tag is passed as drag info and comes back to acceptDrop as the
		// dragged cell.
		mDragger.startDrag(view, this, view.getTag(), 0);
	}

	private DragController mDragger;
	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	public void onDropCompleted(View target, boolean success) {
		cacheInit();
	}
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {}
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {}
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {}

	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		cacheInit();
	}
	
	/**
	 * Clears drag state after a gesture, and ends a running drag at the last down point unless
	 * shortcut editing is active.
	 */
	public void cacheInit() {
		if( drag_view != null ) {
			drag_view = null;
		}
		if( downMotionEvent != null ) {
			downMotionEvent = null;
		}
		if( mDragger.isDrag() && !mLauncher.beditshortcut ) {
			mDragger.endDrag(mDragX, mDragY);
		}
	}
	
	/**
	 * On ANIM_START, arg1 and arg2 hold the hover point and obj holds the dragged tile's CELLMOVE.
	 * The dragged tile moves to the hovered slot, and every tile between its old and new slot
	 * shifts one slot toward the slot it left.
	 */
	public class HoveHandler extends  Handler {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case ANIM_START: 
	        	int x = msg.arg1 ;
	           	int y = msg.arg2 ;
	    		CELLMOVE dropcell = (CELLMOVE)msg.obj ;
			    int dropPos = findClickedPreview(x, y);
			    // The hovered slot must differ from the dragged tile's and must not be the plus
			    // tile's slot.
			    if( dropPos > -1 &&  dropPos != dropcell.cur_pos &&
	    				(dropPos < getChildCount()-1 || (last_non_plus == true && dropPos == getChildCount()-1))
	    			&&  dropcell.cur_pos != dropPos ){
	    			dropcell.pre_pos = dropcell.cur_pos ;
				dropcell.cur_pos = dropPos ;
				for (int i = 0; i < getChildCount(); i++) {
				    final View convertView = getChildAt(i);
			        CELLMOVE icell = (CELLMOVE)convertView.getTag() ;
					int prePos = icell.cur_pos ;
					if(icell.ori_pos != dropcell.ori_pos ){
					    icell.pre_pos = icell.cur_pos ;
				    // Example: dragging slot 1 to slot 3 moves the tiles at slots 2 and 3 down to
				    // 1 and 2; tiles at 0 and 4 match neither branch and stay put.
				    if( dropPos >= icell.pre_pos && dropcell.pre_pos < icell.pre_pos 
				    			&& icell.cur_pos-1 > -1 ) {
					        if( icell.cur_pos-1 != dropcell.cur_pos ){
					        	icell.cur_pos -- ;
				  		        icell.pre_pos = prePos ;
							}
					    } else if(  dropPos <= icell.pre_pos && dropcell.pre_pos >= icell.pre_pos 
					    			&& icell.cur_pos+1 < getChildCount()) {
				    			if( icell.cur_pos+1 != dropcell.cur_pos ){
				    				icell.cur_pos ++ ;
				    				icell.pre_pos = prePos ;
				    			}
						}
					}
				}
				anim_mode = true;
				startTime = 0;
		    }
		    }
		}
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		if (isEdit() == false || x <= 0 || y <= 0 || x > getWidth() || y > getHeight()) return false;
		
		Message message = new Message();
		message.arg1 = x;
		message.arg2 = y;
		message.obj = dragInfo;
		message.what = ANIM_START ;
		if( Math.abs(lastDragX - x) < 5 && Math.abs(lastDragY - y) < 5 ){
		    move_handler.removeMessages(ANIM_START);
	    	int mAnimationDuration ;
	        if( mStatus == SENSE_OPENING ) mAnimationDuration = mAnimationDuration_in ;
		    else mAnimationDuration = mAnimationDuration_out ;
		    if( downMotionEvent != null ) {
	        	move_handler.sendMessageAtTime(message, (downMotionEvent.getDownTime() + mAnimationDuration + TAP_TIMEOUT));
		    }
		}
		lastDragX = x ;
		lastDragY = y ;
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Locked input is refused, all keys are swallowed while a tile is held, and Back only leaves
	 * edit mode.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mLocked) return false;
		if (drag_view != null ) return true;
		if (event.getAction() == KeyEvent.ACTION_DOWN &&
				event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				isEdit()) {
			setEdit(false);
			return true ;
		}
		return false;
	}

	/**
	 * Returns the screens ordered by tile slot, excluding the plus tile, and rewrites the stored
	 * screen number of items on every screen whose index changes. Example: tiles with ori_pos 0, 1
	 * and 2 in slots 2, 0 and 1 give the order ori 1, ori 2, ori 0.
	 */
	public ArrayList<CellLayout> sortCellList() {
		ArrayList<CellLayout> newCellList = new ArrayList<CellLayout>();
		ArrayList<CELLMOVE> newMoveList = new ArrayList<CELLMOVE>();
		for (int i = 0; i < getChildCount(); i++) {
			if( i < this.getChildCount()-1 || last_non_plus == true ){
				final View convertView = getChildAt(i);
				CELLMOVE cell = (CELLMOVE) convertView.getTag();
				newMoveList.add(cell);
			}
		}
		Collections.sort(newMoveList, new Comparator<CELLMOVE>() {
			@Override
			public int compare(CELLMOVE object1, CELLMOVE object2) {
				// The comparator never returns 0, so it gives a consistent order only when no two
				// tiles share a cur_pos.
				return object1.cur_pos > object2.cur_pos ? 1 : -1;
			}
		});
		ArrayList<ItemInfo> copyList = mLauncher.mWorkspace.getOutSideItem();
		for (int i = 0; i < newMoveList.size(); i++) {
			int ori_pos = newMoveList.get(i).ori_pos;
		    newCellList.add(mCellList.get(ori_pos));
	  		if( i != ori_pos ) {
			    CellLayout cell = mCellList.get(ori_pos);
			    for( int j = 0 ; j < cell.getChildCount() ; j ++ ) {
				    View view = cell.getChildAt(j);
				    if( view == null ) continue ;
				    // Folders are skipped by this item loop.
				    if( view instanceof UserFolder ) continue ;
				    ItemInfo itemInfo = (ItemInfo)view.getTag();
				    if( itemInfo != null ) {
				    	LauncherModel.moveItemInDatabase( mContext, itemInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP, i, itemInfo.cellX, itemInfo.cellY);
				    }
			    }
				int copyCount = copyList.size();
				// Walks backwards so that removing a matched item does not shift the entries not
				// yet visited.
				for(int comIndex = copyCount-1; comIndex > -1; comIndex--){
					boolean ischk = mLauncher.mWorkspace.exchangeHideItemScreen(copyList.get(comIndex), ori_pos, i, true);
					if(ischk) copyList.remove(comIndex);
				}
			}
		}
		// Screens past the tile limit have no tile; they keep their place after the tiles.
		for (int i = newCellList.size(); i < mCellList.size(); i++) {
			newCellList.add(mCellList.get(i));
		}
		return newCellList;
	}

	/**
	 * Applies the sorted screen order to the workspace, then restores the desktop. The current
	 * screen falls back to 0 when the order leaves it out of range, and the screen count is passed
	 * to updatePrefScreenNum and to the desktop indicator.
	 */
	public void dismissThread() {
		ArrayList<CellLayout> newCellList = sortCellList();
		mLauncher.mWorkspace.switchScreen(newCellList);
		setLock(true);
		mLauncher.unlockDesktop();
		mLauncher.showDesktop();
		mLauncher.mWorkspace.postInvalidate();
		mLauncher.mWorkspace.clearChildrenCache();
		if(mLauncher.mWorkspace.mCurrentScreen >= mLauncher.mWorkspace.getChildCount() ) {
			mLauncher.mWorkspace.setCurrentScreen(0) ;
		}
		mLauncher.mWorkspace.updateWallpaperOffset() ;
		mLauncher.updatePrefScreenNum(mLauncher.mWorkspace.getChildCount());
		if( mLauncher.getDesktopIndicator() != null ) {
			mLauncher.getDesktopIndicator().setItems(mLauncher.mWorkspace.getChildCount(),mLauncher.mWorkspace.getCurrentScreen());
		}
	}
	
	/**
	 * Hides the grid and shows the workspace, switching it to the held tile's slot when one is
	 * held and it is not the plus tile; -100 means no tile. The posted cleanup calls the close
	 * listener once, then clears the tiles and mCellList.
	 */
	public void dismiss() {
		MxMemoryManager.gc();
		mLauncher.showRecentBar();
		setVisibility(View.INVISIBLE);
		setEnabled(false);
		mLauncher.setShowingPreviews(false);
		mLauncher.mWorkspace.setVisibility(View.VISIBLE);
		int position = -100;
		if( drag_view != null ) position = ((CELLMOVE)drag_view.getTag()).cur_pos;
		if( position != mLauncher.mWorkspace.getCurrentScreen() ){
			if( position > -1 && (position != getChildCount() - 1 || last_non_plus == true) ){
				mLauncher.mWorkspace.setCurrentScreen(position);
			}
		}

		mHandler.post(new Runnable() {
			public void run() {
				if (closeListener != null) {
					closeListener.close();
					closeListener = null;
				}
				removeAllViews();
				mCellList = null;
			}
		});
	}
	
	/**
	 * Opening and closing set startTime to 0 so the next dispatchDraw restarts the clock, and lock
	 * input until the animation ends. Closing also posts dismissThread, which runs after the
	 * current message.
	 */
	public void setStatus(int status) {
		mStatus = status;
		if( status == SENSE_CLOSING || status == SENSE_OPENING ){
	        anim_mode = true;
	        changeScreen = true;
			startTime = 0;
			mLocked = true;
			if( status == SENSE_CLOSING ){
				mHandler.post(new Runnable() {
					public void run() {
						dismissThread();
					}
				});
			}
		}
	}
	
	public int getStatus() {
		return mStatus;
	}

	public static interface CloseListener {
		void close();
	}

	private Handler mHandler;
	CloseListener closeListener;

	{
		mHandler = new Handler();
	}

	public void setCloseListener(CloseListener listener) {
		closeListener = listener;
	}
	
	public boolean isEdit() {
        return edit_mode;
    }
	
    public void setEdit(boolean edit_mode) {
    	this.edit_mode = edit_mode;
    }

	/**
	 * Tile view that draws a translucent rounded background, then the screen bitmap centred by an
	 * image matrix, then the plus icon or the minus badge depending on the mode dispatchDraw set.
	 */
	public class PreviewImageView extends ImageView {
		
		public static final int NORMAL = 0 ;
		public static final int PLUS = 1 ;
		public static final int EDIT = 2 ;
		private int mode = NORMAL ;
		private Rect r1;
		Drawable drawable_plus = new MxResources(mContext.getResources()).getDrawable(R.drawable.ic_action_noaction_old);
		Drawable drawable_minus = new MxResources(mContext.getResources()).getDrawable(android.R.drawable.presence_busy);

		Bitmap bitmap;

		public PreviewImageView(Context context, Bitmap bitmap) {
			super(context);
			r1 = new Rect(0, 0, maxPreviewWidth,	maxPreviewHeight);
			this.bitmap = bitmap;
			setImageBitmap(bitmap);
			setScaleType(ScaleType.MATRIX);

			Matrix matrix = new Matrix();
			// The integer difference is halved before becoming a float; a 132x221 bitmap in a
			// 156x262 tile shifts by (12, 20), and a plus tile's full-size bitmap by (0, 0).
			float move_x = (maxPreviewWidth - bitmap.getWidth())/2;
			float move_y = (maxPreviewHeight - bitmap.getHeight())/2;
			matrix.setTranslate(move_x, move_y);
			setImageMatrix(matrix);
		}
		
		public void setMode(int mode) {
			this.mode = mode ;
		}
		
		protected void onDraw(Canvas canvas) {
			if( mode == EDIT ) {
				// The edit wobble rotates the tile about its centre by the shared counter, so all
				// tiles tilt together.
				canvas.rotate(mVibrateCount/mVibrateDuration,getWidth()/2, getHeight()/2);
			}
			canvas.drawRoundRect(new RectF(r1.left + 2, r1.top + 2,
					r1.right - 2, r1.bottom - 2), 15, 15, mPreviewPaint);
			super.onDraw(canvas);

			switch( mode ) {
				case PLUS :
				if (drawable_plus != null) {
					int plus_width = drawable_plus.getIntrinsicWidth();
					int plus_height = drawable_plus.getIntrinsicHeight();
					int x = maxPreviewWidth / 2 - plus_width / 2;
					int y = maxPreviewHeight / 2 - plus_height / 2;
					drawable_plus.setBounds(x, y, x + plus_width,y + plus_height);
					drawable_plus.draw(canvas);
					}
					break;
				case EDIT :
					if (drawable_minus != null) {
						int minus_width = drawable_minus.getIntrinsicWidth();
						int minus_height = drawable_minus.getIntrinsicHeight();
						// The badge sits 10 px in from the right and top edges, which lies within
						// the top-right hit area that findClickedPreview checks for a minus tap.
						int minus_x = maxPreviewWidth - minus_width - 10;
						int minus_y = 10;
						drawable_minus.setBounds(minus_x, minus_y,
								minus_x + minus_width, minus_y + minus_height);
						drawable_minus.draw(canvas);
					}
					break;
			}
		}

	}
}
