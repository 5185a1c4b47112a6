/*
 * Plain holder for one icon filter entry: activity, package, drawable and small drawable names
 * plus a type flag, all set through setters or the two-argument constructor.
 */
package com.syvalin.mxhome.iconpack;

/**
 * icon filter entry of an iconpack
 */
public class IconFilterInfo {

	public static final int TYPE_DRAWABLE = 0;
	public static final int TYPE_SIS = 1;
	
	private CharSequence mPackageName;
	private CharSequence mActivityName;	
	private CharSequence mDrawableName;	
	private CharSequence mSmallDrawableName;	
	/**
	 * Until setType runs this is 0, the same value as TYPE_DRAWABLE; setType accepts any int.
	 */
	private int mType;
	
	public IconFilterInfo() {
		
	}
	
	/**
	 * Leaves package and small drawable names null and the type at 0.
	 */
	public IconFilterInfo(CharSequence activityname, CharSequence drawablename) {
		mActivityName = activityname;
		mDrawableName = drawablename;
	}

	public CharSequence getActivityName() {
		return mActivityName;
	}
	
	public CharSequence getDrawableName() {
		return mDrawableName;
	}
	
	
	public void setActivityName(CharSequence name) {
		mActivityName = name;
	}
	
	public void setPackageName(CharSequence name) {
		mPackageName = name;
	}
	
	public void setDrawableName(CharSequence name) {
		mDrawableName = name;
	}
	
	/**
	 * set icon type 
	 */
	public void setType(int type) {
		mType = type;
	}
	
	/**
	 * get icon type 
	 */
	public int getType() {
		return mType;
	}

	public CharSequence getSmallDrawableName() {
		return mSmallDrawableName;
	}

	public void setSmallDrawableName(CharSequence smallDrawableName) {
		this.mSmallDrawableName = smallDrawableName;
	}
}
