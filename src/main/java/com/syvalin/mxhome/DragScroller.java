package com.syvalin.mxhome;

/**
 * Interface defining an object that can scroll while dragging.
 */
public interface DragScroller {

    /**
     * Called while a drag is held near an edge to scroll the content.
     */
    void scrollRight();

    void scrollLeft();
}
