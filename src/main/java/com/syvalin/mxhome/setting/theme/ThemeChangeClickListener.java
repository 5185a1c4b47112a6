/*
 * Receives thumbnail clicks together with the list type, THEME or ICONPACK.
 */
package com.syvalin.mxhome.setting.theme;

import android.view.View;

public interface ThemeChangeClickListener {
	public void setChangeClick(View v, int tag);
}
