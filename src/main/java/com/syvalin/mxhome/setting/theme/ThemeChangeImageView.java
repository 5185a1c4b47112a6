/*
 * Image view that lets a tap count only if the finger stays within the system touch slop of where
 * it went down.
 */
package com.syvalin.mxhome.setting.theme;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class ThemeChangeImageView extends ImageView {
	private boolean mSelected;
	private int mTouchSlop;
	private float mDownPosX;
	private float mDownPosY;
	
	public ThemeChangeImageView(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
	}
	
	/**
	 * Releasing outside the slop turns ACTION_UP into ACTION_CANCEL before the base dispatch, so
	 * no click fires; e.g. with slop 16 and down at x 100, up at 115 clicks and up at 116 cancels.
	 * The bounds are strict, and the value returned is mSelected, not the base result.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();	
		float y = ev.getY();	

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mSelected = true;
			mDownPosX = x;
			mDownPosY = y;
			break;
		case MotionEvent.ACTION_UP:
			if ( ( x > (mDownPosX-mTouchSlop) && x < (mDownPosX+mTouchSlop) ) &&
					( y > (mDownPosY-mTouchSlop) && y < (mDownPosY+mTouchSlop) ) ) {
				mSelected = true;
			} else {
				// released outside the touch slop: turn the click into a cancel
				ev.setAction(MotionEvent.ACTION_CANCEL);
				mSelected = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if ( ( x > (mDownPosX-mTouchSlop) && x < (mDownPosX+mTouchSlop) ) &&
					( y > (mDownPosY-mTouchSlop) && y < (mDownPosY+mTouchSlop) ) ) {
				mSelected = true;
			} else {
				mSelected = false;
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			mSelected = false;
			break;
		}
		super.dispatchTouchEvent(ev);
		return mSelected;
	}
	
}
