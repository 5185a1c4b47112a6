/*
 * Model for a folder: its title, an opened flag, and a visible rectangle kept by reference.
 */
package com.syvalin.mxhome;

import android.graphics.Rect;

public class FolderInfo extends ItemInfo {
    public CharSequence title;

    boolean opened;

    private Rect mRect;

    public void setVisibleRect(Rect r) {
        mRect = r;
    }

    public Rect getVisibleRect() {
        return mRect;
    }
}
