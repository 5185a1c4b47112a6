/*
 * Settings host activity with three tabs, Theme, Setting and Etc, each showing its own activity
 * inside a TabHost. The tab labels are BadgeTextView views built in initLayout, which must run
 * before the tabs are added because addTab uses them as indicators. A tab change listener paints
 * the selected label black and the others gray. After setup, an update check is posted to a shared
 * handler and may mark the Etc label with a new badge.
 */
package com.syvalin.mxhome.setting;

import android.app.MxTabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.setting.etc.MxSettingsEtc;
import com.syvalin.mxhome.setting.setting.MxSettingsSetting;
import com.syvalin.mxhome.setting.theme.MxSettingsTheme;
import com.syvalin.mxhome.util.MxHandlerThread;
import com.syvalin.mxhome.util.MxMemoryManager;
import com.syvalin.mxhome.util.MxSharedData;

public class MxSettings extends MxTabActivity {
	private static String LOG_TAG = "MXHome";
	public static String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";
	public static String MXHOME_THEME_PREFERENCE;
	public static String INIT = "init";

	private static String TAB_THEME = "Theme";
	private static String TAB_SETTING = "Setting";
	private static String TAB_ETC = "Etc";
	
	private BadgeTextView badgeTheme;
	private BadgeTextView badgeSettings;
	private BadgeTextView badgeETC;
	
	TabHost mTabHost;

	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_INT = 2;
	public static final int TYPE_STRING = 3;

	private void initLayout() {
		DisplayMetrics metrix = Utilities.getDisplayMetrics(this);
		// One LayoutParams instance is shared by all three labels, each a third of the screen
		// width; for example, 360 pixels on a 1080-pixel display.
		LinearLayout.LayoutParams paramsBadge = new LinearLayout.LayoutParams(metrix.widthPixels/3, LinearLayout.LayoutParams.MATCH_PARENT);
		
		badgeTheme = new BadgeTextView(this);
		badgeTheme.setLayoutParams(paramsBadge);		
		badgeTheme.setGravity(Gravity.CENTER);
		badgeTheme.setText(getString(R.string.mx_setting_tab_theme));
		badgeTheme.setTextSize(16);
		// Only the Theme label gets an explicit black here, matching the tab selected at start;
		// the other two keep the view's default text color until the listener runs.
		badgeTheme.setTextColor(Color.BLACK);
		
		badgeSettings = new BadgeTextView(this);
		badgeSettings.setLayoutParams(paramsBadge);
		badgeSettings.setGravity(Gravity.CENTER);
		badgeSettings.setText(getString(R.string.mx_setting_tab_setting));
		badgeSettings.setTextSize(16);
		
		badgeETC = new BadgeTextView(this);
		badgeETC.setLayoutParams(paramsBadge);
		badgeETC.setGravity(Gravity.CENTER);
		badgeETC.setText(getString(R.string.mx_setting_tab_etc));		
		badgeETC.setTextSize(16);
	}
	
	private void checkUpdate() {
		if(MxSharedData.checkedUpdate(this)) {
			badgeETC.setNewBadge(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MxMemoryManager.gc();
		
		initLayout();
		mTabHost = getTabHost();

		mTabHost.addTab(mTabHost.newTabSpec(TAB_THEME)
				.setIndicator(badgeTheme).setContent(
						new Intent(this, MxSettingsTheme.class)));
		
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SETTING)
				.setIndicator(badgeSettings).setContent(
						new Intent(this, MxSettingsSetting.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_ETC)
				.setIndicator(badgeETC).setContent(
						new Intent(this, MxSettingsEtc.class)));

		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

			public void onTabChanged(String tabId) {

				if (TAB_THEME.equals(tabId)) {
					badgeTheme.setTextColor(Color.BLACK);
					badgeSettings.setTextColor(Color.GRAY);
					badgeETC.setTextColor(Color.GRAY);
					
				} else if (TAB_SETTING.equals(tabId)) {
					badgeTheme.setTextColor(Color.GRAY);
					badgeSettings.setTextColor(Color.BLACK);
					badgeETC.setTextColor(Color.GRAY);
				} else if (TAB_ETC.equals(tabId)) {
					badgeTheme.setTextColor(Color.GRAY);
					badgeSettings.setTextColor(Color.GRAY);
					badgeETC.setTextColor(Color.BLACK);
				}
			}
		});

		mTabHost.setCurrentTabByTag(TAB_THEME);
		
		// Device models starting with LG-F160 get the Holo Light theme without an action bar.
		if (Build.MODEL.toString().toUpperCase().startsWith("LG-F160")) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}	
		
		Runnable r = new Runnable() {
			public void run() {
				checkUpdate();
			}
		};
		// The check is not run inside onCreate; it runs later through the handler returned by
		// MxHandlerThread.
		MxHandlerThread.getHandler().post(r);
	}

 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
																// selected
	}

	/**
	 * Maps a type name to this class's codes, 1 to 3, which differ from the private 0 to 2 codes
	 * in MxSettingHelper. A null argument throws NullPointerException, and any other text gives
	 * TYPE_BOOLEAN.
	 */
	public int getPreferenceType(String condition) {
		int result = TYPE_BOOLEAN;

		if (condition.equals("boolean")) {
			result = TYPE_BOOLEAN;
		} else if (condition.equals("int")) {
			result = TYPE_INT;
		} else if (condition.equals("String")) {
			result = TYPE_STRING;
		}
		return result;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}
}
