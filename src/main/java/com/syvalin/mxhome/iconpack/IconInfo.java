package com.syvalin.mxhome.iconpack;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * icon info in iconpack
 * 
 */
public class IconInfo {
	
	public static final int TYPE_DRAWABLE = 0;
	public static final int TYPE_SIS = 1;
	
	private int mType;
	// icon name
	private CharSequence mName;
	private Drawable mIcon;
	
    /**
     * Create a new IconInfo object
     */
    public IconInfo(CharSequence drawablename) {
        mName = drawablename;
    }
    
    public IconInfo(CharSequence drawablename, Drawable drawable) {
    	mName = drawablename;
    	mIcon = drawable;
    }
    
    /**
     * Copies name and icon of the given IconInfo.
     * @param info
     */
    public IconInfo(IconInfo info) {
    	// The type is not copied, so the copy's type stays 0 (TYPE_DRAWABLE).
    	mName = info.mName;
    	mIcon = info.mIcon;
    }
    
    /**
     * set icon item type 
     */
    public void setType(int type) {
    	mType = type;
    }
    
    /**
     * get icon item type
     */
    public int getType() {
    	return mType;
    }
    
    public void setIcon(Drawable icon) {
    	mIcon = icon;
    }
    
    /**
     * @return Drawable 
     */
    public Drawable getIcon() {
    	return mIcon;
    }
  
    /**
     * set drawable name
     * @param name
     */
    public void setDrawableName(CharSequence name) {
    	mName = name;
    }
    
    /**
     * @return drawable resource name
     */
    public CharSequence getDrawableName() {
    	return mName;
    }
    
    public String toString() {
        // This throws NullPointerException if the name is null.
        return mName.toString();
    }
    
    /**
     * The loop body is empty, so this method has no effect.
     */
    public static void dumpApplicationInfoList(String tag, String label, ArrayList<IconInfo> list) {
        for (IconInfo info: list) {
        }
    }
}
