/*
 * Wraps one SharedPreferences file with typed setters and getters; the file is the given name or,
 * for null, the package name. Every setter writes through the single editor made in the
 * constructor and commits at once, so each call is a synchronous disk write.
 */
package com.syvalin.mxhome.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MxPreference {
	private static final String LOG_TAG = "MXHome";

	public final static String MX_PREFERENCE = "com.syvalin.mxhome.preference";

	private SharedPreferences pref;

	private SharedPreferences.Editor ed;

	public MxPreference(Context context, String preferenceName){
		if(preferenceName!=null){
			pref = context.getSharedPreferences(preferenceName, 0);
		}else{
			pref = context.getSharedPreferences(context.getPackageName(), 0);
		}
		ed = pref.edit();
	}

	public void setKeyValue(String key, Boolean val){
		ed.putBoolean(key,val);
		ed.commit();
	}
	public void setKeyValue(String key, int val){
		ed.putInt(key,val);
		ed.commit();
	}
	public void setKeyValue(String key, long val){
		ed.putLong(key,val);
		ed.commit();
	}
	public void setKeyValue(String key, float val){
		ed.putFloat(key,val);
		ed.commit();
	}
	public void setKeyValue(String key, String val){
		ed.putString(key,val);
		ed.commit();
	}

	/**
	 * The one-argument getters return false, 0, 0.0f or an empty string for a missing key.
	 */
	public boolean getKeyBooleanValue(String key){
		return pref.getBoolean(key, false);
	}

	public int getKeyIntValue(String key){
		return pref.getInt(key, 0);
	}

	public int getKeyIntValue(String key, int defValue){
		return pref.getInt(key, defValue);
	}

	public long getKeyLongValue(String key){
		return pref.getLong(key, 0);
	}

	public float getKeyFloatValue(String key){
		return pref.getFloat(key, 0.0f);
	}

	public String getKeyStringValue(String key){
		return pref.getString(key, "");
	}

}
