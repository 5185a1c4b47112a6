/*
 * A ViewPager that adds only the constructor used for inflating from XML.
 */
package com.syvalin.mxhome.pager.dialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DialogPager extends ViewPager {

	public DialogPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
