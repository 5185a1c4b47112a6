/*
 * Holds one setting as a snapshot. The constructor loads the default from a val_<key> string
 * resource, updateValue copies the stored value into memory, and check later reports whether
 * storage now differs from that snapshot. saveValue writes while the context's change listener is
 * detached, so the Context passed in must implement
 * SharedPreferences.OnSharedPreferenceChangeListener.
 */
package com.syvalin.mxhome.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

// Temporary value
public class MxSettingValue {
	public static final int DATATYPE_BOOLEAN = 0x01;
	public static final int DATATYPE_INT = 0x02;
	public static final int DATATYPE_STRING = 0x03;

	public static final int FLAG_NEED_RESTART = 0x01;
	
	private static final String LOG_TAG = "MXHome";
	public static String MXHOME_PREFERENCE = MxSettingHelper.MXHOME_PREFERENCE;

	private Context mContext;
	private Resources mResources;
	private String mPackageName;

	/**
	 * Only the field that matches mDataType is used; the others keep Java defaults.
	 */
	boolean mBooleanVal;
	int mIntVal;
	String mStringVal;
	String mKey;
	String mWhere;

	boolean mDefaultBooleanVal;
	int mDefaultIntVal;
	String mDefaultStringVal;

	int mFlag;
	int mDataType;

	public MxSettingValue(Context c, String key, int dataType, String where) {
		mContext = c;
		mResources = c.getResources();
		mPackageName = c.getPackageName();
		mDataType = dataType;
		mKey = key;
		mWhere = where;
		init();
	}

	void init() {
		switch (mDataType) {
		case DATATYPE_BOOLEAN:
			// For key "foo", the default comes from the string resource named "val_foo" in this
			// package. If no such resource exists, getIdentifier returns 0 and getString throws
			// Resources.NotFoundException.
			mDefaultBooleanVal = Boolean.parseBoolean(mResources.getString(
					mResources.getIdentifier("val_" + mKey, "string",
							mPackageName)));
			break;
		case DATATYPE_INT:
			mDefaultIntVal = Integer.parseInt(mResources.getString(mResources
					.getIdentifier("val_" + mKey, "string", mPackageName)));
			break;
		case DATATYPE_STRING:
			mDefaultStringVal = mResources.getString(mResources.getIdentifier(
					"val_" + mKey, "string", mPackageName));
			break;
		}
	}

	/**
	 * Bits are ORed in and never cleared, so once FLAG_NEED_RESTART is set it stays set.
	 */
	public void setFlags(int flag) {
		mFlag |= flag;
	}

	public void updateValue() {
		switch (mDataType) {
		case DATATYPE_BOOLEAN:
			mBooleanVal = MxSettingHelper.getPreferenceBooleanValue(mKey,
					mContext, mWhere, mDefaultBooleanVal);
			break;
		case DATATYPE_INT:
			mIntVal = MxSettingHelper.getPreferenceIntValue(mKey, mContext,
					mWhere, mDefaultIntVal);

			break;
		case DATATYPE_STRING:
			mStringVal = MxSettingHelper.getPreferenceStringValue(mKey,
					mContext, mWhere, mDefaultStringVal);
			break;
		}
	}

	public boolean getBooleanValue() {
		return mBooleanVal;
	}

	public int getIntValue() {
		return mIntVal;
	}

	public String getStringValue() {
		return mStringVal;
	}

	/**
	 * The Context is removed as a listener before the write and added back afterwards, so the
	 * commit is made while it is unregistered. A Context that does not implement the interface
	 * throws ClassCastException at the first cast.
	 */
	public boolean saveValue(Boolean val) {
		MxSettingHelper
				.getPreferences(mContext, mWhere)
				.unregisterOnSharedPreferenceChangeListener(
						(SharedPreferences.OnSharedPreferenceChangeListener) mContext);
		boolean ret = MxSettingHelper.setPreferenceBooleanValue(mKey, val,
				mContext, mWhere);
		MxSettingHelper.getPreferences(mContext, mWhere)
				.registerOnSharedPreferenceChangeListener(
						(SharedPreferences.OnSharedPreferenceChangeListener) mContext);
		return ret;
	}

	public boolean saveValue(int val) {
		MxSettingHelper
				.getPreferences(mContext, mWhere)
				.unregisterOnSharedPreferenceChangeListener(
						(SharedPreferences.OnSharedPreferenceChangeListener) mContext);

		boolean ret = MxSettingHelper
				.setPreferenceIntValue(mKey, val, mContext, mWhere);
		
		MxSettingHelper.getPreferences(mContext, mWhere)
				.registerOnSharedPreferenceChangeListener(
						(SharedPreferences.OnSharedPreferenceChangeListener) mContext);
		return ret;
	}

	public boolean saveValue(String val) {
		MxSettingHelper
				.getPreferences(mContext, mWhere)
				.unregisterOnSharedPreferenceChangeListener(
						(SharedPreferences.OnSharedPreferenceChangeListener) mContext);
		boolean ret = MxSettingHelper.setPreferenceStringValue(mKey, val,
				mContext, mWhere);

		MxSettingHelper.getPreferences(mContext, mWhere)
				.registerOnSharedPreferenceChangeListener(
						(SharedPreferences.OnSharedPreferenceChangeListener) mContext);
		return ret;
	}

	/**
	 * Call updateValue first; until then the snapshot holds Java defaults (false, 0, null), and a
	 * null string always counts as changed. With FLAG_NEED_RESTART set, this returns false
	 * whatever is stored.
	 */
	public boolean check() {
		boolean ret = false;

		if ((mFlag & FLAG_NEED_RESTART) == FLAG_NEED_RESTART) {
		} else {
			switch (mDataType) {
			case DATATYPE_BOOLEAN:
				// XOR is true exactly when the snapshot and the stored boolean differ; for
				// example, true ^ false gives true.
				ret = mBooleanVal
						^ MxSettingHelper.getPreferenceBooleanValue(mKey,
								mContext, mWhere, mDefaultBooleanVal);
				break;
			case DATATYPE_INT:
				if (mIntVal != MxSettingHelper.getPreferenceIntValue(mKey,
						mContext, mWhere, mDefaultIntVal)) {
					ret = true;
				}
				break;
			case DATATYPE_STRING:
				if(mStringVal == null) ret = true;
				else if (!mStringVal.equals(MxSettingHelper.getPreferenceStringValue(
						mKey, mContext, mWhere, mDefaultStringVal))) 
					ret = true;
				break;
			}
		}
		return ret;
	}

	public String getKey() {
		return mKey;
	}

	public int getType() {
		return mDataType;
	}
}
