/*
 * Declares one callback, onTrigger, which passes listeners a float rectangle.
 */
package com.syvalin.mxhome.desktop;

import android.graphics.RectF;

public interface OnSizeChangedListener {
	void onTrigger(RectF rF);
}
