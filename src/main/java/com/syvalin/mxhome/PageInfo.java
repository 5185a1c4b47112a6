package com.syvalin.mxhome;

import android.view.ContextMenu;
import android.view.View;

/**
 * Context menu info for a cell on a page.
 */
public class PageInfo implements ContextMenu.ContextMenuInfo {
    public View cell;
    public int cellX;
    public int cellY;

    public int spanX;
    public int spanY;

    public int screen;
    
    /**
     * Set by whoever fills this object to tell whether the cell data is usable.
     */
    public boolean valid;
}
