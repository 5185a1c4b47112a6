/*
 * Decides, for each drawn view, whether a paged scroll container's page-transition effect applies,
 * and prepares the canvas and matrix for it. It keeps the chosen effect type, the scroll direction
 * and one Camera shared by every effect, and each call looks up the effect object from
 * TransitionEffectFactory by type. isApplyEffect gates both prepareEffect, which clips, skips or
 * shifts the canvas for the page container, and setTransitionEffect, which has the effect fill a
 * Matrix. No effect applies while the container rests exactly on a page boundary.
 */
package com.syvalin.mxhome.desktop.screeneffect;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import com.syvalin.mxhome.util.TimeAnalysis;

public class ScreenEffector {
    private static String LOG_TAG = "MXHome";	

	/** 
	 * ScreenEffector::DIRECTION_HORIZONTAL
	 * 좌우로 움직이는 화면 방향을 표시한다.
	 */
	public static final int DIRECTION_HORIZONTAL 	= 0x00;

	/** 
	 * ScreenEffector::DIRECTION_VERTICAL
	 * 상하로 움직이는 화면 방향을 표시한다.
	 */
	public static final int DIRECTION_VERTICAL 		= 0x01;
	
	/**
	 * Handed to every effect through applyEffect; the effects that use it save and restore it
	 * around each use.
	 */
	Camera 				mCamera;
	TimeAnalysis        mTa; 
	
	int                 mType;
	/**
	 * One of the DIRECTION_ values; it picks X or Y for scroll position, sizes and edges here and
	 * in every effect.
	 */
	int 			 	mDirection;
	
	public ScreenEffector(ViewGroup scrollparent) {
		mCamera 			= new Camera();
		mType 				= TransitionEffectFactory.TYPE_NOEFFECT;
		mDirection 			= DIRECTION_HORIZONTAL;

		mTa = new TimeAnalysis();
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setDirection(int direction) {
		mDirection = direction;
	}
	
	/**
	 * Example: width 480 and scrollX 720 give 720 % 480 = 240, so true; scrollX 960 gives 0, so
	 * false. The parent must already be measured, because a zero range makes the modulo throw
	 * ArithmeticException.
	 */
	public boolean isApplyEffect(ViewGroup scrollparent) {
		int scrollpos = 0;
		int range = 0;
		
		if (mDirection == DIRECTION_HORIZONTAL) {
			scrollpos = scrollparent.getScrollX();
		} else {
			scrollpos = scrollparent.getScrollY();
		}
		
		if (mDirection == DIRECTION_HORIZONTAL) {
			range = scrollparent.getMeasuredWidth();
		} else {
			range = scrollparent.getMeasuredHeight();
		}
		// The factory has no entry for TYPE_HORIZONTAL or TYPE_NOEFFECT, so rejecting both here
		// keeps callers away from the null it returns for them.
		if(mType == TransitionEffectFactory.TYPE_HORIZONTAL)
		    return false;
		
		if (mType == TransitionEffectFactory.TYPE_NOEFFECT) {
			return false;
		} else if (scrollpos % range == 0) {
			return false;
		} else {
			return true;
		}

	}
	/**
	 * Returns false when the page lies outside the canvas clip or, under half-line clipping, more
	 * than half a page from the scroll position. It returns true otherwise, including when no
	 * effect applies or the view is not the scroll target itself.
	 */
	public boolean prepareEffect(ViewGroup scrollparent, View scrolltarget, View target, Canvas canvas) {
	
		int scrollpos 			= 0;
		int range 				= 0;
		TransitionEffect effector = null;
		
		effector = TransitionEffectFactory.getTransitionEffect(mType);

		if (isApplyEffect(scrollparent) == true) {
			// Only the page container is clipped and shifted; child views pass through unchanged.
			if (scrolltarget == target) {
				int left 	= scrolltarget.getLeft();
				int top 	= scrolltarget.getTop();
				int right 	= scrolltarget.getRight();
				int bottom 	= scrolltarget.getBottom();

				if (mDirection == DIRECTION_HORIZONTAL) {
					range = right - left;
				} else {
					range = bottom - top;
				}
				if (mDirection == DIRECTION_HORIZONTAL) {
					scrollpos = scrollparent.getScrollX();
				} else {
					scrollpos = scrollparent.getScrollY();
				}
				// quickReject on the page bounds reports whether any of the page can show through
				// the current clip.
				boolean isreject = canvas.quickReject(left, top, right, bottom, Canvas.EdgeType.BW);
				if (isreject == true) {
					return false;
				}
                if (effector.isHoldscroll() == true) {
                    if (mDirection == DIRECTION_HORIZONTAL) {
                        if( effector.isClipping()) {
                            if ((effector.getClip() & TransitionEffect.FLAG_CLIP_SCROLL) != 0) {
                                // Keeps only the part of the page inside the viewport. Example:
                                // with range 480 and scrollpos 720, a page at left 480 is clipped
                                // to 720..960 and a page at left 960 to 960..1200.
                                canvas.clipRect(left < scrollpos ? scrollpos : left, top,
                                		left < scrollpos ? right   : scrollpos + range, bottom);
                            }
                            if ((effector.getClip() & TransitionEffect.FLAG_CLIP_HALFLINE) != 0) {
                                // Skips a page whose left edge lies more than half a page before
                                // or after the scroll position.
                                if (left < scrollpos - range / 2) {
                                    return false;
                                }
                                if (left > range / 2 + scrollpos) {
                                    return false;
                                }
                            }
                        }
                        if (scrollpos % range != 0) {
                            // Holds the page in the viewport. With left 480 and scrollpos 720, the
                            // canvas moves right by 240, so the page is drawn where the viewport
                            // starts.
                            canvas.translate(scrollpos - left, 0);
                        }
                    } else {
                        if( effector.isClipping()) {
                            if ((effector.getClip() & TransitionEffect.FLAG_CLIP_SCROLL) != 0) { // scroll된 영역        				
                                canvas.clipRect(left, top < scrollpos ? scrollpos : top, right,
                                		top < scrollpos ? bottom  : scrollpos + range);                               
                            }
                            if ((effector.getClip() & TransitionEffect.FLAG_CLIP_HALFLINE) != 0) {
                                if (top < scrollpos - range / 2) {
                                    // In this case, would be untouched view
                                    return false;
                                }
                                if (top > range / 2 + scrollpos) {
                                    return false;
                                }
                            }
                        }
                        if (scrollpos % range != 0) {
                            // Same shift as the horizontal branch, along Y.
                            canvas.translate(0, scrollpos - top);
                        }
                    }
				}
			}
		}
		return true;
	}

	/**
	 * Returns false and leaves matrix untouched when no effect applies; otherwise the effect
	 * writes its transform into matrix.
	 */
	public boolean setTransitionEffect(ViewGroup scrollparent, View scrolltarget, View target, Matrix matrix) {

		if (isApplyEffect(scrollparent) == false) {
			return false;
		}
		
		TransitionEffect effector = null;
		
		effector = TransitionEffectFactory.getTransitionEffect(mType);
		
		effector.applyEffect(scrollparent, scrolltarget, target, matrix, mDirection, mCamera);
        return true;
	}
	
	 /**
	  * Returns null when the type has no entry in the factory list.
	  */
	 public TransitionEffect getEffector() {
	        TransitionEffect effector = null;
			
			effector = TransitionEffectFactory.getTransitionEffect(mType);
			return effector;
	    }
	
}
