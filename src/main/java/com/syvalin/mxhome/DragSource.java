package com.syvalin.mxhome;

import android.view.View;

/**
 * Interface defining an object that can drag.
 */
public interface DragSource {
    /**
     * This tells the DragSource that drop has been completed.
     */
    void onDropCompleted(View target, boolean success);
}
