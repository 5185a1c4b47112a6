/*
 * A TextView for desktop shortcuts whose one addition, callonMeasure, lets other code run its
 * protected onMeasure directly with given measure specs.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A desktop shortcut: the icon above its title.
 */
public class BubbleTextView extends TextView {
    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void callonMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
