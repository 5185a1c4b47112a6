package com.syvalin.mxhome;

import android.view.View;

/**
 * Interface defining an object that controls dragging.
 */
public interface DragController {
    /**
     * Indicates the drag is a move.
     */
    int DRAG_ACTION_MOVE = 0;

    /**
     * Indicates the drag is a copy.
     */
    int DRAG_ACTION_COPY = 1;

    /**
     * Interface to receive notifications when a drag starts or stops
     */
    interface DragListener {
        /** A drag has begun */
        void onDragStart(View v, DragSource source, Object info, int dragAction);
        /** The drag has ended */
        void onDragEnd();
    }

    /**
     * Starts a drag.
     * 
     * @param v The view that is being dragged
     * @param source An object representing where the drag originated
     * @param info The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
     *        {@link #DRAG_ACTION_COPY}
     */
    void startDrag(View v, DragSource source, Object info, int dragAction);
    
    /**
     * Check if current dragging exists or not.
     * 
     * @return True if a drag is in progress
     */
    boolean isDrag();
    
    /**
     * Ends dragging.
     * 
     * @param x
     * 	      X coordinate of drop
     * @param y
     * 	      Y coordinate of drop
     */    
    void endDrag(float x, float y);
}
