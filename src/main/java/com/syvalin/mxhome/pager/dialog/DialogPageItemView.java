/*
 * A single-line, black-text item view with a selector background and 10 pixels of padding on every
 * side. Its width is the shared icon size plus both side paddings, and its height wraps the
 * content.
 */
package com.syvalin.mxhome.pager.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.util.MxSharedData;

public class DialogPageItemView extends TextView {
	
	private static final int PADDING = 10;

	public DialogPageItemView(Context context) {
		super(context);
		initLayout();
	}
	
	private void initLayout() {
		int thumbnailWidth = MxSharedData.getIconSize();
    	// For example, an icon size of 48 gives a width of 68.
    	ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(thumbnailWidth+PADDING*2, ViewGroup.LayoutParams.WRAP_CONTENT);
    	setLayoutParams(param);
        
        setPadding(PADDING, PADDING, PADDING, PADDING);
        setBackgroundResource(R.drawable.shortcut_selector);
        
        setSingleLine();
        setTextColor(Color.BLACK);
	}
}
