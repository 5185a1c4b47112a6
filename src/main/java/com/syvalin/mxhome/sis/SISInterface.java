/*
 * Receives decoded frames with their delays, and a signal to start playback.
 */
package com.syvalin.mxhome.sis;

import com.syvalin.mxhome.FastBitmapDrawable;

public interface SISInterface {
    public void loadComplete(FastBitmapDrawable[] bitmap, int[] delay);
    public void startFrame();
}
