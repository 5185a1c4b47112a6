package com.syvalin.mxhome.desktop.notifier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A count badge: a red disc with the count in white, at the top right of the view it is drawn
 * on; nothing while the count is 0.
 */
public class Counter {
    private final float mDensity;
    private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode;
    private int mCount;

    public Counter(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mDiscPaint.setColor(Color.rgb(0xe5, 0x39, 0x35));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(11 * mDensity);
        mTextPaint.setFakeBoldText(true);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void draw(View view, Canvas canvas) {
        if (mCount <= 0) {
            return;
        }
        float radius = 9 * mDensity;
        float cx = view.getScrollX() + view.getWidth() - radius;
        float cy = view.getScrollY() + radius;
        canvas.drawCircle(cx, cy, radius, mDiscPaint);
        String text = mCount > 99 ? "99" : String.valueOf(mCount);
        canvas.drawText(text, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2,
                mTextPaint);
    }
}
