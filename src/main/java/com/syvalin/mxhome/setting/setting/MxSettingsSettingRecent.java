/*
 * Shows a preference screen built from the recent-settings XML resource when the activity is
 * created.
 */
package com.syvalin.mxhome.setting.setting;

import android.os.Bundle;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.MxPreferenceActivity;

public class MxSettingsSettingRecent extends MxPreferenceActivity {
	
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Runs after super.onCreate, so the base activity's setup comes first.
		addPreferencesFromResource(R.xml.mxhome_preference_setting_recent);
	}
}
