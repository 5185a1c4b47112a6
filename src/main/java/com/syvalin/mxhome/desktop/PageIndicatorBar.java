/*
 * Draws a scroll-bar thumb over a background drawable, moved horizontally by a percentage. The
 * thumb's size comes from its drawable's intrinsic size, and its top comes from the background's
 * padding. The owner sets the bar width before sending positions.
 */
package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syvalin.mxhome.util.MxResources;

public class PageIndicatorBar extends FrameLayout {
	
	private int mBarWidth = 0;
	private int mBarHeight = 0;
	private int mBarBGWidth = 0;
	private Drawable mBackDraw;
	private int mPosition;
	/**
	 * Padding of the current background; only its top is read when drawing the thumb.
	 */
	private Rect mRect = new Rect();
	

	public PageIndicatorBar(Context context) {
		super(context);
	}
	
	public PageIndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PageIndicatorBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollbarIamge(int id){
	    MxResources resources = new MxResources(mContext.getResources());
		mBackDraw = resources.getDrawable(id);
		mBarWidth = mBackDraw.getIntrinsicWidth();
		mBarHeight = mBackDraw.getIntrinsicHeight();
	}
	
	public void setScrollbarDrawable(Drawable drawable){
		mBackDraw = drawable;
		mBarWidth = mBackDraw.getIntrinsicWidth();
		mBarHeight = mBackDraw.getIntrinsicHeight();
	}
	
	public void setScrollbarBGImage(int id){
		this.setBackgroundResource(id);
		getBackground().getPadding(mRect);
	}

	public void setScrollbarBGDrawable(Drawable drawable){
		this.setBackgroundDrawable(drawable);
		getBackground().getPadding(mRect);
	}
	
	public void setScrollbarWidth(int scrollbarWidth){
		mBarBGWidth = scrollbarWidth;
	}
	
	/**
	 * Turns a 0–100 value into a pixel offset across the travel left after the thumb's own width.
	 * Example: bar 360, thumb 60, value 50 gives 300/100*50 = 150. Negative results become 0.
	 */
	public void setScrollBarPosition(int val) {

		float width = (mBarBGWidth-mBarWidth);
		float figure = 100.0f;
		float per = ((width)/figure)*val;
		int position = (int)per;
		position = (0 > position) ? 0 : position;
		mPosition = position;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mBackDraw != null) {
			// The top comes from the background's padding, and the thumb is its height below it.
			mBackDraw.setBounds(mPosition, mRect.top, mPosition+mBarWidth, mRect.top+mBarHeight);
			mBackDraw.draw(canvas);
		}
	}

}
