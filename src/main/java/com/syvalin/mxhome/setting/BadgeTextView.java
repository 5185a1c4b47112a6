/*
 * TextView that paints the same corner badge as BadgeRelativeLayout over its own text and
 * background while the flag is set. setNewBadge stores the flag and schedules a redraw through
 * postInvalidate, which may be called off the UI thread.
 */
package com.syvalin.mxhome.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvalin.mxhome.R;

public class BadgeTextView extends TextView {
    private static final int PADDING = 5;

    private Context mContext;
    private Drawable mBackground;
    private boolean mBadge;

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        Resources resources = mContext.getResources();
        mBackground = resources.getDrawable(R.drawable.update_new_badge);
        mBackground.setBounds(0, 0, mBackground.getMinimumWidth(), mBackground.getMinimumHeight());
    }

    public void setNewBadge(boolean badge) {
        mBadge = badge;
        postInvalidate();
    }

    public void draw(Canvas canvas) {
        // Overriding draw rather than onDraw paints the badge after the whole view, including
        // background and text.
        super.draw(canvas);

        Drawable background = mBackground;
        if (mBadge && background != null) {
            canvas.save();
            // For a 200-wide view and a 24-wide badge, x = 200 - 24 - 5 = 171; restore undoes the
            // shift.
            canvas.translate(getWidth() - mBackground.getIntrinsicWidth() - PADDING, PADDING);
            background.draw(canvas);
            canvas.restore();
        }
    }
}
