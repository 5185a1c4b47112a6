package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button of the quick menu's fan. Its animation leaves it drawn away from its laid-out place,
 * by the offset it is given, and its hit rect follows it there.
 */
public class NewQuickMenuButton extends TextView {
    private float mOffsetX;
    private float mOffsetY;
    private OnClickListener mClickListener;

    public NewQuickMenuButton(Context context) {
        super(context);
    }

    public NewQuickMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mClickListener = l;
    }

    public OnClickListener getClickListener() {
        return mClickListener;
    }

    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
        outRect.offset((int) mOffsetX, (int) mOffsetY);
    }
}
