/*
 * Shows the all-programs settings page from its XML resource, with the inherited
 * mIsConvertDefaultValue flag set only while inflation runs; its change listener is empty, so no
 * preference change alters this page.
 */
package com.syvalin.mxhome.setting.setting;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.MxPreferenceActivity;

public class MxSettingsSettingAllprograms extends MxPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mIsConvertDefaultValue = true;
        addPreferencesFromResource(R.xml.mxhome_preference_setting_allprograms);
        mIsConvertDefaultValue = false;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
	}

}
