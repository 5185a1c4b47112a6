/*
 * A FrameLayout whose three constructors each call an empty init() and whose dispatchDraw only
 * defers to FrameLayout, so it draws as a plain FrameLayout.
 */
package com.syvalin.mxhome.iconpack.previewer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syvalin.mxhome.util.TimeAnalysis;

public class MainLayer extends FrameLayout {
	TimeAnalysis mTa = new TimeAnalysis();
	
	public MainLayer(Context context) {
		super(context);		
		init();
	}
	
	public MainLayer(Context context, AttributeSet atty) {
		super(context, atty);
		init();
	}
	
	public MainLayer(Context context, AttributeSet atty, int defStyle) {
		super(context, atty, defStyle);
		init();
	}
	
	/**
	 * The shared hook that all three constructors run after the superclass constructor.
	 */
	void init() {

	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
}
