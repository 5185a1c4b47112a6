/*
 * Shows the main launcher settings page from its XML resource and closes it when the icon pack key
 * changes after inflation. It also offers a static reader for the wallpaper-scrolling flag that
 * needs only a Context, not this activity. Its own mIsConvertDefaultValue flag is true only while
 * addPreferencesFromResource runs, so changes reported during inflation are ignored.
 */
package com.syvalin.mxhome.setting.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.view.KeyEvent;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.MxPreferenceActivity;

public class MxSettingsSetting extends MxPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	Preference indicatorStylePref;
	private boolean mIsConvertDefaultValue;
	
	/**
	 * Opens the shared MXHOME_PREFERENCE file in private mode, so any Context in the app can read
	 * the flag without this screen being open.
	 */
	public static boolean getWallpaperScrolling(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences(MxPreferenceActivity.MXHOME_PREFERENCE, Context.MODE_PRIVATE);
		boolean wallScroll = sharedPre.getBoolean("wallpaper_scrolling", true); //Default value is true.
        return wallScroll;
	}
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        mIsConvertDefaultValue = true;
        addPreferencesFromResource(R.xml.mxhome_preference_setting);
        mIsConvertDefaultValue = false;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Without this guard, a change reported while addPreferencesFromResource runs inside
		// onCreate would finish the screen before it is shown.
		if (!mIsConvertDefaultValue) {
			if (key.equals(getString(R.string.key_mx_list_iconpacks))) {
				finish();
			}
		}
		
	
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			default :
				break;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	

	
}
