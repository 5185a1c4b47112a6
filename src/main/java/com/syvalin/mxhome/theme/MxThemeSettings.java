package com.syvalin.mxhome.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.MxPreferenceActivity;

/**
 * Preference screen for theme options, backed by the package-name-plus-".settings" file, which is
 * the same file the default-setting broadcast seeds. It registers itself as a change listener in
 * onCreate and unregisters in onDestroy, and its change callback does nothing.
 */
public class MxThemeSettings extends MxPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private static final int TYPE_BOOLEAN = 1;
	private static final int TYPE_INT = 2;
	private static final int TYPE_STRING = 3;	

	private static String LOG_TAG = "MXHome";
	
	public static String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";
	public static String MXHOME_THEME_PREFERENCE;	
	
	public static String ACTION_THEMESETTING_FOR_MXHOMET = "com.syvalin.mxhome.action.themesetting";
	
	SharedPreferences mSharedPreferences;
	Context mLauncherContext;
	SharedPreferences mLauncherPreference;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// The name must be set before getSharedPreferences and addPreferencesFromResource, so that
		// the screen reads and writes this file rather than the default one.
		MXHOME_THEME_PREFERENCE = this.getPackageName()+".settings";
		
		getPreferenceManager().setSharedPreferencesName(MXHOME_THEME_PREFERENCE);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
				
		mSharedPreferences = getPreferenceManager().getSharedPreferences();
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		addPreferencesFromResource(R.xml.theme_preference);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {
	}
	
	private int getPreferenceKeyIndex(String key){
		// Returns 1 to 7 for a key matching key_theme_start + i, assuming consecutive ids, and 0
		// when nothing matches, including for the key_theme_start string itself.
		for(int i=1;i<8;i++ ){
			if(key.equals(getString(R.string.key_theme_start+i))){
				return i;
			}
		}		
		return 0;
	}
	
	private int getPreferenceType(Resources resources, int resid){
		if(resources.getString(resid).equals("boolean")){
			return TYPE_BOOLEAN;
		}else if(resources.getString(resid).equals("int")){
			return TYPE_INT;
		}else if(resources.getString(resid).equals("String")){
			return TYPE_STRING;
		}else{
			// Unrecognized type strings are treated as boolean, just like the receiver's mapping.
			return TYPE_BOOLEAN;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so that the preferences object stops holding a
		// reference to this activity.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	};
}
