/*
 * Image view for a flower folder item that remembers its last laid-out bounds. Once armed by
 * setDrag(true), it slides from the old bounds to the new ones on the next changed layout. It also
 * stores a position index and an angle for its owner. When a back drawable is set, it composites
 * its image over that drawable.
 */
package com.syvalin.mxhome.folder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.syvalin.mxhome.Utilities;

public class FlowerChild extends ImageView {

	/**
	 * All four edges of mRect hold this value until the first changed layout, marking the bounds
	 * as not yet known.
	 */
	public static final int INVALID = -1;

	// animation duration 
	public static final int TRANS_ORIGINAL_DURATION = 100;
	
	// current position index
	private int mPosition;
	
	// angle
	private double mAngle;
	
	// drag for animation trigger
	private boolean mDrag;
	
	private Drawable mBackDraw;
	
	private Rect mRect = null;
	
	

	public FlowerChild(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public FlowerChild(Context context) {
		this(context, null);
	}

	public FlowerChild(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init(Context context) {
		mRect = new Rect(INVALID, INVALID, INVALID, INVALID);
	}

	/**
	 * position animation,
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	private void posAni(int left, int top, int right, int bottom) {
		if (mRect.left != left || mRect.top != top 
				|| mRect.right != right || mRect.bottom != bottom) {
			if (mDrag) {
			// Starts at the old offset and ends at zero, so the view appears to glide from its
			// previous place; e.g. old left 100 and new left 40 start at dx 60. Clearing mDrag
			// limits this to one slide per setDrag(true).
			TranslateAnimation aniTrans = new TranslateAnimation(mRect.left - left, 0, mRect.top - top, 0);
			aniTrans.setDuration(TRANS_ORIGINAL_DURATION);
			startAnimation(aniTrans);
			mDrag = false;
			}
			// Bounds are recorded even without a drag, so the next animation measures from the
			// latest layout.
			mRect.set(left, top, right, bottom);
		}
	}

	public void setAngle(double angle) {
		mAngle = angle;
	}
	
	public double getAngle() {
		return mAngle;
	}

	public void setPosition(int pos) {
		this.mPosition = pos;
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	public void setBackDrawable(Drawable draw) {
		mBackDraw = draw;
	}
	
	public void setDrag(boolean drag) {
		mDrag = drag;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			if (mRect.left == INVALID && mRect.top == INVALID 
					&& mRect.right == INVALID && mRect.bottom == INVALID) {
				mRect.set(l, t, r, b);
			} else {
				posAni(l, t, r, b);
			}
		}
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void setImageDrawable(Drawable d) {
		if (mBackDraw != null) {
			super.setImageDrawable(Utilities.createFlowerDrawableThumbnail(d, 
					mBackDraw, mContext));
		} else {
			super.setImageDrawable(d);
		}
	}
	
}
