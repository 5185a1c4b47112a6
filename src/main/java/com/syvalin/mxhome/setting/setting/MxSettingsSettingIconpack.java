/*
 * Shows the icon pack settings page and finishes it once the icon pack key changes and the
 * MxSettingValue wrapper's check() passes. It also defines an Iconpack holder built from a
 * resolved activity and a sorter that puts the default pack ahead of the rest. iconlistSort stores
 * the given Context in mContext before sorting, and the comparator reads the default pack's name
 * through that context, so the comparator depends on that call coming first.
 */
package com.syvalin.mxhome.setting.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.setting.MxPreferenceActivity;
import com.syvalin.mxhome.setting.MxSettingValue;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MxSettingsSettingIconpack extends MxPreferenceActivity {
	
	MxSettingValue prefIconpacks;

	private static final Collator sCollator = Collator.getInstance();
	private boolean[] result;
	private String[] entries;
	private String [] values;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIsConvertDefaultValue = true;
		addPreferencesFromResource(R.xml.mxhome_preference_setting_iconpack);
		mIsConvertDefaultValue = false;

		prefIconpacks = new MxSettingValue(this, this.getString(R.string.key_mx_list_iconpacks), 3, MxSettingValue.MXHOME_PREFERENCE);
		// Loads the stored value into the wrapper in onCreate, before any change callback calls
		// check() on it.
		prefIconpacks.updateValue();
	}
	
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Finish Activity for Apply
		if (key.equals(getString(R.string.key_mx_list_iconpacks))) {
			// A null wrapper, meaning a callback that arrives before onCreate has created it, or a
			// failed check leaves the screen open.
			if (prefIconpacks == null || !prefIconpacks.check())
				return;
			finish();
		}
		
	}
	
	
	
	public class Iconpack {
		public String mIconpackPackage;
		public CharSequence mIconpackName;
		public int mIconpackType;
		public int mVersion;

		Iconpack(PackageManager pm, ResolveInfo resolveinfo, int iconpacktype) {
			mIconpackPackage = resolveinfo.activityInfo.packageName;
			try {
				// If the package cannot be found, the stack trace is printed and mVersion keeps
				// its default of 0, while the label and type are still set.
				mVersion = pm.getPackageInfo(mIconpackPackage, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			mIconpackName = resolveinfo.loadLabel(pm);
			mIconpackType = iconpacktype;
		}
	}

	public void iconlistSort(List<Iconpack> inputlist, Context context) {
		mContext = context;
		Collections.sort(inputlist, ICONLIST_COMPARATOR);
	}

	// The default icon pack is always sorted first, the rest by name
	final Comparator<Iconpack> ICONLIST_COMPARATOR = new Comparator<Iconpack>() {
		public int compare(Iconpack object1, Iconpack object2) {
			
			String defaultName = mContext.getString(R.string.mx_desc_defaulticonpack1);
			// The default goes before any other; two defaults are ordered by name.
			if (defaultName.equals(object1.mIconpackName) != defaultName.equals(object2.mIconpackName)) {
				// Example: when only object1 carries the default name, the two booleans differ and
				// -1 puts it first; two non-default packs fall through to locale-aware Collator
				// ordering.
				return defaultName.equals(object1.mIconpackName) ? -1 : 1;
			} else {
				return sCollator.compare(object1.mIconpackName, object2.mIconpackName);
			}
		}
	};

}
