package com.syvalin.mxhome;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A decelerating scroller that starts at the finger's speed: with a moving velocity set (pixels
 * per 100 ms), a scroll takes no longer than that speed needs to cover it while slowing down.
 */
public class MxScroller extends Scroller {
    private float mVelocity;

    public MxScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    public void setMovingVelocity(float velocity) {
        mVelocity = Math.abs(velocity);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // A zero velocity leaves the duration as given and avoids dividing by zero.
        if (mVelocity > 0) {
            // An ease-out scroll starts at twice its mean speed.
            int distance = Math.max(Math.abs(dx), Math.abs(dy));
            // For example, 480 px at 1200 px per 100 ms gives 80 ms; a longer duration passed in
            // is cut to that.
            duration = Math.min(duration, (int) (2 * distance * 100 / mVelocity));
        }
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
