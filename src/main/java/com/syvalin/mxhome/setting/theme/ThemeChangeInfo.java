/*
 * Holds one entry of a thumbnail list: the resolved activity, the list type, the decoded
 * screenshot, the drawable name it was looked up by and whether it is the built-in system entry.
 */
package com.syvalin.mxhome.setting.theme;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

public class ThemeChangeInfo {

	public static final int THEME = 0;
	public static final int ICONPACK = 1;	
	
	private ResolveInfo mInfo;
	private int mTag;
	private Bitmap mBitmap;
	private boolean mSystem;
	private String mResName;
	
	public ThemeChangeInfo(ResolveInfo info, int tag) {
		mInfo = info;
		mTag = tag;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public ResolveInfo getInfo() {
		return mInfo;
	}
	
	public int getTag() {
		return mTag;
	}
	public void setSystem(boolean system) {
		mSystem = system;
	}
	public boolean getSystem() {
		return mSystem;
	}
	
	/**
	 * Needs the bitmap set first, since toString is called on it.
	 */
	public String toString() {
		return mInfo.toString() + " " + mBitmap.toString();
	}

	public void setResName(String resName) {
		mResName = resName;
	}
	
	public String getResName() {
		return mResName;
	}
	
}
