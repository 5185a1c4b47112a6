/*
 * Pager that claims a touch gesture only once it moves 10 pixels or more from the down point, so
 * taps and small jitters reach the item views.
 */
package com.syvalin.mxhome.allprograms;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AllprogramsViewPager extends ViewPager {
    private float mDownPosX;
    private float mDownPosY;

    private boolean mFling;

    private static final int TOUCH_SLOPE = 10;

    public AllprogramsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mFling = false;
            mDownPosX = x;
            mDownPosY = y;
            break;

        case MotionEvent.ACTION_MOVE:
            // Strict bounds: after a down at (100,100), a move to (105,108) stays inside and is
            // not intercepted, while (110,100) is outside.
            if ((x > mDownPosX - TOUCH_SLOPE && x < mDownPosX + TOUCH_SLOPE)
                    && (y > mDownPosY - TOUCH_SLOPE && y < mDownPosY
                            + TOUCH_SLOPE)) {
                break;
            }
            mFling = true;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
            mFling = false;
            break;
        }
        // super still sees every event so it can track drags, but its result is replaced by
        // mFling.
        super.onInterceptTouchEvent(ev);

        return mFling;
    }
}
