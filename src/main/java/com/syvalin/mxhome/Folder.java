package com.syvalin.mxhome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An open folder shown on a desktop screen.
 */
public class Folder extends LinearLayout {
    /**
     * Adds nothing to LinearLayout apart from its own type.
     */
    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
