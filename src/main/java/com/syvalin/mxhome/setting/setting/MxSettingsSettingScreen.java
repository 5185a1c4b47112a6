/*
 * Builds the screen-count settings page by filling the screen number list with the choices 1
 * through MAX_SCREEN_NUM, each number used as both label and value. The cap is 9, but becomes 5
 * when the device reports an extra-large screen layout or a pixel area of at least 800*768.
 */
package com.syvalin.mxhome.setting.setting;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.Display;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.MxPreferenceActivity;

import java.util.ArrayList;

public class MxSettingsSettingScreen extends MxPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Static and reassigned in onCreate, so once it has been lowered to 5 it stays 5 for every
	 * later instance in the same process.
	 */
	private static int MAX_SCREEN_NUM = 9;
	private static final int XLARGE_SIZE_MULTIPLE = 800*768;
	private static final int SCREENLAYOUT_SIZE_XLARGE = 0x00000004;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIsConvertDefaultValue = true;
		addPreferencesFromResource(R.xml.mxhome_preference_setting_screen);
		mIsConvertDefaultValue = false;
		
		ListPreference prefScreenNum = (ListPreference)findPreference(this.getString(R.string.key_mx_list_screennum));
		ArrayList<CharSequence> screenNumEntries = new ArrayList<CharSequence>();
		ArrayList<CharSequence> screenNumValues = new ArrayList<CharSequence>();
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		// Large screens are limited to fewer pages
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Example: 1280x800 gives 1,024,000 pixels, above 614,400, so the list offers 1 to 5;
		// 480x800 gives 384,000 and, on a layout that is not extra-large, keeps 1 to 9.
		if((screenSize == SCREENLAYOUT_SIZE_XLARGE) || ((width*height) >= XLARGE_SIZE_MULTIPLE))
			MAX_SCREEN_NUM = 5;
		
		for(int i = 1; i <= MAX_SCREEN_NUM; i++) {
			screenNumEntries.add(String.valueOf(i));
			screenNumValues.add(String.valueOf(i));
		}
		
		prefScreenNum.setEntries(screenNumEntries.toArray(new CharSequence[screenNumEntries.size()]));
		prefScreenNum.setEntryValues(screenNumValues.toArray(new CharSequence[screenNumValues.size()]));
		
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}
}
