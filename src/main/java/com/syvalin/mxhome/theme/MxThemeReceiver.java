/*
 * Receives broadcasts that write launcher settings into SharedPreferences. ACTION_DEFAULTSETTING
 * seeds seven defaults from paired string resources into the package-name-plus-".settings" file.
 * Any other action stores a single key/type/value taken from the intent extras into the
 * MXHOME_PREFERENCE file. The two branches therefore write to different preference files.
 */
package com.syvalin.mxhome.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.setting.MxSettingValue;

public class MxThemeReceiver extends BroadcastReceiver{
	static final String LOG_TAG = "MXHome";
	
	public static String ACTION_DEFAULTSETTING = "com.syvalin.mxhome.action.defaultsetting";
	public static String ACTION_THEMESETTING_FOR_MXHOMET = "com.syvalin.mxhome.action.themesetting";
	
	public static String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";
	/**
	 * Computed on each default-setting broadcast from the receiving context's package name; it
	 * stays null until then.
	 */
	public static String MXHOME_THEME_PREFERENCE;
	
	private static boolean logImportantFlag = true;
	
	/**
	 * The action must be non-null, since equals is called on it, and every action other than the
	 * default-setting one takes the single-value branch.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION_DEFAULTSETTING)){
			String key;
			String value;
			String type;
			
			MXHOME_THEME_PREFERENCE = context.getPackageName() + ".settings";
			SharedPreferences preference = context.getSharedPreferences(MXHOME_THEME_PREFERENCE, Context.MODE_PRIVATE);
			// Requires the key, value and type string resources to have consecutive ids, so that
			// id + i for i in 0..6 picks the i-th entry of each group.
			for(int i = 0; i < 7; i++ ){
				key = context.getString(R.string.key_mx_check_sensor + i);
				value = context.getString(R.string.val_mx_check_sensor + i);
				type = context.getString(R.string.type_mx_check_sensor + i);
				switch(getPreferenceType(type)){
				case MxSettingValue.DATATYPE_BOOLEAN:
					// Each put commits on its own, so one broadcast performs seven separate
					// synchronous writes.
					preference.edit().putBoolean(context.getString(R.string.key_mx_check_sensor + i), Boolean.parseBoolean(context.getString(R.string.val_mx_check_sensor + i))).commit();
					break;
				case MxSettingValue.DATATYPE_INT:
					preference.edit().putInt(context.getString(R.string.key_mx_check_sensor + i), Integer.parseInt(context.getString(R.string.val_mx_check_sensor + i))).commit();
					break;
				case MxSettingValue.DATATYPE_STRING:
					preference.edit().putString(context.getString(R.string.key_mx_check_sensor + i), context.getString(R.string.val_mx_check_sensor + i)).commit();
					break;
				default:
					break;
				}
				if( logImportantFlag ) sLog.i(LOG_TAG, "(" + i + ") key : " + key + " value : " + value);
			}						
		}
		else{
			// The type extra must be present, because getPreferenceType calls equals on it. A
			// missing value extra stores false, 0 or null depending on the type.
			String key = intent.getStringExtra("key");
			SharedPreferences preference = context.getSharedPreferences(MXHOME_PREFERENCE, Context.MODE_PRIVATE);
			String type = intent.getStringExtra("type");
			switch(getPreferenceType(type)){
			case MxSettingValue.DATATYPE_BOOLEAN:
				boolean booleanvalue = intent.getBooleanExtra("value", false);				
				preference.edit().putBoolean(key, booleanvalue).commit();
				break;
			case MxSettingValue.DATATYPE_INT:
				int intvalue = intent.getIntExtra("value", 0);				
				preference.edit().putInt(key, intvalue).commit();
				break;
			case MxSettingValue.DATATYPE_STRING:
				String stringvalue = intent.getStringExtra("value");
				preference.edit().putString(key, stringvalue).commit();
				break;
			default:
				break;
			}
		}
	}	
	
	// 1 = boolean, 2 = int, 3 = String; unknown types are treated as boolean
	private int getPreferenceType(String type){
		if(type.equals("boolean")){
			return MxSettingValue.DATATYPE_BOOLEAN;
		} else if(type.equals("int")){
			return MxSettingValue.DATATYPE_INT;
		} else if(type.equals("String")){
			return MxSettingValue.DATATYPE_STRING;
		} else {
			return MxSettingValue.DATATYPE_BOOLEAN;
		}
	}
}
