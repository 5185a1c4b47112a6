/*
 * Mutable data holder with public fields for one icon pack: default action filters, a filter map
 * keyed by string, indicator, icon back and front, folder, font color, scale, offset, wallpaper
 * and dockbar settings.
 */
package com.syvalin.mxhome.iconpack;

import java.util.HashMap;
import java.util.List;

/**
 * IconpackInfo, all data about this iconpack
 * 
 *
 */
public class IconpackInfo {

	public int mIconpackType;
	
	/*
	 * default icon items
	 */
	public IconFilterInfo mActionNoaction;
	public IconFilterInfo mActionAllapp;
	public CharSequence mWallpaperImage;
	public boolean mWallpaperScroll;
	/**
	 * Null until assigned, so lookups must check it first.
	 */
	public HashMap<String, IconFilterInfo> mIconMap;
	
	public List<CharSequence> mIndicators;
	
	public float mScaleFactor;
	public float mXpos;
	public float mYpos;
	
	/*
	 * Font colors
	 */
	public int mFontColor;
	public int mFontBackColor;
	
	public List<CharSequence> mIconBacks;
	
	public CharSequence mIconFront;
	
	public CharSequence mFolderBack;
	
	public CharSequence mFolderOpen;
	
	public CharSequence mFolderClose;
	
	/**
	 * Explicit defaults: no default indicator, zero size, page-type indicator and no dockbar with
	 * fill 1.
	 */
	public CharSequence mIndicatorDefault = null;
	public int  mIndicatorWidth = 0;
	public int  mIndicatorHeight = 0;
	public boolean mIndicator_isPageType = true;

    public boolean  isdockbar =  false;
    public CharSequence dockbarbackground = null;
    public int dockbarbackgroundfill = 1;
}
