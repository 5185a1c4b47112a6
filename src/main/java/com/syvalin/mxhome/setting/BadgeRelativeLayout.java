/*
 * RelativeLayout that paints a badge drawable at its top-right corner, over its children, while
 * the flag is set. setNewBadge stores the flag and requests a redraw.
 */
package com.syvalin.mxhome.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.syvalin.mxhome.R;

public class BadgeRelativeLayout extends RelativeLayout {
    private static final int PADDING = 5;

    private Context mContext;
    private Drawable mBackground;
    private boolean mBadge;

    public BadgeRelativeLayout(Context context) {
        // The shorter constructors delegate down to the three-argument one, so init runs exactly
        // once.
        this(context, null);
    }

    public BadgeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        Resources resources = mContext.getResources();
        mBackground = resources.getDrawable(R.drawable.update_new_badge);
        // Bounds start at the origin, so the translation in dispatchDraw alone places the badge.
        mBackground.setBounds(0, 0, mBackground.getMinimumWidth(), mBackground.getMinimumHeight());
    }

    public void setNewBadge(boolean badge) {
        mBadge = badge;
        postInvalidate();
    }

    protected void dispatchDraw(Canvas canvas) {
        // Drawing the children first keeps the badge on top of them.
        super.dispatchDraw(canvas);

        Drawable background = mBackground;
        if (mBadge && background != null) {
            canvas.save();
            // A 300-wide layout with a 20-wide drawable puts the badge at (275, 5). save/restore
            // keeps this shift from reaching later drawing.
            canvas.translate(getWidth() - mBackground.getIntrinsicWidth() - PADDING, PADDING);
            background.draw(canvas);
            canvas.restore();
        }
    }
}
