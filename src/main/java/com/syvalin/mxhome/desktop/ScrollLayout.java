/*
 * Hosts a row or column of screens that the user swipes between one at a time, with optional
 * wrap-around between the last active screen and the first. Touch handling is split in two.
 * onInterceptTouchEvent decides when a drag starts and sets mTouchState. onTouchEvent moves the
 * content and, on release, calls snapToScreen, which starts an MxScroller animation and records
 * mNextPosition. computeScroll feeds that animation into the scroll offset and, once it ends,
 * commits mNextPosition to mCurrentPosition. While looping, it jumps back from the virtual slot on
 * either side. During each draw, setLoopPosition moves the first or last screen across the seam
 * and then restores it. The remaining methods walk the screens' children to update counters and
 * icons and to drop items of a removed package.
 */
package com.syvalin.mxhome.desktop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvalin.mxhome.ApplicationInfo;
import com.syvalin.mxhome.ItemInfo;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.LauncherModel;
import com.syvalin.mxhome.LauncherSettings;
import com.syvalin.mxhome.MxScroller;
import com.syvalin.mxhome.UserFolderInfo;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.desktop.notifier.NotifierManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * DOCKBAR_COUNT and mMaxHeight are static, so every instance reads and writes the same values; the
 * last instance to measure or to call setUserIconRowNum wins.
 */
public class ScrollLayout extends ViewGroup  {
    
    private static String LOG_TAG = "MXHome";
    
    
    /**
     * The context is held weakly, so mContext.get() can return null once the context is collected.
     */
    WeakReference<Context> mContext;
    
    /**
     * Stays false until setScrollable(true) is called; while false, onInterceptTouchEvent never
     * steals events from children.
     */
    private boolean mIsScrollable = false;
    /**
     * When true, the snap range gains one virtual screen on each side (-1 and DOCKBAR_COUNT), and
     * dispatchDraw shows a wrapped screen there.
     */
    private boolean mIsLoopable = true;
    public static final int DIRECTION_HORIZONTAL = 0;
    public static final int DIRECTION_VERTICAL = 1;
    /**
     * Starts as DIRECTION_VERTICAL (1).
     */
    private int mDirection = 0x01;
    
    public MxScroller mScroller;
    private VelocityTracker mVelocityTracker;
    
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    
    private int mTouchState = TOUCH_STATE_REST;
    
    /**
     * Set on ACTION_DOWN so that the first nonzero horizontal move after it is consumed without
     * scrolling.
     */
    private boolean isSkipframe = false;
    
    
    /**
     * The tallest child height from the latest onMeasure of any instance; onLayout uses it as the
     * child height in horizontal mode.
     */
    public static int mMaxHeight;
    
    

    /**
     * Measured in pixels per second, because the release velocity is computed with a 1000 ms unit.
     */
    private static final int SNAP_VELOCITY = 100;
    /**
     * Half of the platform's scaled touch slop, so a drag is recognised after a shorter move than
     * the default.
     */
    private int mTouchSlop;
    public static  int DOCKBAR_MAX_COUNT = 7;
    /**
     * The number of active screens, counted from child 0. setUserIconRowNum changes it, and scroll
     * limits, snap clamping and looping all read it.
     */
    public static  int DOCKBAR_COUNT = 7;
    
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * Ranges from -1 to DOCKBAR_COUNT. The two ends are the virtual screens that exist only while
     * looping.
     */
    int mCurrentPosition = 0;
    /**
     * Holds the target of the running snap until computeScroll commits it. INVALID_SCREEN means no
     * snap is pending.
     */
    int mNextPosition = INVALID_SCREEN;
    /**
     * Set to -2 because -1 is a real target: the virtual screen before the first.
     */
    private static final int INVALID_SCREEN = -2;
    private int mMaximumVelocity;
    
    public ScrollLayout(Context context) {
        super(context);

        init(context);
    }

    public ScrollLayout(Context context, AttributeSet attr) {
        super(context,attr);

        init(context);
    }
    
    
    
    /**
     * Both constructors call this. It sets up the scroller and the touch thresholds before any
     * event can arrive.
     */
    void init(Context context) {
        
        mContext = new WeakReference<Context>(context);
        
        mScroller = new MxScroller(mContext.get());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Integer halving; for example, a scaled slop of 16 px becomes 8 px.
        mTouchSlop = configuration.getScaledTouchSlop() / 2;
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        
        // Forces software layers when Utilities.checkVersion passes for HONEYCOMB. The per-child
        // drawing caches built later are then used instead of hardware layers.
        if(Utilities.checkVersion(Build.VERSION_CODES.HONEYCOMB)) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);   
        }
            
    }
    
    /**
     * Each child gets the parent's own measure specs. The view then takes the full given width and
     * the tallest child's height, both exactly. For example, children of 80, 120 and 100 px give a
     * height of 120.
     */
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxheight = 0;
        
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
            final int childheight = child.getMeasuredHeight();
            if (childheight > maxheight)  maxheight = childheight;
        }
        
        // Set a maximum height.
        // It is used at many places
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(maxheight, MeasureSpec.EXACTLY));
            
        // Stored after super.onMeasure so that onLayout, which runs later, sees the value for this
        // pass.
        mMaxHeight = maxheight;
            
    }
    
    /**
     * Places visible children end to end along the scroll axis, so screen n starts at n times the
     * screen size when all screens share one size. GONE children take no space, while INVISIBLE
     * ones keep their slot.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        int childpos = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {

                int childrange;

                if(mDirection == DIRECTION_HORIZONTAL) {
                    childrange = child.getMeasuredWidth();
                    child.layout(childpos, 0, childpos+childrange, mMaxHeight);
                } else {
                    childrange = child.getMeasuredHeight();
                    child.layout(0, childpos, child.getMeasuredWidth(), childpos+childrange);
                }
                childpos += childrange;
            }
        }

        // Realigns without animation when the current screen is not 0 and no snap is pending, or
        // when scrollX is not a whole number of widths. For example, a width of 480 with scrollX
        // 500 snaps back to the current screen's offset.
        if ((mNextPosition == INVALID_SCREEN && mCurrentPosition != 0) ||
                (getWidth() != 0 && (getScrollX() % getWidth() != 0))) {

            
            snapToScreen(mCurrentPosition ,false);
        }
    }

    /**
     * Returns true only while a drag is under way, so children keep taps and only moves along the
     * scroll axis past the slop are taken over.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        boolean xintercept = false;
        
        final int action = ev.getAction();
        
        // With scrolling disabled, every event passes through to the children.
        if(mIsScrollable) {
            // Once dragging, further moves are intercepted at once, without a new slop check.
            if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
                xintercept = true;
            } else {
    
                final float x = ev.getX();
                final float y = ev.getY();
    
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Enable children cache for performance
                    mLastMotionX = x;
                    mLastMotionY = y;
                    // A down that lands while a snap animation is still running counts as
                    // scrolling straight away, so the user can catch the moving content.
                    mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                            : TOUCH_STATE_SCROLLING;
                            
                    // Cleared again on up or cancel; onTouchEvent clears it after skipping one
                    // move.
                    isSkipframe = true;
                            
                            
                    // Stop the timers of the dockbar's icons
                   View pchild = getChildAt(getCurrentPosition());
                    
                    // Only a DynamicMenuBar on the current screen has its IconView children's
                    // timers stopped. A MusicMenuBar or WeatherMenuBar gets no handling here.
                    if( pchild instanceof DynamicMenuBar)  {
                        DynamicMenuBar dchild = (DynamicMenuBar)getChildAt(getCurrentPosition());
                        
                        if(dchild != null) {
                           for(int i=0;i<dchild.getChildCount();i++) {
                               if(dchild.getChildAt(i) instanceof IconView) {
                                   ((IconView)dchild.getChildAt(i)).synKillTimer();
                               }
                           }
                       }
                    } else if( pchild instanceof MusicMenuBar) {
                    } else if( pchild instanceof WeatherMenuBar)  {
                    } 
                    
                    
                    // Turns on child drawing caches for the drag; ACTION_UP or ACTION_CANCEL in
                    // onTouchEvent turns drawing with the cache off again.
                    enableChildrenCache();
                    
                    
                    break;
    
                case MotionEvent.ACTION_MOVE:
                    // Both distances are measured from the down point, not from the last move,
                    // because only ACTION_DOWN updates mLastMotionX and mLastMotionY here.
                    final int xDiff = (int) Math.abs(x - mLastMotionX);
                    final int yDiff = (int) Math.abs(y - mLastMotionY);
    
                    final int touchSlop = mTouchSlop;
                    boolean xMoved = false;
                    
                    // Only the distance along the scroll axis counts: x in horizontal mode, y in
                    // vertical mode.
                    if(mDirection == DIRECTION_HORIZONTAL) {
                        xMoved = xDiff > touchSlop;
                    } else {
                        xMoved = yDiff > touchSlop;
                    }
        
                    if (xMoved) {
                        // Scroll if the user moved far enough along the scroll axis
                        mTouchState = TOUCH_STATE_SCROLLING;
                    }
                    break;
    
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release the drag
                    mTouchState = TOUCH_STATE_REST;

                    isSkipframe = false;

                    
                    break;
                    
                default:
                    break;
                }
    
                /*
                 * The only time we want to intercept motion events is if we are
                 * in the drag mode.
                 */
                xintercept = (mTouchState != TOUCH_STATE_REST);
            }
        }
        
        return xintercept;
    }

    /**
     * Always returns true, so once events reach here the rest of the gesture stays with this view.
     * Dragging happens only when mTouchState is TOUCH_STATE_SCROLLING, which onInterceptTouchEvent
     * sets.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        
        // Created lazily. It is recycled only after a release that ended a real scroll, so it can
        // carry over to the next gesture.
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        
        
        mVelocityTracker.addMovement(ev);
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        VelocityTracker velTracker = null;
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()){
                mScroller.abortAnimation();
            }

            mLastMotionX = x;
            mLastMotionY = y;
            break;
            
        case MotionEvent.ACTION_MOVE:
            velTracker = mVelocityTracker;
            // Units of 100 ms give pixels per 100 ms. The scroller receives the x velocity even in
            // vertical mode.
            velTracker.computeCurrentVelocity(100, mMaximumVelocity);
            float velocity = velTracker.getXVelocity();
            mScroller.setMovingVelocity(velocity);

            // With a single active screen there is nothing to scroll to, so the moving velocity is
            // reset instead.
            if (mTouchState == TOUCH_STATE_SCROLLING && DOCKBAR_COUNT > 1) {
                // Positive when the finger moves left, which raises the scroll offset; for
                // example, moving from x 300 to x 280 gives +20.
                final int deltaX = (int) (mLastMotionX - x);
                
                int scrollpos ;
                if(mDirection == DIRECTION_HORIZONTAL) scrollpos = mScrollX; else scrollpos = mScrollY;

                mLastMotionX = x;
                mLastMotionY = y;
                
                if(mDirection == DIRECTION_HORIZONTAL) {
                    // Horizontal mode is the only one whose content follows the finger; in
                    // vertical mode a move only updates the stored coordinates.
                    if (deltaX != 0 && isSkipframe) {
                        isSkipframe = false;
                        return true;
                        } 
                    
                    if (deltaX < 0) {
                        
                        // The left limit is one screen width before screen 0, which is where the
                        // virtual screen -1 sits.
                        int availableToScroll = -getWidth();
                        
                        if(scrollpos > availableToScroll) {
                            int delta ;
                            // Without looping, movement past the left edge is halved to give
                            // resistance. With looping, it tracks the finger fully.
                            if (scrollpos < 0 && !mIsLoopable) delta = deltaX/2; else delta = deltaX;
                            // Math.max keeps the offset from passing the limit. For example, with
                            // a width of 480, scrollpos -470 and delta -30, it scrolls by max(-10,
                            // -30) = -10 and stops at -480.
                            scrollBy(Math.max(availableToScroll-scrollpos, delta),0 );
                        }
                    }
                    
                    else if (deltaX > 0) {
                        
                        // The left edge of the last active screen. Going past it means
                        // overscrolling on the right.
                        int minpos = getChildAt(DOCKBAR_COUNT-1).getLeft();
                        // The right limit is the last active screen's right edge, one screen
                        // beyond its start, where the wrapped first screen is drawn.
                        int availableToScroll = getChildAt(DOCKBAR_COUNT-1).getRight() - scrollpos;
                        
                        if (availableToScroll > 0) {
                            int delta ;
                            // Halves movement beyond the last screen's start when not looping,
                            // just as on the left side.
                            if (minpos - scrollpos < 0 && !mIsLoopable) 
                                delta = deltaX/2; 
                            else 
                                delta = deltaX;
                            // Math.min trims the step so the offset never passes the last screen's
                            // right edge.
                            scrollBy(Math.min(availableToScroll, delta), 0);   
                        }
                    }
    
                    
                }
            } else {
                // When no drag is under way, the scroller's moving velocity is cleared.
                mScroller.setMovingVelocity(0);
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mTouchState == TOUCH_STATE_SCROLLING && DOCKBAR_COUNT > 1) {

                final VelocityTracker recver = mVelocityTracker;
                // The release velocity is read in pixels per second and compared with
                // SNAP_VELOCITY. A positive value means the finger moved right or down, toward the
                // previous screen.
                recver.computeCurrentVelocity(1000, mMaximumVelocity);
                
                int velocitymove; 
                
                if(mDirection == DIRECTION_HORIZONTAL) {
                    velocitymove = (int) recver.getXVelocity();
                }
                else {
                    velocitymove = (int) recver.getYVelocity();
                }
                
                // This second computation resets the scroller's moving velocity to the per-100 ms
                // scale used during moves.
                recver.computeCurrentVelocity(100, mMaximumVelocity);
                velocity = recver.getXVelocity();
                mScroller.setMovingVelocity(velocity);
    
                // These bounds match the clamp in snapToScreen. With looping and seven screens,
                // they are -1 and 7.
                int minsnap = 0;
                int maxsnap = DOCKBAR_COUNT-1;
                
                if(mIsLoopable) { // Add Extend Area for frictional scrolling, overscrolling
                    minsnap--;
                    maxsnap++;
                }
                // A fast fling moves exactly one screen, whatever the drag distance. A slow
                // release snaps to the nearest screen instead.
                if (velocitymove > SNAP_VELOCITY && mCurrentPosition > minsnap) {
                    // Fling hard enough to move left
                    snapToScreen(mCurrentPosition - 1,true);
                } else if (velocitymove < -SNAP_VELOCITY  && mCurrentPosition < maxsnap ) {
                    // Fling hard enough to move right
                    snapToScreen(mCurrentPosition + 1,true);
                } else { // Snap back or wrap around
                    
                    if(!mIsLoopable) {
                           snapToDestination(); // Snap Using Calculated Screen
                    } else {
                        // A fling toward a screen beyond the virtual one wraps around. Going right
                        // from -1 targets maxsnap-2 (5 when there are seven screens), and
                        // snapToScreen then starts the animation from the last screen's position.
                        if (velocitymove > SNAP_VELOCITY && mCurrentPosition == minsnap) {
                        snapToScreen(maxsnap-2,true);
                        } else if (velocitymove < -SNAP_VELOCITY  && mCurrentPosition == maxsnap) {
                        // Going left from the virtual screen after the last targets 1.
                        // snapToScreen then rebases the start so the animation runs from screen 0.
                        snapToScreen(minsnap+2,true);
                        } else {
                        snapToDestination(); // Snap Using Calculated Screen                
                        }
                    }
                }
    
                
                // Recycling and dropping the reference here makes the next onTouchEvent obtain a
                // fresh tracker.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                
            } else {
                mScroller.setMovingVelocity(0);
            }
            // Runs on every up or cancel, even when no drag took place, and always leaves the
            // state at rest.
            clearChildrenCache();
            mTouchState = TOUCH_STATE_REST;
            
            break;
        }

        return true;
    }
    
    /**
     * The framework calls this during drawing. Each call pulls the scroller's next position and
     * requests another frame until the animation ends. Only then is the pending target turned into
     * the current position.
     */
    @Override
    public void computeScroll() {
        boolean scrolling;
        
        scrolling = mScroller.computeScrollOffset();
        
    
        if (scrolling) {
            // The fields are written directly rather than through scrollTo, so onScrollChanged is
            // not called for animated steps.
            mScrollX = mScroller.getCurrX();
            mScrollY = mScroller.getCurrY();
            postInvalidate();
        } else if (mNextPosition != INVALID_SCREEN) {
            if(!mIsLoopable) {
                // Without looping, the committed position is limited to the range -1 to
                // DOCKBAR_COUNT-1.
                mCurrentPosition = Math.max(-1, Math.min(mNextPosition, DOCKBAR_COUNT - 1));
            } else {
                // Scrolled past either end: jump back to the matching real screen
                if(mNextPosition == DOCKBAR_COUNT) { 
                    // The virtual screen after the last shows screen 0's content, so the position
                    // and offset jump to screen 0. No motion is visible, because dispatchDraw drew
                    // screen 0 in that slot.
                    if(mDirection==DIRECTION_HORIZONTAL) mCurrentPosition = 0;    
                    else mCurrentPosition = 0;

                    if(mDirection==DIRECTION_HORIZONTAL) mScrollX = getChildAt(mCurrentPosition).getLeft();    
                    else mScrollY=0;

                }
                else if(mNextPosition == -1) {
                
                    if(mDirection==DIRECTION_HORIZONTAL) mCurrentPosition = DOCKBAR_COUNT - 1;         
                    else mCurrentPosition = DOCKBAR_COUNT - 1;
                    
                    if(mDirection==DIRECTION_HORIZONTAL) mScrollX = getChildAt(mCurrentPosition).getLeft();         
                    else mScrollY = getChildAt(mCurrentPosition).getTop();
                    
                } else {
                    // Any other target is committed as-is, within -1 to DOCKBAR_COUNT.
                    mCurrentPosition = Math.max(-1, Math.min(mNextPosition, DOCKBAR_COUNT));
                }
            }
            // Cleared last, so the commit above runs once per snap.
            mNextPosition = INVALID_SCREEN;
        }
    }


    public void setCurrentPosition(int which) {
            mCurrentPosition = which;
    }
    
    
    public int getCurrentPosition() {
            return mCurrentPosition;
    }

    /**
     * A change of direction only triggers a relayout. The current scroll offset is left as it is
     * until onLayout realigns it.
     */
    public void setDirection(int dir) {
        mDirection=dir;
        requestLayout();
    }
    
    /**
     * Only affects onInterceptTouchEvent. onTouchEvent still handles events that reach it
     * directly.
     */
    public void setScrollable(boolean enable) {
        mIsScrollable = enable;

    }
    
    
    /**
     * Snaps to the screen whose centre is nearest the current offset.
     */
    private void snapToDestination() {
        final int screenrange;
        final int screennum;

        if (mDirection == DIRECTION_HORIZONTAL) screenrange = getWidth();
        else screenrange = getHeight();
        

        final int mScrollRange;
        if (mDirection == DIRECTION_HORIZONTAL) mScrollRange = mScrollX;
        else mScrollRange = mScrollY;
        
        
        // Adding half a screen rounds to the nearest screen. For example, with a width of 480, an
        // offset of 700 gives (700 + 240) / 480 = 1, and an offset of 740 gives 2.
        screennum = (mScrollRange + (screenrange/2)) / screenrange;
        
        // Java division rounds toward zero, so an offset of -300 would give (-300 + 240) / 480 =
        // 0. The sign check sends every such case to screen -1 instead.
        if(mScrollRange + (screenrange/2) < 0) {
            snapToScreen(-1,true);
        } else {
            snapToScreen(screennum,true);
        }
        
    }

    /**
     * Starts an animation, or an instant jump when anim is false, from the current offset to the
     * target screen. The target is stored in mNextPosition, and computeScroll commits it once the
     * scroller finishes.
     */
    public void snapToScreen(int whichScreen, boolean anim) {
            /*
             * Clamp the screen number if it is out of bounds
             */
            if (!mScroller.isFinished()) mScroller.abortAnimation();
            
            // Targets outside the range are clamped. Without looping the range is 0 to
            // DOCKBAR_COUNT-1, and looping adds one virtual screen on each end.
            int minsnap = 0;
            int maxsnap = DOCKBAR_COUNT-1;
            
            if(mIsLoopable) { // Add Extend Area for frictional scrolling, overscrolling
                minsnap--;
                maxsnap++;
            }
            
            whichScreen = Math.max(minsnap, Math.min(whichScreen, maxsnap));
            
            final boolean changingScreens = whichScreen != mCurrentPosition;
            
            mNextPosition = whichScreen;

            final View focusedChild = getFocusedChild();
            // Focus is dropped only when it sits on the screen being left.
            if (focusedChild != null && changingScreens && focusedChild == getChildAt(mCurrentPosition)) {
                    focusedChild.clearFocus();
            }

            int scrollpos , delta;
            
            
            if (mDirection == DIRECTION_HORIZONTAL) scrollpos = mScrollX;
            else scrollpos = mScrollY;
            
            
            // Begin Loopable Part ON

            if(mIsLoopable && DOCKBAR_COUNT > 1) {
                
                
                // Leaving the virtual end screen for screen 1: the offset is reduced modulo
                // (maxsnap-1) screens and moved back one screen. With seven screens and a width of
                // 480, 3360 % 2880 - 480 = 0, so the animation runs from 0 to 480.
                if(mCurrentPosition == maxsnap && whichScreen == (maxsnap % (DOCKBAR_COUNT-1)) ) {
                    // RtoL ( 3 >> 0 )
                    if(mDirection==DIRECTION_HORIZONTAL) {
                        scrollpos = mScrollX % ( (maxsnap-1) * getWidth());
                        scrollpos -= getWidth();
                    } else {
                        scrollpos = mScrollY % ( (maxsnap-1) * getHeight());
                        scrollpos -= getHeight();
                    }
                } else if (mCurrentPosition == minsnap && whichScreen == (DOCKBAR_COUNT-1 + minsnap)) {
                    // LtoR ( 0 >> 3 )
                    if(mDirection==DIRECTION_HORIZONTAL) {
                        // Leaving screen -1 for DOCKBAR_COUNT-2: the start is moved forward by
                        // maxsnap screens. With seven screens and a width of 480, -480 + 480 + 6 ×
                        // 480 = 2880, so the animation runs from the last screen's place to 2400.
                        scrollpos = mScrollX + getWidth();
                        scrollpos =   (maxsnap-1) * getWidth() + scrollpos ;    // Extend * Screen width
                    } else {
                        scrollpos = mScrollY + getHeight();
                        scrollpos =   (maxsnap-1) * getHeight() + scrollpos ;   // Extend * Screen height
                    }
                } 
            }
            // END Loopable Part ON
            
            
            int newX;
            
            if(mDirection==DIRECTION_HORIZONTAL) newX = whichScreen * getWidth();
            else newX=whichScreen * getHeight();

            delta = newX - scrollpos;
            
            // The duration in ms is taken from the distance, capped at one screen. It is scaled by
            // 1.5 for horizontal and by 4 for vertical, and then halved. For example, a horizontal
            // move of 480 px gives 480 × 1.5 / 2 = 360 ms.
            int duration = Math.abs(delta);
            
            int dimRange;
            if(mDirection==DIRECTION_HORIZONTAL) dimRange = getWidth();
            else dimRange = getHeight();
            
            
            if (duration > dimRange) { duration = dimRange; }

            if(anim) {
             
                if(mDirection==DIRECTION_HORIZONTAL){
                    duration *= 1.5f;
                } else duration *= 4f;
            }
            
            else duration=0;
            
            // Without animation, the duration stays 0, so the scroller finishes at once.
            duration /= 2;
            
            
            // Haptic feedback runs only for animated vertical snaps.
            if(anim && mDirection == DIRECTION_VERTICAL) {
                performHapticFeedback(
                        HapticFeedbackConstants.LONG_PRESS);
            }
            
            
            
            // Only the axis in use moves; the other coordinate is fixed at 0.
            if(mDirection==DIRECTION_HORIZONTAL)  mScroller.startScroll(scrollpos, 0, delta, 0, duration);
            else mScroller.startScroll(0, scrollpos, 0, delta, duration);
            invalidate();
    }
    
    
    
    /**
     * Runs in pairs from dispatchDraw. With onmove true, it shifts one screen across the seam.
     * With onmove false, it undoes exactly that shift using the stored switchoffset.
     */
    private void setLoopPosition(boolean onmove) {
        // 모션이 일어났을때 루프 영역을 처리한다

        final int count = DOCKBAR_COUNT-1;
        
        int scrollpos; 
        
        
        if(mDirection == DIRECTION_HORIZONTAL) scrollpos = mScrollX ;
        else scrollpos = mScrollY ;

        int lastscreenstartpos;
        
        // The start and end of the last active screen along the scroll axis, at index
        // DOCKBAR_COUNT-1.
        if(mDirection == DIRECTION_HORIZONTAL) lastscreenstartpos = getChildAt(count).getLeft();
        else lastscreenstartpos = getChildAt(count).getTop();
        
        int lastscreenendpos;

        if(mDirection == DIRECTION_HORIZONTAL) lastscreenendpos = getChildAt(count).getRight();
        else lastscreenendpos = getChildAt(count).getBottom();
        
        
        // The offset is not changed between the two calls in one draw, so the revert branch takes
        // the same case as the shift did.
        if(onmove) {
            if (scrollpos < 0) {
                // Last Screen before the first
                final View lastscreen = getChildAt(count);
                // Moves the last screen back by its end edge, so it ends at 0. With seven screens
                // of 480 px, it goes from 2880–3360 to -480–0, filling the slot of the virtual
                // screen -1.
                switchoffset = - lastscreenendpos;
                
                if(mDirection == DIRECTION_HORIZONTAL) lastscreen.offsetLeftAndRight(switchoffset);
                else lastscreen.offsetTopAndBottom(switchoffset );

            }  else if(scrollpos >lastscreenstartpos ){
                
                // First Screen after the last
                final View firstscreen = getChildAt(0);
                // Moves screen 0 forward by the last screen's end edge. With the same sizes, it
                // lands at 3360–3840, the slot of the virtual screen after the last.
                switchoffset = lastscreenendpos;
                if(mDirection == DIRECTION_HORIZONTAL) firstscreen.offsetLeftAndRight(switchoffset); 
                else firstscreen.offsetTopAndBottom(switchoffset); 
            }
        } else {
            // Revert Offset
            if (scrollpos < 0) {
                // Subtracting the stored offset returns the moved screen to the place onLayout
                // gave it.
                final View lastscreen = getChildAt(count);
                
                if(mDirection == DIRECTION_HORIZONTAL) lastscreen.offsetLeftAndRight(-switchoffset);
                else lastscreen.offsetTopAndBottom(-switchoffset );

            }  else if( scrollpos  > lastscreenstartpos  ){
                
                final View firstscreen = getChildAt(0);
                if(mDirection == DIRECTION_HORIZONTAL) firstscreen.offsetLeftAndRight(-switchoffset); 
                else firstscreen.offsetTopAndBottom(-switchoffset); 
            }
        }
    }
    
    /**
     * Shared only between the two setLoopPosition calls of a single draw.
     */
    private int switchoffset = 0;

    /**
     * Child positions differ only while the children draw. Screens are back in place before this
     * method returns, so hit testing and layout never see the shift.
     */
    protected void dispatchDraw(Canvas canvas) {                
        
        canvas.save();
        
        if(mIsLoopable)setLoopPosition(true);
        
        super.dispatchDraw(canvas);
        
        
        if(mIsLoopable)setLoopPosition(false);
        
        canvas.restore();
        

    }




    
    /**
     * Updates each counter view on every DynamicMenuBar screen whose counter mode equals
     * countermode. Only views that carry a CounterInterface and have an ApplicationInfo tag are
     * touched.
     */
    public  void updateCounters(int countermode,int appcount) {    
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            
            if( child instanceof DynamicMenuBar)  {
                DynamicMenuBar dchild = (DynamicMenuBar)child;
                int childCount = dchild.getChildCount();
                for(int j=0;j<childCount;j++)
                {
                    View view = dchild.getChildAt(j);
                    ItemInfo itemInfo = (ItemInfo)view.getTag();
                    // Both the interface check and the tag type must match. Views with any other
                    // ItemInfo tag are skipped.
                    if(view instanceof NotifierManager.CounterInterface && itemInfo instanceof ApplicationInfo ) {
                        NotifierManager.CounterInterface counterView = (NotifierManager.CounterInterface)view;
                        
                        if(counterView != null && counterView.getCounterMode() ==  countermode) counterView.updateCounter(appcount);
                    }
                }
                
            } else if( child instanceof MusicMenuBar)  {
            } else if( child instanceof WeatherMenuBar)  {
            }
        }
    }
    
    /**
     * The screens beyond the first count are hidden as INVISIBLE, not GONE, so onLayout keeps
     * their slots and the offsets of later screens stay fixed.
     */
    public void setUserIconRowNum(int count) {
        
        for(int i=0;i<getChildCount();i++) {
            if(i>count-1) getChildAt(i).setVisibility(View.INVISIBLE); 
            else getChildAt(i).setVisibility(View.VISIBLE);
        }
        
        // This snap runs before DOCKBAR_COUNT is updated, so its clamp still uses the old count.
        if(getCurrentPosition() > count-1)  snapToScreen(count-1,false);
        
        // Every later clamp, scroll limit and loop seam uses the new count.
        DOCKBAR_COUNT = count;
        
    }
    
    /**
     * Sets the current position at once, but moves the scroll offset only after 50 ms.
     * mNextPosition is not set, so computeScroll commits nothing for it.
     */
    public void firstScroll(final int i) {
            setCurrentPosition(i);
            // The width or height is read when the runnable runs, not at call time; while it is
            // still 0, the scroll goes to 0.
            postDelayed(new Runnable() {
                    public void run() {
                                                    
                            if(mDirection==DIRECTION_HORIZONTAL) {
                                    scrollTo(i * getWidth(), 0);
                            }else  scrollTo(0, i * getHeight());
        
                        
                    }
            }, 50);
    }
    
    /**
     * On each screen that is a ViewGroup, deletes the application items whose MAIN intent points
     * into packageName from the model and the database. The same check runs over the apps inside
     * folders.
     */
    public void removeShortcutsForPackage(String packageName) {
        final ArrayList<View> childrenToRemove = new ArrayList<View>();
        
        LauncherModel model = Launcher.getModel();
      
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            
            if( child instanceof ViewGroup)  {
                
                ViewGroup layout =  (ViewGroup)child;
                final int childCount = layout.getChildCount();
                
                // The list is reused for each screen, so it holds only the views of the current
                // layout.
                childrenToRemove.clear();
                
                for (int j = 0; j < childCount; j++) {
                    final View view = layout.getChildAt(j);
                    Object tag = view.getTag();
                    
                    // Only items with the MAIN action and an explicit component are matched.
                    if(tag instanceof ApplicationInfo) {
                        ApplicationInfo info = (ApplicationInfo)tag;
                        Intent intent = info.intent;
                        ComponentName name = intent.getComponent();
                        
                        if (Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                            
                                if (packageName.equals(name.getPackageName())) {
                                    model.removeDesktopItem(info);
                                    LauncherModel.deleteItemFromDatabase(mContext.get(), info);
                                    childrenToRemove.add(view);
                                }        
                        }
                    } else if(tag instanceof UserFolderInfo) {
                        
                        // Folder entries are deleted from the database one by one and gathered
                        // into infos, then removed from the folder's list together.
                        UserFolderInfo info = (UserFolderInfo) tag;
                        final ArrayList<ApplicationInfo> appsInFolder = info.contents.getItems(false);

                        final ArrayList<ApplicationInfo> infos = new ArrayList<ApplicationInfo>(1);
                        int appscounter = appsInFolder.size();
                        for (int i1 = 0; i1 < appscounter; i1++) {
                            final ApplicationInfo appInfo = appsInFolder.get(i1);
                            final Intent intent = appInfo.intent;
                            final ComponentName name = intent.getComponent();
        
                            if (Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                                if (packageName.equals(name.getPackageName())) {
                                    infos.add(appInfo);
                                    LauncherModel.deleteItemFromDatabase(mContext.get(), appInfo);
                                }
                            }
                        }

                        // Removal happens after the loop, so the list is never changed while it is
                        // being indexed.
                        appsInFolder.removeAll(infos);
                    
                    }
                    
                }
              
                // Remove from child View
                final int childrentoremovecount = childrenToRemove.size();
                // Views are removed only after the scan, so the indices used in the scan stay
                // valid. A DynamicMenuBar also receives each removed view through setEmptyView.
                for (int j = 0; j < childrentoremovecount; j++) {
                    layout.removeViewInLayout(childrenToRemove.get(j));
                    
                    if(layout instanceof DynamicMenuBar) ((DynamicMenuBar)layout).setEmptyView(childrenToRemove.get(j));
                }
                
                    if (childrentoremovecount > 0) {
                        // request relayout to hide empty row
                        layout.requestLayout();
                        layout.invalidate();
                    }
                
                
            }
        }
    }
    
    
    /**
     * Refreshes the icons of the application items whose MAIN intent belongs to packageName. The
     * icon is swapped only when the model returns a different, non-null drawable.
     */
    public void updateShortcutsForPackage(String packageName) {

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            
            if( child instanceof ViewGroup)  {
                
                ViewGroup layout =  (ViewGroup)child;
                
                final int childCount = layout.getChildCount();
                
                for (int j = 0; j < childCount; j++) {
                    final View view = layout.getChildAt(j);
    
                    Object tag = view.getTag();
    
                    if(tag instanceof ApplicationInfo) {
                        ApplicationInfo info = (ApplicationInfo)tag;
                        Intent intent = info.intent;
                        ComponentName name = intent.getComponent();
        
                        // Only ITEM_TYPE_APPLICATION entries are considered; items in folders are
                        // not visited.
                        if ((info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) &&
                                Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                            if (packageName.equals(name.getPackageName())) {
                                final Drawable icon = Launcher.getModel().getApplicationInfoIcon(mContext.get().getPackageManager(), info);
                                
                                // A same-object result is skipped, so an unchanged icon is not
                                // thumbnailed again.
                                if (icon != null && icon != info.icon) {
                                    
                                    // The old drawable's callback is cleared first, so the old
                                    // drawable no longer points back at the view.
                                    info.icon.setCallback(null);
                                    info.icon = Utilities.createIconThumbnail(icon, getContext());
                                    info.filtered = true;
                                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null,
                                            info.icon, null, null);
                                }
                            }
                        }
                    }

                }
            } 
        }
    }
    
    /**
     * Called on ACTION_DOWN. clearChildrenCache turns drawing with the cache off again, but leaves
     * each child's own cache enabled.
     */
    public void enableChildrenCache() {
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        setChildrenDrawnWithCacheEnabled(true);
        setChildrenDrawingCacheEnabled(true);
    }

    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * Enables or disables each child's drawing cache. When checkVersion passes for HONEYCOMB,
     * enabling also builds the cache at once for children that are not hardware accelerated.
     */
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            
            if(Utilities.checkVersion(Build.VERSION_CODES.HONEYCOMB)) {
            
                if (!view.isHardwareAccelerated() && enabled) {
                    view.buildDrawingCache(true);
                }
            }
        }
    }
    
    /**
     * Clears the children cache after a touch scroll.
     */
    public void clearChildrenCache() {
        setChildrenDrawnWithCacheEnabled(false);
    }
    
    /**
     * An IllegalStateException from the framework's addView is printed and swallowed, so the
     * caller carries on without the view being added.
     */
    public void addView(View view , int index) {
        try {
            super.addView(view , index);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
