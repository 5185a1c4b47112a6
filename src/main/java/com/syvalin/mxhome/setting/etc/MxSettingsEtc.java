/*
 * A preference screen for miscellaneous launcher settings: the version entry with an update badge,
 * the restart and reset-to-default choices, a rating page, a feedback mail, sharing, and extra
 * options on debuggable builds. onCreate loads the XML screens and attaches the click listeners
 * held in fields. onSharedPreferenceChanged carries out the restart and reset once their keys
 * become true. The reset path rewrites theme defaults, clears the main store and ends the process,
 * and onCreateDialog supplies the restart prompt that several options raise.
 */
package com.syvalin.mxhome.setting.etc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.setting.BadgePreference;
import com.syvalin.mxhome.setting.MxPreferenceActivity;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;
import com.syvalin.mxhome.setting.MxYesNoPreference;
import com.syvalin.mxhome.util.MxHandlerThread;
import com.syvalin.mxhome.util.MxPreference;
import com.syvalin.mxhome.util.MxSharedData;
import com.syvalin.mxhome.webview.MxWebView;

public class MxSettingsEtc extends MxPreferenceActivity
{

	private static String LOG_TAG = "MXHome";

	public static String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";

	/**
	 * Set only during a reset, to the name of the current theme's "<package>.settings" store.
	 */
	public static String MXHOME_THEME_PREFERENCE;

	public static String INIT = "init";

	/**
	 * True only while onCreate adds preferences from XML, so onSharedPreferenceChanged ignores any
	 * writes made during loading.
	 */
	private boolean mIsConvertDefaultValue;

	private CharSequence versionName = null;

	/**
	 * The three TYPE_ codes are what getPreferenceType returns and what the reset loop switches
	 * on.
	 */
	public static final int TYPE_BOOLEAN = 1;

	public static final int	TYPE_INT = 2;

	public static final int	TYPE_STRING = 3;

	private static final int CONFIRM_NEED_RESTART = 1;

	private static final int CONFIRM_MEMINFO = 2;

	private static final int CONFIRM_UPDATE = 3;

	private static final int SHOW_MX_INFO = 4;

	/**
	 * Builds the dialog that showDialog asks for. CONFIRM_UPDATE, and any unknown id, returns
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CONFIRM_NEED_RESTART:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.mx_desc_needtorestart)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Ending the process is the restart, so the dialog is also made non-cancelable
					// to force this path.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			})
			.setCancelable(false)
			.create();
			break;

		case CONFIRM_MEMINFO:
			// Both of its handlers are empty, so OK and cancel only dismiss it.
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.mx_desc_needtorestart)
			.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {  
				}
			}
			)
			.setOnCancelListener(
				new DialogInterface.OnCancelListener(){

					public void onCancel(DialogInterface dialog) {
					}
	        		}
	        	)
			.create();
			break;

		case CONFIRM_UPDATE:
			break;

		}

		return dialog;
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		mIsConvertDefaultValue = true;
		addPreferencesFromResource(R.xml.mxhome_preference_etc);
                // The debug screen is added only on debuggable builds. The debug-only lookups
                // below are guarded the same way, because on other builds findPreference would not
                // find those keys.
                if(Utilities.isDebugable(this)) {
			addPreferencesFromResource(R.xml.mxhome_preference_debug);
		}
		mIsConvertDefaultValue = false;

		try {
			// If the lookup fails, versionName stays null; the summary is then empty and the
			// feedback mail reads "null".
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			sLog.e(LOG_TAG,"version name exception");
		}

		final BadgePreference version = (BadgePreference) findPreference(getString(R.string.key_mx_desc_version));
		version.setSummary(versionName);
		version.setTitle(R.string.mx_desc_version);

		// The update check is posted to the shared MxHandlerThread handler instead of running
		// inline in onCreate. The badge is set from its result.
		Runnable r = new Runnable() {
			public void run() {
				version.setNewBadge(MxSharedData.checkedUpdate(mContext));
			}
		};
		MxHandlerThread.getHandler().post(r);

		MxYesNoPreference restartHome = (MxYesNoPreference) findPreference(getString(R.string.key_mx_yesno_restart));
		restartHome.setDialogMessage(R.string.mx_yesno_restart_msg);
		// The restart and reset entries share restartLn. The listener fields are assigned by field
		// initializers, which run before onCreate, so they are never null here.
		restartHome.setOnPreferenceClickListener(restartLn);

		MxYesNoPreference resetDefault = (MxYesNoPreference) findPreference(getString(R.string.key_mx_yesno_resetdefault));
		resetDefault.setDialogMessage(R.string.mx_yesno_resetdefault_msg);
		resetDefault.setOnPreferenceClickListener(restartLn);

		Preference toAssess  = findPreference(getString(R.string.key_mx_to_assess));
		toAssess.setOnPreferenceClickListener(toAssessLn);

		Preference sendFeedback  = findPreference(getString(R.string.key_mx_send_us_feedback));
		sendFeedback.setOnPreferenceClickListener(sendFeedbackLn);
		
		Preference shareFeedback  = findPreference(getString(R.string.key_mx_share));
		shareFeedback.setOnPreferenceClickListener(shareLn);

		if(Utilities.isDebugable(this)) {

                        CheckBoxPreference smaxpixelformat =  (CheckBoxPreference)findPreference(getString(R.string.key_mx_check_smaxpixelformat));
                        smaxpixelformat.setOnPreferenceClickListener(needRestartln);

                        CheckBoxPreference engineon =  (CheckBoxPreference)findPreference(getString(R.string.key_mx_check_engineon));
                        engineon.setOnPreferenceClickListener(needRestartln);		
		}

	}

	/**
	 * Writes false to the clicked key and commits at once. SharedPreferences reports a key only
	 * when its value changes, so this reset lets a later write of true reach
	 * onSharedPreferenceChanged.
	 */
	Preference.OnPreferenceClickListener restartLn = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean(preference.getKey(), false);
			editor.commit();
			return true;
		}
	};
	
	Preference.OnPreferenceClickListener needRestartln = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			showDialog(CONFIRM_NEED_RESTART);
			return true;
		}
	};


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (!mIsConvertDefaultValue) {

			// Acts only on a true value. The false written by restartLn on each click passes
			// through both branches with no effect.
			if (key.equals(getString(R.string.key_mx_yesno_restart))) {
				if (sharedPreferences.getBoolean(key, false)) {
					// Asks the launcher activity in this package to exit, then closes this screen.
					Intent intent = new Intent("com.syvalin.mxhome.actoin.exit");
					intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".Launcher"));
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
					finish();
				}

			} else if (key.equals(getString(R.string.key_mx_yesno_resetdefault))) {
				if (sharedPreferences.getBoolean(key, false)) {
					// Clears the first-loaded flag for the no-menu screen before the main store is
					// wiped further down.
					MxSettingHelper.setPreferenceBooleanValue(getString(R.string.key_mx_nomenu_firstloaded), false, this, MxSettingValue.MXHOME_PREFERENCE);
					
					String curtheme = MxSettingHelper.getPreferenceStringValue(getString(R.string.key_mx_list_themes), this, MxSettingValue.MXHOME_PREFERENCE , getString(R.string.val_mx_list_themes));
					// The theme value must hold "package@index", with the package before the last
					// '@'. Without any '@', lastIndexOf returns -1 and substring throws.
					String curthemepackage = curtheme.substring(0, curtheme.lastIndexOf('@'));
					
					if (curthemepackage.equals(getPackageName())) {
						MXHOME_THEME_PREFERENCE = curthemepackage + ".settings";
						SharedPreferences preference = getSharedPreferences(MXHOME_THEME_PREFERENCE, MODE_PRIVATE);
						// Restores seven theme settings by adding i to consecutive resource ids
						// starting at the sensor key, value and type strings. This depends on
						// those three groups of string resources being declared adjacently in the
						// same order.
						for (int i = 0; i < 7; i++) {
							String value = getString(R.string.val_mx_check_sensor+i);
							// The type string for entry i picks how the value string is parsed.
							// For example, "int" with value "3" stores the integer 3.
							switch(getPreferenceType(getString(R.string.type_mx_check_sensor+i))) {
								case TYPE_BOOLEAN :
									preference.edit().putBoolean(getString(R.string.key_mx_check_sensor+i), Boolean.parseBoolean(getString(R.string.val_mx_check_sensor+i))).commit();
									break;
								case TYPE_INT :
									preference.edit().putInt(getString(R.string.key_mx_check_sensor+i), Integer.parseInt(getString(R.string.val_mx_check_sensor+i))).commit();
									break;
								case TYPE_STRING :
									preference.edit().putString(getString(R.string.key_mx_check_sensor+i), getString(R.string.val_mx_check_sensor+i)).commit();
									break;
							}
						}

					} else {
						// A theme from another package is asked to reset itself by a broadcast
						// named "<package>.action.defaultsetting".
						Intent defalutsettingintent = new Intent(curthemepackage +".action.defaultsetting");

						sendBroadcast(defalutsettingintent);
						sLog.e(LOG_TAG," send broadcast action : " + curthemepackage + ".action.defaultsetting");
					}
					// Wipes the whole main store, then writes back only the theme entry, moved to
					// index 0 of the same package.
					MxSettingHelper.getPreferences(this, MxSettingValue.MXHOME_PREFERENCE).edit().clear().commit();
					MxSettingHelper.setPreferenceStringValue(getString(R.string.key_mx_list_themes), curthemepackage+"@0", this, MxSettingValue.MXHOME_PREFERENCE);
					MxPreference mp = new MxPreference(getBaseContext(), MXHOME_PREFERENCE);
					// Sets INIT in the MXHOME_PREFERENCE store and the launcher reset flag. The
					// process is then ended, so these values take effect on the next launch.
					mp.setKeyValue(INIT, true);					
					MxSettingValue resetLauncher = new MxSettingValue(this, getString(R.string.key_mx_launcher_reset), 1, MxSettingValue.MXHOME_PREFERENCE);
					resetLauncher.saveValue(true);
					android.os.Process.killProcess(android.os.Process.myPid());

				}
			}


                        // On debuggable builds, a change to the resource storage list also asks
                        // for a restart.
                        if(Utilities.isDebugable(this)) {
                                  if (key.equals(getString(R.string.key_mx_list_resourcestorage))) {
                                    showDialog(CONFIRM_NEED_RESTART);
                                }            
                        }
		}

	}


	Preference.OnPreferenceClickListener toAssessLn = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			try
			{
				// Opens the in-app web view with a page address and an "mid=" parameter as extras.
				// Any failure is printed and ignored.
				Intent intent = new Intent(getApplicationContext(), MxWebView.class);
				intent.putExtra("URL", "http://portal.example/mx/app/Info.do?cmd=getUrl");
				intent.putExtra("MID", "mid=" + getResources().getString(R.string.key_theme_assess_mid));
				startActivity(intent);

			} catch(Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	};


	/**
	 * Maps a type name to a TYPE_ code. Matching is exact and case-sensitive, and any unknown
	 * name, such as "float", returns 1, which is TYPE_BOOLEAN.
	 */
	private int getPreferenceType(String type) {
		int ret = 1;
		if(type.equals("boolean")) {
			ret = TYPE_BOOLEAN;
		} else if(type.equals("int")) {
			ret = TYPE_INT;
		} else if(type.equals("String")) {
			ret = TYPE_STRING;
		}
		return ret;
	}
	
	Preference.OnPreferenceClickListener sendFeedbackLn = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			String model = Build.MODEL;
			String os = Build.VERSION.RELEASE;
			String curthemepackage = null;
			String curthemepackagever = "";
			
			String curtheme = MxSettingHelper.getPreferenceStringValue(getString(R.string.key_mx_list_themes), getApplicationContext(), MxSettingValue.MXHOME_PREFERENCE , getString(R.string.val_mx_list_themes));
			// For values longer than 21 characters, the theme name is taken from index 25 up to
			// the last '@', and the theme version is the text after it. Shorter values are
			// reported as "Default" with an empty version.
			if(curtheme.length() > 21 ) { 			
				curthemepackage = curtheme.substring(25, curtheme.lastIndexOf('@'));
				curthemepackagever = curtheme.substring(curtheme.lastIndexOf('@')).replace("@", "");
			}else {
				curthemepackage = "Default" ;
			}
			
			String mailto ="mailto:support@portal.example"; 
			Uri uri = Uri.parse(mailto);
			// ACTION_SENDTO with a mailto URI targets mail apps. The body lists the device model,
			// OS release, launcher version and theme.
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra(Intent.EXTRA_SUBJECT, "MXHome Launcher Feedback");
			it.putExtra(Intent.EXTRA_TEXT,"\n\n"
					+"Model : " + model                   + "\n"
					
					+"OS : "    + os                      + "\n"
					
					+"Launcher Ver : "+  versionName      + "\n"
					
					+"ThemeName : "    + curthemepackage  + "\n" 
					
					+"Theme Ver : "   + curthemepackagever);                          
			startActivity(it);
	
			return false;
		}		
	};
	
	Preference.OnPreferenceClickListener shareLn = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			// Reads the share title and body from resources and passes them to sendShareString.
			String title = mContext.getString(R.string.mx_share_title);
			String body=mContext.getString(R.string.mx_share_body);
			sendShareString(title, body);
			return false;
		}
	};
	
	public void sendShareString(String title, String str)
	{

		// Sends plain text through the system chooser, so the user picks the target app each time.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, str);
		startActivity(Intent.createChooser(sharingIntent, "Share using"));
	}

	public void sendShareUri(Uri uri, String mime_type)
	{
		// The same chooser flow as sendShareString, but it carries a content URI as EXTRA_STREAM
		// with the given MIME type.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType(mime_type);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(sharingIntent, "Share using"));

	}	
}
