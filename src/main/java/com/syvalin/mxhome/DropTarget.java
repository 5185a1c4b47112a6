package com.syvalin.mxhome;

/**
 * Interface defining an object that can receive a drag.
 */
public interface DropTarget {

    /**
     * Handle an object being dropped on the DropTarget
     * @param source DragSource where the drag started
     * @param x X coordinate of the drop location
     * @param y Y coordinate of the drop location
     * @param xOffset Horizontal offset with the object being dragged where the original touch happened
     * @param yOffset Vertical offset with the object being dragged where the original touch happened
     * @param dragInfo Data associated with the object being dragged
     * 
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Called once when a drag first moves over this target.
     */
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Called repeatedly while a drag stays over this target.
     */
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Called when a drag leaves this target without dropping.
     */
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Returning false refuses the drop; the offsets are where the touch sits inside the dragged
     * object.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
}
