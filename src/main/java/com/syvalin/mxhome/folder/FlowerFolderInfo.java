/*
 * Wraps an ApplicationInfo for the flower folder's adapter, keeping the wrapped object as given
 * and a boolean tag, false until setTag changes it.
 */
package com.syvalin.mxhome.folder;

import com.syvalin.mxhome.ApplicationInfo;

/**
 * custom ApplicationInfo for adapter used in Flower Folder
 */
public class FlowerFolderInfo extends ApplicationInfo {

	private ApplicationInfo mInfo;
	private boolean mTag = false;
	
	public FlowerFolderInfo(ApplicationInfo info) {
		mInfo = info;
	}
	
	public ApplicationInfo getAppInfo() {
		return mInfo;
	}
	
	public void setTag(boolean inValid) {
		mTag = inValid;
	}
	
	public boolean isTag() {
		return mTag;
	}

}
