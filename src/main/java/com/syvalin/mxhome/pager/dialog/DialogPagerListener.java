/*
 * A callback that receives the item view tapped in the dialog pager.
 */
package com.syvalin.mxhome.pager.dialog;

import android.view.View;

public interface DialogPagerListener {

	public void selectedItem(View v);
}
