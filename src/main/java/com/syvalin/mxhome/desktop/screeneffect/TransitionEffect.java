/*
 * Base for a page-transition effect: a type number plus a bit set saying whether the page
 * container is held in place during scrolling, whether the effect targets the container or its
 * children, and how the page is clipped. Subclasses supply applyEffect, which writes a transform
 * into a Matrix from the scroll state.
 */
package com.syvalin.mxhome.desktop.screeneffect;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

public abstract class TransitionEffect {
	private int mType;
	/**
	 * Bit layout: 0x01 is hold scroll, 0x30 is the target and 0x300 is the clip. Example:
	 * 0x01|0x10|0x100 = 0x111 gives target 0x10, clip 0x100 and hold scroll true.
	 */
	private int mFlags = 0;

    /* target flag */
    public final static int FLAG_MASK_TARGET = 0x30;

    public final static int FLAG_TARGET_CONTAINER = 0x10;

    public final static int FLAG_TARGET_CHILD     = 0x20;

    /* clip flag */
    public final static int FLAG_MASK_CLIP = 0x300;
    public final static int FLAG_CLIP_SCROLL     = 0x100; // clip to the scrolled area
    public final static int FLAG_CLIP_HALFLINE     = 0x200; // skip views more than half a page away

    /* special flag */
    public final static int FLAG_ENABLE_HOLDSCROLL = 0x01; /* holdscroll = fix container */
    
	TransitionEffect(int type, int flags) {
		mType = type;
		mFlags = flags;
	}

	int getType() {
        return mType;
    }
	
	public int getTarget() {
        return (mFlags & FLAG_MASK_TARGET);
    }
	
	public boolean isHoldscroll() {
        return (mFlags & FLAG_ENABLE_HOLDSCROLL) != 0;
    }
	
	public boolean isClipping() {
        return (mFlags & FLAG_MASK_CLIP) != 0;
	}
	
	public int getClip() {
        return (mFlags & FLAG_MASK_CLIP);
	}

	/**
	 * Receives a DIRECTION_ value and the camera shared by all effects; implementations that use
	 * the camera save and restore it.
	 */
	abstract void applyEffect(ViewGroup scrollparent, View scrolltarget, View target, Matrix matrix, int direction,
			Camera camera);
}
