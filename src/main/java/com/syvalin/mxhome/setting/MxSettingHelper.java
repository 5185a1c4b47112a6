/*
 * Static helpers over private SharedPreferences files, chosen by name through the where argument.
 * setupDefaultSetting fills a file from three parallel runs of string resources: keys, type names
 * and default values. The typed get and set methods wrap single reads and committed writes. Every
 * call fetches the preferences from the Context again instead of caching them.
 */
package com.syvalin.mxhome.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.log.sLog;

public final class MxSettingHelper {
	private static String LOG_TAG = "MXHome";
	public static String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";
	public static String MXHOME_THEME_PREFERENCE = "com.syvalin.mxhome.theme.preference";
	/**
	 * Internal codes returned by getPreferenceType; they are separate from the TYPE_ constants in
	 * MxSettings, which use 1 to 3.
	 */
	private static final int TYPE_BOOLEAN = 0;
	private static final int TYPE_INT = 1;
	private static final int TYPE_STRING = 2;

	/**
	 * Both flags are false, so every sLog call in this class is skipped unless they are changed.
	 */
	private static boolean logFlag = false;
	private static boolean logImportantFlag = false;

	public static SharedPreferences getPreferences(Context c, String where) {
		return c.getSharedPreferences(where, Context.MODE_PRIVATE);
	}

	/**
	 * Writes every default and overwrites values already stored, so calling it again resets the
	 * file. It depends on resource ids being consecutive in declaration order: entry i is the key
	 * at key_start + i, its type name at type_start + i and its value at val_start + i.
	 */
	public static void setupDefaultSetting(Context c, String where,
			Resources r, String packagename) {
		SharedPreferences sp = c.getSharedPreferences(where, Context.MODE_PRIVATE);

		int key_start = 0;
		int key_end = 0;
		int key_cnt = 0;
		int type_start = 0;
		int val_start = 0;

		if (where.equals(MXHOME_PREFERENCE)) // where : main
		{
			key_start = R.string.key_mx_nomenu_firstloaded;
			key_end = R.string.key_main_end;
			// The end id is exclusive. For example, if key_mx_nomenu_firstloaded is id N and
			// key_main_end is N + 3, then three entries are written: N, N + 1 and N + 2.
			key_cnt = key_end - key_start;
			type_start = R.string.type_mx_nomenu_firstloaded;
			val_start = R.string.val_mx_nomenu_firstloaded;

			if (logFlag) {
				sLog.i(LOG_TAG, " start process setupDefaultSetting ");
			}
			for (int i = 0; i < key_cnt; i++) {
				String key = c.getString(key_start + i);
				String val = c.getString(val_start + i);

				switch (getPreferenceType(c, type_start + i)) {
				case TYPE_BOOLEAN:
					// Each entry commits its own edit, so entries written before a failure stay
					// stored. An int value that is not a number throws NumberFormatException and
					// stops the loop.
					sp.edit().putBoolean(
							c.getString(key_start + i),
							Boolean.parseBoolean(c.getString(val_start + i)))
							.commit();
					break;
				case TYPE_INT:
					sp.edit().putInt(
							c.getString(key_start + i),
							Integer.parseInt(c.getString(val_start + i)))
							.commit();
					break;
				case TYPE_STRING:
					// The theme list key is not given its resource value; it gets the package name
					// followed by "@0".
					if (key.equals(c.getString(R.string.key_mx_list_themes))) {
						sp.edit().putString(c.getString(key_start + i),
								packagename + "@0").commit();
					} else {
						sp.edit()
								.putString(c.getString(key_start + i),
										c.getString(val_start + i)).commit();
					}
					break;
				}

				if (logImportantFlag) {
					sLog.e(LOG_TAG, "(" + i + ") key : " + key + " value : "
							+ val);
				}
			}
			if (logFlag) {
				sLog.i(LOG_TAG, " end process setupDefaultSetting ");
			}
		} else // where : theme
		{
			// The theme markers are looked up by name in the given package. Each start marker is
			// skipped with + 1 and key_theme_end is excluded, so only the ids strictly between the
			// markers count. getIdentifier returns 0 for a missing name, which changes the
			// computed range.
			key_start = r.getIdentifier("key_theme_start", "string",
					packagename) + 1;
			key_end = r.getIdentifier("key_theme_end", "string", packagename);
			key_cnt = key_end - key_start;
			type_start = r.getIdentifier("type_theme_start", "string",
					packagename) + 1;
			val_start = r.getIdentifier("val_theme_start", "string",
					packagename) + 1;

			if (logFlag) {
				sLog.i(LOG_TAG, " start process setupDefaultSetting ");
			}
			for (int i = 0; i < key_cnt; i++) {
				String key = r.getString(key_start + i);
				String val = r.getString(val_start + i);

				switch (getPreferenceType(c, type_start + i)) {
				case TYPE_BOOLEAN:
					sp.edit()
							.putBoolean(
									r.getString(key_start + i),
									Boolean.parseBoolean(r.getString(val_start
											+ i))).commit();
					break;
				case TYPE_INT:
					sp.edit()
							.putInt(
									r.getString(key_start + i),
									Integer.parseInt(r.getString(val_start + i)))
							.commit();
					break;
				case TYPE_STRING:
					sp.edit()
							.putString(r.getString(key_start + i),
									r.getString(val_start + i)).commit();
					break;
				}

				if (logImportantFlag) {
					sLog.e(LOG_TAG, "(" + i + ") key : " + key + " value : "
							+ val);
				}
			}
			if (logFlag) {
				sLog.i(LOG_TAG, " end process setupDefaultSetting ");
			}
		}
	}

	/**
	 * Returns defaultval when the key is absent; if the key holds a value of another type,
	 * SharedPreferences throws ClassCastException.
	 */
	public static boolean getPreferenceBooleanValue(final String key, Context c,
			String where, boolean defaultval) {
		SharedPreferences sp = c.getSharedPreferences(where,
				Context.MODE_PRIVATE);
		boolean val = sp.getBoolean(key, defaultval);
		
		if(logImportantFlag) sLog.e(LOG_TAG, "[MxSettingHelper][getPreferenceBooleanValue] key : " + key + " val : " + val + " defaultvalue : " + defaultval + " package : " + c.getPackageName());
		return val;
	}

	public static int getPreferenceIntValue(final String key, Context c,
			String where, int defaultval) {
		SharedPreferences sp = c.getSharedPreferences(where,
				Context.MODE_PRIVATE);
		int val = sp.getInt(key, defaultval);
		
		if(logImportantFlag) sLog.e(LOG_TAG, "[MxSettingHelper][getPreferenceIntValue] key : " + key + " val : " + val + " defaultvalue : " + defaultval + " package : " + c.getPackageName());
		return val;
	}
	
	public static String getPreferenceStringValue(final String key, Context c,
			String where, String defaultval) {
		SharedPreferences sp = c.getSharedPreferences(where,
				Context.MODE_PRIVATE);
		String val = sp.getString(key, defaultval);
		
		if(logImportantFlag) sLog.e(LOG_TAG, "[MxSettingHelper][getPreferenceStringValue] key : " + key + " val : " + val + " defaultvalue : " + defaultval + " package : " + c.getPackageName());		
		return val;
	}
	
	/**
	 * Same lookup with false as the fallback; the int and String variants below fall back to 0 and
	 * to the string "0".
	 */
	public static boolean getPreferenceBooleanValue(final String key, Context c,
			String where) {
		SharedPreferences sp = c.getSharedPreferences(where,
				Context.MODE_PRIVATE);
		boolean val = sp.getBoolean(key, false);
		
		if(logImportantFlag) sLog.e(LOG_TAG, "[MxSettingHelper][getPreferenceBooleanValue] key : " + key + " val : " + val);	
		return val;
	}

	public static int getPreferenceIntValue(final String key, Context c,
			String where) {
		SharedPreferences sp = c.getSharedPreferences(where,
				Context.MODE_PRIVATE);
		int val = sp.getInt(key, 0);
		
		if(logImportantFlag) sLog.e(LOG_TAG, "[MxSettingHelper][getPreferenceIntValue] key : " + key + " val : " + val);	
		return val;
	}
	
	public static String getPreferenceStringValue(final String key, Context c,
			String where) {
		SharedPreferences sp = c.getSharedPreferences(where,
				Context.MODE_PRIVATE);
		String val = sp.getString(key, "0");
		
		if(logImportantFlag) sLog.e(LOG_TAG, "[MxSettingHelper][getPreferenceStringValue] key : " + key + " val : " + val);		
		return val;
	}

	/**
	 * Returns the result of commit, which is true only when the write reached storage.
	 */
	public static Boolean setPreferenceBooleanValue(final String key, boolean value,
			Context c, String where) {
		SharedPreferences sp = c.getSharedPreferences(where,
				Context.MODE_PRIVATE);
		boolean ret = false;
		
		ret = sp.edit().putBoolean(key, value).commit();
		if(logFlag) sLog.e(LOG_TAG, "[MxSettingHelper][setPreferenceBooleanValue] key : " + key + " val : " + value);

		return ret;
	}
	
	public static Boolean setPreferenceIntValue(final String key, int value,
			Context c, String where) {
		SharedPreferences sp = c.getSharedPreferences(where,
				Context.MODE_PRIVATE);
		boolean ret = false;
		
		ret = sp.edit().putInt(key, value).commit();
		
		if(logFlag) sLog.e(LOG_TAG, "[MxSettingHelper][setPreferenceStringValue] key : " + key + " val : " + value);
		
		return ret;
	}
	
	public static Boolean setPreferenceStringValue(final String key, String value,
			Context c, String where) {
		SharedPreferences sp = c.getSharedPreferences(where,
				Context.MODE_PRIVATE);
		boolean ret = false;
		
		ret = sp.edit().putString(key, value).commit();
		
		if(logFlag) sLog.e(LOG_TAG, "[MxSettingHelper][setPreferenceStringValue] key : " + key + " val : " + value);
		
		return ret;
	}

	public static String getKeyString(Context c, int res) {
		return c.getString(res);
	}

	// MxGlasses
	public static int getGlassItemPos(Context c, final int position) {
		// The key is the shortcut key string with the position appended; for example, position 3
		// reads that key followed by "3".
		String key = c.getString(R.string.key_mx_nomenu_shortcut).concat(
				String.valueOf(position));
		SharedPreferences sp = c.getSharedPreferences(MXHOME_PREFERENCE,
				Context.MODE_PRIVATE);
		// an unset slot defaults to its own position
		int val = sp.getInt(key, position);
		if(logFlag) sLog.e(LOG_TAG, "[MxSettingHelper] key : " + key + " val : " + val);
		return val;
	}

	/**
	 * Maps a type-name resource to a code. The match is case-sensitive, so "Boolean" or any
	 * unknown text falls back to TYPE_BOOLEAN.
	 */
	private static int getPreferenceType(Context c, int type) {
		int val;

		if (c.getString(type).equals("boolean")) {
			val = TYPE_BOOLEAN;
		} else if (c.getString(type).equals("int")) {
			val = TYPE_INT;
		} else if (c.getString(type).equals("String")) {
			val = TYPE_STRING;
		} else {
			val = TYPE_BOOLEAN;
		}
		return val;
	}
}
