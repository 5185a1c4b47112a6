package com.syvalin.mxhome;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An open folder of applications that the user made.
 */
public class UserFolder extends Folder {
    /**
     * Built from a layout; all behaviour comes from Folder.
     */
    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
