/*
 * Holds process-wide values in static fields: the icon size, an update flag, an activity reference
 * and the status bar height. checkedUpdate fetches a version number from a remote service and
 * compares it with the installed versionCode. getStatusBarHeight measures the window of the
 * activity given to setActivity and caches the result.
 */
package com.syvalin.mxhome.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.view.Window;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.weather.model.HttpConnectHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MxSharedData {

	private static int	INT_DEFAULT	= -1;

	/**
	 * Stays at -1 until setIconSize is called.
	 */
	private static int	mIconSize	= INT_DEFAULT;

	public static void setIconSize(int iconSize) {
		mIconSize = iconSize;
	}

	public static int getIconSize() {
		return mIconSize;
	}
	
	// App update check
	private static boolean mUpdate = false;
	private static final String UPDATE_URL = "http://update.example/app/Info.do?cmd=getUrl";
	
	public static boolean checkedUpdate(Context context) {
		boolean bCheck = true;

		// Only a positive result is cached, so after each false result the next call queries the
		// network again, on the calling thread.
		if (mUpdate) {
			return mUpdate;
		}

		HttpConnectHelper connectHelper = new HttpConnectHelper();

		int checked_update = -1;
		int current_version = -1;

		try {
			
			String id = context.getString(R.string.key_theme_update_check_mid);
			Document dom = connectHelper.getDocumentFromURL(UPDATE_URL + "&mid=" + id);
			
			if (dom != null) {
				Element docEle = dom.getDocumentElement();
				docEle.normalize();
	
				NodeList nl = docEle.getElementsByTagName("body");	
				// Takes the text of the first body element as the newest version; a missing
				// element or non-numeric text lands in the catch and leaves -1.
				String newestVersion = nl.item(0).getFirstChild().getNodeValue();			
				checked_update = Integer.parseInt(newestVersion);			
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if(checked_update != -1) {
			try {			
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				current_version = info.versionCode;	
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}

		// True only when the remote version is higher, such as 12 against an installed 11; equal,
		// lower or unknown versions give false.
		if(checked_update != -1 && current_version != -1) {
			if(checked_update > current_version) {
				mUpdate = true;
			} else {
				bCheck = false;
			}
		} else {
			bCheck = false;
		}

		return bCheck;
	}
	
	private static Activity mActivity;
	public static void setActivity(Activity act) {
		mActivity = act;
	}
	
	private static int mStatusBarHeight = 0;
	private static int DEFAULT_STATUSBAR = 25;
	
	public static int getStatusBarHeight(Context context) {
		// Zero means not yet measured, so a measured top of 0 is recomputed on the next call.
		if (mStatusBarHeight != 0) {
			return mStatusBarHeight;
		}
		
		try {
			if (mActivity == null) throw new Exception();
	        
	        Rect rect = new Rect(); 
	        Window window = mActivity.getWindow();
	        window.getDecorView().getWindowVisibleDisplayFrame(rect);  
	        
	        mStatusBarHeight = rect.top;
		} catch (Exception e) {
			// Without an activity, or on any failure, 25 dip converted by Utilities.diptopx is
			// used and cached.
			mStatusBarHeight = Utilities.diptopx(DEFAULT_STATUSBAR, context);
		}
        
		return mStatusBarHeight;
	}
	
}
