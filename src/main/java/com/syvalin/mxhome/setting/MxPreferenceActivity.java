/*
 * Base preference screen that points its PreferenceManager at the shared MXHOME_PREFERENCE file in
 * private mode and registers itself as a change listener on that file. The listener is added in
 * onCreate and removed in onDestroy, so subclasses that override onSharedPreferenceChanged get
 * callbacks only while the activity exists.
 */
package com.syvalin.mxhome.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

public class MxPreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	protected static String LOG_TAG = "MXHome";
	public static String MXHOME_PREFERENCE = MxSettingHelper.MXHOME_PREFERENCE;
	public static String MXHOME_THEME_PREFERENCE;
	public static String INIT = "init";

	protected boolean mIsConvertDefaultValue = false;

	// Network
	private static final String NET_URL = "com.syvalin.mxhome";
	private MxPreferenceNetworkThread mxNet;

	public static final int RESULT_EXIT = 5;

	protected SharedPreferences mSharedPreferences;
	public Context mContext;

	private void startNet() {
		mxNet = new MxPreferenceNetworkThread(NET_URL);
		mxNet.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// The name and mode are set before getSharedPreferences is called, so preferences that
		// subclasses attach through this manager read and write this file and not the default one.
		getPreferenceManager().setSharedPreferencesName(
				MXHOME_PREFERENCE);
		getPreferenceManager().setSharedPreferencesMode(
				Context.MODE_PRIVATE);

		mSharedPreferences = getPreferenceManager().getSharedPreferences();

		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);		

		// Only device models whose name begins with LG-F160, compared in upper case, get the Holo
		// Light theme.
		if (Build.MODEL.toString().toUpperCase().startsWith("LG-F160")) {
			setTheme(android.R.style.Theme_Holo_Light);
		}			
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

	@Override
	protected void onDestroy() {

		SharedPreferences prefs = getPreferenceManager()
				.getSharedPreferences();

		prefs.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HOME:
				break;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result for request code 5 closes this screen as well, whatever the result code is.
		if (requestCode == RESULT_EXIT) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
