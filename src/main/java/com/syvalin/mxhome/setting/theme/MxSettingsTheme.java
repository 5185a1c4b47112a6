/*
 * Builds the theme settings screen from a preference XML and wires three entries: the theme list
 * opens ThemeChangeActivity, the more-themes entry opens a web page keyed by an id read from the
 * current theme package, and the content entry launches that package's own MxThemeSettings
 * activity. The current theme comes from the stored list-themes preference, whose package part
 * picks both the resources to read and the component to start. Changing that preference finishes
 * the screen, because the component was fixed when the screen was created.
 */
package com.syvalin.mxhome.setting.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.setting.MxPreferenceActivity;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;
import com.syvalin.mxhome.webview.MxWebView;

public class MxSettingsTheme extends MxPreferenceActivity {
    
    public static String MXHOME_THEME_PREFERENCE;
    SharedPreferences mSharedPreferences;


    /**
     * Opens the theme and icon pack picker; returning true marks the click as handled.
     */
    Preference.OnPreferenceClickListener themeScreen = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            Intent intent = new Intent(MxSettingsTheme.this, ThemeChangeActivity.class);
            startActivity(intent);
            return true;
        };
    };

    Preference.OnPreferenceClickListener themeDownLn = new Preference.OnPreferenceClickListener()
    { 
 
        public boolean onPreferenceClick(Preference preference)
        {
        	// Reads the id from the current theme package's own resources, not this app's, so the
        	// page shown depends on which theme is applied.
        	PackageManager pm = getApplicationContext().getPackageManager();
           
        	// Precondition: the stored value contains the '@' separator, because the package is
        	// cut at its last occurrence before the try block starts.
        	String curtheme =  MxSettingHelper.getPreferenceStringValue(getString(R.string.key_mx_list_themes),
        			getApplicationContext(),MxSettingValue.MXHOME_PREFERENCE,getString(R.string.val_mx_list_themes));
        	// the stored value is "<package>@<...>"; keep only the package part
    		String curthemepackage = curtheme.substring(0,curtheme.lastIndexOf(64));
    		try {   				    
    			Resources themeResources = pm.getResourcesForApplication(curthemepackage); 
    			// getIdentifier returns 0 when the theme has no key_theme_mid string; getString(0)
    			// then throws and lands in the catch below, as a missing package does.
    			int r = themeResources.getIdentifier("key_theme_mid", "string", curthemepackage);
    			Intent intent = new Intent(getApplicationContext(),MxWebView.class);
                intent.putExtra("URL","http://mxhome.example/mx/app/Info.do?cmd=getUrl" );                
                // The id goes in its own extra as a query fragment, e.g. a string value 123
                // becomes "mid=123".
                intent.putExtra("MID", "mid=" + themeResources.getString(r));
                startActivity(intent);			
            } catch (Exception e) {
            	e.printStackTrace();
            	sLog.i(LOG_TAG, "key_theme_mid is 0x0 !!");
            	Intent intent = new Intent();
            	intent.setAction(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse("market://search?q=MXHome"));
            	MxSettingsTheme.this.startActivity(intent);
		} 
            // Returns false even after starting an activity, leaving the click unconsumed for the
            // preference framework.
            return false;
        }
        
    };
   

    /**
     * Reads the wallpaper scrolling flag from the private preferences file, defaulting to true
     * when it has never been stored.
     */
    public static boolean getWallpaperScrolling(Context context) {
       return context.getSharedPreferences(MXHOME_PREFERENCE, Context.MODE_PRIVATE)
        .getBoolean("wallpaper_scrolling", true);
    }

    @Override
    protected void onCreate(Bundle icicle)
    {

        super.onCreate(icicle);

        // The preferences must be inflated before findPreference can resolve the keys used below.
        addPreferencesFromResource(R.xml.mxhome_preference_theme);
        PreferenceScreen root = getPreferenceScreen();
        PreferenceScreen cotent = (PreferenceScreen)findPreference(getString(R.string.key_mx_screen_content));
        cotent.setTitle(R.string.mx_screen_content);
        cotent.setSummary(R.string.mx_screen_content_summary);
        String themepackage = MxSettingHelper.getPreferenceStringValue(getString(R.string.key_mx_list_themes),
        		this,MxSettingValue.MXHOME_PREFERENCE,getString(R.string.val_mx_list_themes));
        // the stored value is "<package>@<...>"; keep only the package part
        themepackage = themepackage.substring(0,themepackage.lastIndexOf(64));
        ComponentName name;
        // The built-in package keeps its settings activity under a .theme subpackage, e.g.
        // <pkg>.theme.MxThemeSettings, while any other theme package p uses p.MxThemeSettings.
        if(themepackage.equalsIgnoreCase("com.syvalin.mxhome")){
        	name = new ComponentName(themepackage,themepackage+".theme.MxThemeSettings");
        }else{
        	name = new ComponentName(themepackage,themepackage+".MxThemeSettings");
        }
        // Starts the chosen theme's settings activity by explicit component, in a new task kept
        // out of recents.
        Preference.OnPreferenceClickListener setting = new Preference.OnPreferenceClickListener(){
                @Override
               public boolean onPreferenceClick(Preference preference) {
                 Intent mxsettings = new Intent();
                 mxsettings.setComponent(name);
                 mxsettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 mxsettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                 startActivity(mxsettings);
                 return false;
               }
        };                                                                           
        cotent.setOnPreferenceClickListener(setting);
        root.addPreference(cotent);

        Preference themes = findPreference(getString(R.string.key_mx_list_themes));	
        themes.setOnPreferenceClickListener(themeScreen);

        Preference themeDown = findPreference(getString(R.string.key_mx_desc_morethemes));
        themeDown.setOnPreferenceClickListener(themeDownLn);

	
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
    		// The content entry's component was built in onCreate from the theme stored then, so
    		// the screen closes when that key changes rather than keep launching the old theme's
    		// settings.
    		if(key.equals(getString(R.string.key_mx_list_themes)))
    		{
    			finish();
    		}
    	
    }
}
