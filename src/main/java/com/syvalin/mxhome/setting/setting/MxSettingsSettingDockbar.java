/*
 * Builds the dock bar settings page: it inflates the XML, sends a click on the background
 * preference to a separate DockbarBackGroundPreference activity, and enables the user-icon
 * direction and count options only when the icon list value is 3. checkPreference sets that state
 * once from stored data in onCreate, and onSharedPreferenceChanged updates it each time the icon
 * list key changes.
 */
package com.syvalin.mxhome.setting.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.DockbarBackGroundPreference;
import com.syvalin.mxhome.setting.MxPreferenceActivity;

public class MxSettingsSettingDockbar extends MxPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mIsConvertDefaultValue = true;
        addPreferencesFromResource(R.xml.mxhome_preference_setting_dockbar);
        mIsConvertDefaultValue = false;
        
        final Preference pref = findPreference(getString(R.string.key_mx_dockbar_background));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(MxSettingsSettingDockbar.this, DockbarBackGroundPreference.class);
				startActivity(intent);
				
				
				// Returning false reports the click as not consumed, so the preference's own click
				// handling still runs after the activity is started.
				return false;
			}
		});
        
        // Runs after inflation so that findPreference can return the direction and count entries
        // it enables or disables.
        checkPreference();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		boolean shouldRefresh = key.equals(getString(R.string.key_mx_list_icon)); //Icon Unit Pref
		
		try{
			if(shouldRefresh) {
				// An empty or non-numeric stored value throws NumberFormatException, which is
				// caught below, so both options keep their current state.
				int unityType = Integer.valueOf(sharedPreferences.getString(getString(R.string.key_mx_list_icon), ""));
				
				switch(unityType) {
				case 3:
					findPreference(getString(R.string.key_mx_list_usericon_direction)).setEnabled(true);
					findPreference(getString(R.string.key_mx_list_usericon_count)).setEnabled(true);
					break;
				default:
					findPreference(getString(R.string.key_mx_list_usericon_direction)).setEnabled(false);
					findPreference(getString(R.string.key_mx_list_usericon_count)).setEnabled(false);
					break;
				}
			}
		} catch(Exception ex) {
			
		}
	}

	private void checkPreference() {
		int itemType = 3;
		
		try{
			// A missing key reads as "3", and an unparseable value leaves the initial 3, so both
			// cases enable the options; a stored "1" disables them.
			itemType = Integer.valueOf(mSharedPreferences.getString(getString(R.string.key_mx_list_icon), "3"));
		} catch (Exception ex) { }
		
		switch(itemType) {
		case 3:
			findPreference(getString(R.string.key_mx_list_usericon_direction)).setEnabled(true);
			findPreference(getString(R.string.key_mx_list_usericon_count)).setEnabled(true);
			break;
		default:
			findPreference(getString(R.string.key_mx_list_usericon_direction)).setEnabled(false);
			findPreference(getString(R.string.key_mx_list_usericon_count)).setEnabled(false);
			break;
		}

	}

}
