/*
 * Builds the page indicator settings page and adds the currently loaded icon pack to the indicator
 * style choices. It reads the stored icon pack value, written as package@type, and scans the
 * activities that answer the icon pack pick action for the matching one. When that pack comes from
 * another package, its label is appended as an extra style with the value "4". Iconpack here has
 * the same fields and constructor as the holder on the icon pack settings page.
 */
package com.syvalin.mxhome.setting.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.IndicatorPreviewPreference;
import com.syvalin.mxhome.setting.MxPreferenceActivity;
import com.syvalin.mxhome.setting.MxSettingValue;

import java.util.ArrayList;
import java.util.List;

public class MxSettingsSettingIndicator extends MxPreferenceActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIsConvertDefaultValue = true;
		addPreferencesFromResource(R.xml.mxhome_preference_setting_indicator);
		mIsConvertDefaultValue = false;
		
		MxSettingValue prefIconpacks = new MxSettingValue(this, this.getString(R.string.key_mx_list_iconpacks), 3, MxSettingValue.MXHOME_PREFERENCE);
		prefIconpacks.updateValue();
		
		String loadedIconpack = prefIconpacks.getStringValue();
		
	    // Keeps the text before the first '@'; the stored value must contain '@', otherwise
	    // indexOf returns -1 and substring throws.
	    String loadedIconpack_Package = loadedIconpack.substring(0, loadedIconpack.indexOf('@'));
		
		PackageManager pm = this.getPackageManager();
		Intent mxiconpackintent = new Intent("com.syvalin.mxhome.action.ACTION_PICK_ICONPACK");
		mxiconpackintent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> mxlist = pm.queryIntentActivities(mxiconpackintent, 0);
		
		// Find the display name of the currently loaded icon pack
		String iconpackEntry = null;
		for (ResolveInfo inf : mxlist){
			// Type 0 is passed for every candidate, so only a stored value ending in "@0" can
			// match here.
			Iconpack iconinfo = new Iconpack(pm, inf, 0);
			
			String value = new StringBuilder(String.valueOf(iconinfo.mIconpackPackage)).append("@")
											.append(iconinfo.mIconpackType).toString();
			
			if (loadedIconpack.equals(value)) {
				iconpackEntry = iconinfo.mIconpackName.toString();
				break;
			}
		}
		
		IndicatorPreviewPreference indicatorStyle = (IndicatorPreviewPreference) findPreference(this.getString(R.string.key_mx_page_indicator_style));
		
		CharSequence[] ents = indicatorStyle.getEntries();
		CharSequence[] entvalues = indicatorStyle.getEntryValues();
		
		// Make the new array list(charSequence)
		ArrayList<CharSequence> revisedEntries = new ArrayList<CharSequence>();
		ArrayList<CharSequence> revisedValues = new ArrayList<CharSequence>();
		
		// Copies only the first four built-in styles, so the XML list must hold at least four; any
		// later built-in entries are dropped before the optional icon pack entry is added.
		for(int i = 0; i < 4; i++) {
			revisedEntries.add(ents[i]);
			revisedValues.add(entvalues[i]);
		}
		
		// Example: a stored "p@0", where p is another installed package found above, gives five
		// choices, the fifth labelled with p's name; the app's own pack or no match leaves four.
		if (!loadedIconpack_Package.equals(getPackageName())) {
			if (iconpackEntry != null) {
				revisedEntries.add(iconpackEntry);
				revisedValues.add("4"); // Set to 4 for custom icon
			}
		}
	
		// Set the new pref arrays
		indicatorStyle.setEntries(revisedEntries.toArray(new CharSequence[revisedEntries.size()]));
		indicatorStyle.setEntryValues(revisedValues.toArray(new CharSequence[revisedValues.size()]));
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
	}
	
	public class Iconpack {
		public String mIconpackPackage;
		public CharSequence mIconpackName;
		public int mIconpackType;
		public int mVersion;

		public Iconpack(PackageManager pm, ResolveInfo resolveinfo, int iconpacktype) {
			mIconpackPackage = resolveinfo.activityInfo.packageName;
			try {
				// A failed lookup prints the trace and leaves mVersion at 0; the name and type are
				// assigned in every case.
				mVersion = pm.getPackageInfo(mIconpackPackage, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			mIconpackName = resolveinfo.loadLabel(pm);
			mIconpackType = iconpacktype;
		}
	}

}
