/*
 * Turns the stream of touch events passed to onTouchEvent into calls on one listener. A down keeps
 * a copy of the event and posts two timed messages, and the handler later reports show press and
 * long press with that copy. A move past the touch slop cancels both messages and from then on
 * reports scroll and drag with the distance moved since the last report. Lifting reports a tap,
 * nothing after a long press, or a fling when the tracked velocity is high enough. The velocity
 * tracker is obtained lazily and released at up or cancel, so each gesture measures only its own
 * movement.
 */
package android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * A gesture detector whose drag and fling reports carry the touch position too: down, show
 * press, single tap, long press, drag (scroll) and fling.
 */
public class MxGestureDetector {

    /**
     * onShowPress and onLongPress run from the handler, on the thread whose looper the handler
     * took when this detector was built; the other callbacks run inside onTouchEvent.
     */
    public interface OnGestureListener {
        boolean onDown(MotionEvent e);

        void onShowPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        /**
         * Distances are last position minus current, so moving the finger from x 100 to x 90 gives
         * distanceX 10.
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onLongPress(MotionEvent e);

        /**
         * Velocities are in pixels per second, clamped to the maximum fling velocity; touchX and
         * touchY are where the finger was lifted.
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
                float touchX, float touchY);

        boolean onDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
                float touchX, float touchY);
    }

    /**
     * What codes of the two delayed messages; removeMessages cancels them by these codes.
     */
    private static final int SHOW_PRESS = 1;
    private static final int LONG_PRESS = 2;

    private final OnGestureListener mListener;
    /**
     * Kept squared so the slop test needs no square root: a slop of 8 is stored as 64.
     */
    private final int mTouchSlopSquare;
    private final int mMinimumFlingVelocity;
    private final int mMaximumFlingVelocity;
    /**
     * A copy, since the event handed in is owned by the caller; it is e1 of every later callback
     * and is replaced only at the next down.
     */
    private MotionEvent mCurrentDownEvent;
    /**
     * Position at the last scroll report; set at the down and then only after each report, so each
     * report's distance counts from the one before.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * True from the down until the finger leaves the slop circle around it; it decides tap against
     * scroll and fling.
     */
    private boolean mInTapRegion;
    /**
     * Set by the long-press message; while set, moves are ignored and the up reports nothing.
     */
    private boolean mInLongPress;
    private VelocityTracker mVelocityTracker;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PRESS) {
                mListener.onShowPress(mCurrentDownEvent);
            } else if (msg.what == LONG_PRESS) {
                mInLongPress = true;
                mListener.onLongPress(mCurrentDownEvent);
            }
        }
    };

    /**
     * Touch slop and fling velocities come scaled to the display's density.
     */
    public MxGestureDetector(Context context, OnGestureListener listener) {
        mListener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int slop = configuration.getScaledTouchSlop();
        mTouchSlopSquare = slop * slop;
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Returns what the listener returned for this event, or false when no listener method was
     * called.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        float y = ev.getY();
        boolean handled = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mCurrentDownEvent = MotionEvent.obtain(ev);
            mLastMotionX = x;
            mLastMotionY = y;
            mInTapRegion = true;
            mInLongPress = false;
            // The time is absolute uptime counted from the down, so a delay in delivering the down
            // does not push the show press later.
            mHandler.sendEmptyMessageAtTime(SHOW_PRESS,
                    ev.getDownTime() + ViewConfiguration.getTapTimeout());
            // The long press fires after the tap timeout and the long-press timeout, both counted
            // from the down.
            mHandler.sendEmptyMessageAtTime(LONG_PRESS, ev.getDownTime()
                    + ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
            handled = mListener.onDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            // A move with no down recorded yet, or after a long press, is dropped.
            if (mInLongPress || mCurrentDownEvent == null) {
                break;
            }
            float dx = mLastMotionX - x;
            float dy = mLastMotionY - y;
            if (mInTapRegion) {
                float fx = x - mCurrentDownEvent.getX();
                float fy = y - mCurrentDownEvent.getY();
                // With a slop of 8 (square 64), a move of (6, 5) from the down gives 61 and stays
                // a tap; (6, 6) gives 72 and leaves it.
                if (fx * fx + fy * fy > mTouchSlopSquare) {
                    mInTapRegion = false;
                    mHandler.removeMessages(SHOW_PRESS);
                    mHandler.removeMessages(LONG_PRESS);
                }
            }
            // The first report's distance is measured from the down point, since the last position
            // was set there.
            if (!mInTapRegion) {
                handled = mListener.onScroll(mCurrentDownEvent, ev, dx, dy);
                // Both callbacks are called on every move; either returning true marks the event
                // handled.
                handled |= mListener.onDrag(mCurrentDownEvent, ev, dx, dy, x, y);
                mLastMotionX = x;
                mLastMotionY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Cleared first, so a lift before the timeouts never gets a show press or long press
            // afterwards.
            mHandler.removeMessages(SHOW_PRESS);
            mHandler.removeMessages(LONG_PRESS);
            if (mCurrentDownEvent == null) {
                break;
            }
            if (mInLongPress) {
                mInLongPress = false;
            } else if (mInTapRegion) {
                handled = mListener.onSingleTapUp(ev);
            } else {
                // Units of 1000 give pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                float vx = mVelocityTracker.getXVelocity();
                float vy = mVelocityTracker.getYVelocity();
                // One axis above the minimum is enough: with a minimum of 50, vx 30 and vy -80
                // make a fling.
                if (Math.abs(vx) > mMinimumFlingVelocity || Math.abs(vy) > mMinimumFlingVelocity) {
                    handled = mListener.onFling(mCurrentDownEvent, ev, vx, vy, x, y);
                }
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        // A cancel reports nothing; it only drops the pending messages, the long-press state and
        // the tracker.
        case MotionEvent.ACTION_CANCEL:
            mHandler.removeMessages(SHOW_PRESS);
            mHandler.removeMessages(LONG_PRESS);
            mInLongPress = false;
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        }
        return handled;
    }
}
