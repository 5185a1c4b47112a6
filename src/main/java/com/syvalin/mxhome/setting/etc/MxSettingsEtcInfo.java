/*
 * An information screen with three entries: notices, more information, and a check for updates.
 * The activity is the click listener for all three and dispatches on the clicked key. onCreate
 * posts an update check to the shared MxHandlerThread handler, and its result both sets the update
 * badge and decides what a later click on check-update does. Every branch opens an external view
 * or shows a toast, and each click returns false.
 */
package com.syvalin.mxhome.setting.etc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.setting.BadgePreference;
import com.syvalin.mxhome.setting.MxPreferenceActivity;
import com.syvalin.mxhome.util.MxHandlerThread;
import com.syvalin.mxhome.util.MxSharedData;
import com.syvalin.mxhome.webview.MxWebView;

import java.util.Locale;

public class MxSettingsEtcInfo extends MxPreferenceActivity implements Preference.OnPreferenceClickListener {
	private String versionName;
	/**
	 * Stays false until the posted check has run, so a click that comes before then shows the
	 * "latest version" toast.
	 */
	private boolean checkUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.mxhome_preference_etc_info);
        
        Preference prefNotice = findPreference(getString(R.string.key_mx_notice));
        prefNotice.setOnPreferenceClickListener(this);
        
        Preference prefMoreInfo = findPreference(getString(R.string.key_mx_moreinfo));
        prefMoreInfo.setOnPreferenceClickListener(this);
        
        Preference prefCheckUpdate = findPreference(getString(R.string.key_mx_checkupdate));
        prefCheckUpdate.setOnPreferenceClickListener(this);
        
        try {
		versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
	} catch (Exception e) {
		sLog.e(LOG_TAG, "version name exception");
	}
        // The badge goes on the same entry that handles the update click.
        final BadgePreference version = (BadgePreference) findPreference(getString(R.string.key_mx_checkupdate));
        Runnable r = new Runnable() {
	        public void run() {
		        checkUpdate = MxSharedData.checkedUpdate(mContext);
		        version.setNewBadge(checkUpdate);
	        }
	};
	MxHandlerThread.getHandler().post(r);
	}
	
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if( key.equals(getString(R.string.key_mx_notice))) {
			PackageManager pm = getPackageManager();
			try {
				Resources resources = this.getResources();
				// Looks up the mid string by name at runtime. If it is absent, getIdentifier
				// returns 0, getString then throws, and the catch below only prints the error.
				int r = resources.getIdentifier("key_theme_mid", "string", getPackageName());
				Intent intent = new Intent(getApplicationContext(), MxWebView.class);
				// The notice page address carries this app's version name as its "ver" parameter.
				intent.putExtra("URL", "http://portal.example/mx/notice/NoticeList.do?ver="+pm.getPackageInfo(getPackageName(), 0).versionName);
				intent.putExtra("MID", "mid=" + resources.getString(r));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(key.equals(getString(R.string.key_mx_moreinfo))){
			// Compares language display names, both rendered in the current default locale, so any
			// Korean locale selects the first page, whatever its region.
			if(Locale.getDefault().getDisplayLanguage().equals(Locale.KOREAN.getDisplayLanguage())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.blog.naver.com/example01"));
				startActivity(intent);
			}else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/pages/ExamplePage/000000000000000"));
				startActivity(intent);
			}
		}else if(key.equals(getString(R.string.key_mx_checkupdate))) {
			// With an update found, the web view opens with the update mid. Otherwise only the
			// version-release toast is shown.
			if(checkUpdate) {
				try
				{
					Intent intent = new Intent(getApplicationContext(), MxWebView.class);
					intent.putExtra("URL", "http://portal.example/mx/app/Info.do?cmd=getUrl");
					intent.putExtra("MID", "mid=" + getResources().getString(R.string.key_theme_update_mid));
					startActivity(intent);
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}else {
				Toast.makeText(mContext, R.string.mx_version_release, Toast.LENGTH_SHORT).show();
			}
		}
		// Returns false for every key, including those not handled above.
		return false;
	}
}
