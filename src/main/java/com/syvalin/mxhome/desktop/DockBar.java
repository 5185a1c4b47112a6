/*
 * Stacks its children vertically in equal slots as tall as the tallest child, and shows one slot
 * at a time by scrolling vertically. snapToScreen starts an MxScroller animation to a child index,
 * computeScroll follows it and commits mNextPosition into mCurrentPosition when it finishes, and
 * dispatchDraw draws only the one or two children that the scroll offset reveals. Touch input is
 * consumed here and intercepted while locked or while the Launcher's mSmaxView is animating. As a
 * drag listener it tracks whether a drag has started, governed by the force mode and drag-enabled
 * flags. The inner TransitionEffector builds a camera rotation matrix for a tilt effect.
 */
package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.syvalin.mxhome.DragController;
import com.syvalin.mxhome.DragSource;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.MxScroller;

import java.lang.ref.WeakReference;

public class DockBar extends ViewGroup implements Animation.AnimationListener, DragController.DragListener{
	
	 private static String LOG_TAG = "MXHome";
	 private Animation mAnimation;
	 private boolean mStarted;
	 /**
	  * The context is held weakly and is read back right away to create the scroller.
	  */
	 private WeakReference<Context> mContext;
	 
	 public static final int TYPE_1 = 0;
	 public static final int TYPE_2 = 1;
	 public static final int TYPE_3 = 2;
	 public static final int TYPE_4 = 3;
	 public static final int TYPE_PICK = 4;
	 public static final int TYPE_ICONPACK = 5;
	 
	 public MxScroller mScroller;
	 /**
	  * Marks "no pending position"; it lies below the lowest clamped position of -1, so it never
	  * matches a real target.
	  */
	 private static final int INVALID_SCREEN = -2;
	 
	 /**
	  * Height of the tallest child from the last measure pass; it is both the dock's height and
	  * each child's slot height.
	  */
	 int mMaxHeight;
	 
	 TransitionEffector mTransitionEffector;
	 
	 /**
	  * While true, onDragStart does not set mStarted; startDrag ignores this flag.
	  */
	 boolean mForcemode = true;
	 boolean mEnableDrag = true;

	 
	public DockBar(Context context) {
		super(context);
		initDockBar(context);
	}

	void initDockBar(Context context) {
		mContext  = new WeakReference<Context>(context);
		Context con = mContext.get();
		mScroller = new MxScroller(con);
	}
	
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Each child gets the parent's specs unchanged, and only the largest measured height is
    	// kept.
    	final int iWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int iHeight = MeasureSpec.getSize(heightMeasureSpec); 
        
        int maxheight = 0;
        final int count = getChildCount();
        for (int i=0; i<count; i++ ) {
        	View child = getChildAt(i);
        	child.measure(widthMeasureSpec, heightMeasureSpec);
        	int childheight = child.getMeasuredHeight();
        	if (childheight > maxheight) maxheight = childheight;
        }     
        mMaxHeight = maxheight;
        // The dock is exactly as wide as offered and exactly as tall as the tallest child, so
        // getHeight matches the slot height used by the scroll code.
        super.onMeasure(MeasureSpec.makeMeasureSpec(iWidth, MeasureSpec.EXACTLY),  
           MeasureSpec.makeMeasureSpec(maxheight, MeasureSpec.EXACTLY));  
        
        // Rebuilt on every measure so its center and depth follow the current size, with a 45
        // degree tilt and zero zoom.
        mTransitionEffector = new TransitionEffector(getMeasuredWidth(), getMeasuredHeight());
        mTransitionEffector.setup(45.0f, 0.0f);
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
    	// Visible children are placed one below another, so child n starts at n * mMaxHeight (for
    	// example 0, 80, 160 with a slot height of 80), while GONE children take no slot.
    	int childTop = 0;
    	final int count = getChildCount();
    	for (int i=0; i<count; i++) {
    		View child = getChildAt(i);
    		if (child.getVisibility() != GONE) {
    			child.layout(0, childTop, child.getMeasuredWidth(), mMaxHeight + childTop);
    			childTop += mMaxHeight;
    		}
    		
    	}    	
    }
    
    
    @Override
    public void onAnimationEnd(Animation anim) {
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

	
	public void setForcemode(boolean mode) {
		mForcemode = mode;
	}
	public void enableDragListening(boolean enable){
		mEnableDrag = enable;
	}
    @Override
    public void onDragEnd() {
        // Leaves mStarted false whatever the drag flags are.
        if(mEnableDrag == true){
        }
        mStarted = false;
    }

    @Override
    public void onDragStart(View v, DragSource source, Object info,
            int dragAction) {
        // Only drags seen while dragging is enabled and force mode is off count as started.
        if(mEnableDrag == true && mForcemode == false){
        	mStarted = true;
        }
    }
    
    public void startDrag(View v, DragSource source, Object info,
            int dragAction){
        // Unlike onDragStart, this marks a start whenever dragging is enabled, even in force mode.
        if(mEnableDrag == true){
        	mStarted = true;
        }
    }
    
    public boolean getStarted(){
        return mStarted;
    }   
    

    
    private void createAnimations() {
        // Built once: a 0 to 90 degree rotation about the point (240, 50) over 500 ms, initialised
        // with the current view size.
        if (mAnimation == null) {
           
                mAnimation = new RotateAnimation(0,90, 240, 50);
            
            mAnimation.setDuration(500);
            mAnimation.initialize(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }
    /**
     * While true, onInterceptTouchEvent takes every touch away from the children.
     */
    boolean mLocked = false;
    public boolean islock(){
        return mLocked;
    }
    public void unlock(){
        mLocked = false;
    }
    public void lock(){
        mLocked = true;
    }
    
    
    
    
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Not locked: touches are intercepted only while the Launcher's mSmaxView reports an
    	// animation; the context must be a Launcher.
    	return mLocked ? true : ((Launcher)getContext()).mSmaxView.isAnimation;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Consumes every event that reaches the dock itself, so touches never pass through to
    	// views behind it.
    	return true;
    }
    
    
    @Override
    public void computeScroll() {
    	// While the scroller is running, its position is copied into the scroll fields and another
    	// frame is posted.
    	boolean val = mScroller.computeScrollOffset();
    	if (val) {
    		mScrollX = mScroller.getCurrX();
    		mScrollY = mScroller.getCurrY();
    		postInvalidate();
    	} else if (mNextPosition != INVALID_SCREEN) {
    		// Once scrolling ends, the pending target is clamped to -1 up to childCount - 1 and
    		// committed, and the sentinel is restored so this runs only once per snap.
    		mCurrentPosition = Math.max(-1, Math.min(mNextPosition, getChildCount() -1));
    		
    		mNextPosition = INVALID_SCREEN;

    	}	
    }
    
    private void snapToDestination() {
        final int screenHeight = getHeight();
        // Rounds to the nearest slot and expects a non-zero height: height 100 with mScrollY 160
        // gives (160 + 50) / 100 = 2.
        int whichScreen = (mScrollY + (screenHeight / 2)) / screenHeight;
        
        snapToScreen(whichScreen);
    }
    
    int mCurrentPosition = 0;
    int mNextPosition = INVALID_SCREEN;
    
    int getCurrentPosition() {
        return mCurrentPosition;
    }
    void snapToScreen(int whichScreen) {
        
        // Stops any snap already running so the new one starts from the current offset.
        if (!mScroller.isFinished()) mScroller.abortAnimation();
        
        // With 3 children, a request for 5 becomes 2 and a request for -4 becomes -1.
        final int newScreen = Math.max(-1, Math.min(whichScreen, getChildCount() -1));
        final boolean changingScreens = newScreen != mCurrentPosition;

        mNextPosition = newScreen;
        View focusedChild = getFocusedChild();
        // Drops focus only when it sits on the child being scrolled away from.
        if (focusedChild != null && changingScreens && focusedChild == getChildAt(mCurrentPosition)) {
            focusedChild.clearFocus();
        }
        final int newY = newScreen * getHeight();
        final int delta = newY - getScrollY();
        final int absDelta = Math.abs(delta);
        final int duration = Math.max(1, Math.abs(newScreen - mCurrentPosition));

        // The animation lasts 3 ms per pixel: from offset 0 to slot 2 with height 100 the delta is
        // 200 and the duration is 600 ms.
        mScroller.startScroll(0, getScrollY(), 0, delta, (int)(absDelta*3.0));
        invalidate();        
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int childCount = getChildCount();
        boolean restore = false;

        long pos = getDrawingTime();
       
        if (true) {
            // The slot under the top edge is the integer part of the fractional position: mScrollY
            // 150 with height 100 gives 1.5, so slots 1 and 2 are drawn.
            final float scrollPos = (float) mScrollY / getHeight();
            final int upScreenIndex = (int) scrollPos;
            final int downScreenIndex = upScreenIndex + 1;
            
            // The lower slot is drawn only when the offset lies between two slots and that slot
            // exists.
            if (scrollPos != upScreenIndex && downScreenIndex < getChildCount()) {
                drawChild(canvas, getChildAt(downScreenIndex), pos);
            }
            // The upper slot is drawn last, so it paints over the lower one.
            if (upScreenIndex >= 0) drawChild(canvas, getChildAt(upScreenIndex), pos);
            
        }
        
        if (restore) canvas.restore();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            // Saving and restoring around each child keeps any canvas change made while drawing it
            // from reaching the next child.
            int saveCount = canvas.save();

            super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(saveCount);
            return true;
    }
    
    
    /**
     * Keeps the geometry of a virtual cylinder, sized from the dock's measured size, that rotate
     * uses to tilt content about the horizontal axis.
     */
    class TransitionEffector {
        Camera mCamera;
        float mWidth, mHeight;
        float mCenterX, mCenterY;
        double mRadius;
        float mDepth;
        float mZoom;
        float mDefaultDegrees;
        float mNextDegrees;

        Matrix mMatrix;

        TransitionEffector(int width, int height) {
            mWidth = (float) width;
            mHeight = (float) height;
            mCamera = new Camera();
            mCenterX = mWidth / 2.0f;
            mCenterY = mHeight / 2.0f;
            mMatrix = new Matrix();
        }
        
        /**
         * Call after construction and before rotate; it fills in every field rotate reads apart
         * from the center and camera.
         */
        void setup(float degrees, float zoom) {
            double y = mHeight / 2.0f;
            double radian = Math.toRadians(degrees);
            // With 45 degrees, depth = tan(45°) * y = y and radius = y / cos(45°) ≈ 1.414 * y,
            // where y is half the height.
            mDepth = (float) (Math.tan(radian) * y);
            mZoom = zoom;
            mRadius = y / Math.cos(radian);
            
            double lineDegrees = Math.toDegrees(radian);
            // Starting camera angle, e.g. -45 for a 45 degree setup.
            mDefaultDegrees = -(float) lineDegrees;
            
            // Extra angle across a full openXValue of 1: -2 * (90 - 45) = -90, so the angle runs
            // from -45 down to -135.
            mNextDegrees = -2.0f * (float) (90 - lineDegrees);
            
        }
        
        public Matrix rotate(Matrix m, double y, float openXValue) {
            double radius = mRadius;
            float depth = mDepth;
            Camera camera = mCamera;
            float centerX = mCenterX;
            float centerY = mCenterY;
            // openXValue blends between the two angles: 0 gives mDefaultDegrees, 0.5 gives -90
            // with the 45 degree setup.
            float camDegrees = mDefaultDegrees + mNextDegrees * openXValue;
            
            double radian = Math.acos(y / radius);
            double degrees = 180.0 * radian / Math.PI;
            float _depth;
            // At y = 0, acos gives 90 degrees, whose tangent times zero is unusable, so the depth
            // falls back to radius - depth.
            if (y == 0.0) {
                _depth = (float) (radius - depth);
            } else {
                _depth = (float)(Math.tan(radian) * y) - depth;
            }
            
            // The camera is shared between calls, so its state is saved here and restored after
            // the matrix is taken.
            camera.save();
            
            // lift up
            camera.translate(0, -38, 0);
            // pull front
            camera.translate(0, 0, _depth + depth);

            // rotate device
            camera.rotateX((float) (camDegrees + degrees));
            
            // push back
            camera.translate(0, 0, - (depth - mZoom));

            // Writes the camera transform into the caller's matrix, which is returned rather than
            // a new one.
            camera.getMatrix(m);
            camera.restore();
            // translation offset. camera viewpoint belongs to left-top position.

            // When transform image, translation has an offset
            // thus, we need to convert new position of image to real position of image
            m.preTranslate(-centerX, -centerY);
            // Together with the preTranslate, this makes the rotation pivot on the view center.
            m.postTranslate(centerX, centerY);

            return m;            
        }

    }
    /**
     * A matrix owned by the dock, separate from the one inside TransitionEffector.
     */
    Matrix mMatrix = new Matrix();
    
}
