/*
 * Abstract base for content shown inside a SmaxView, holding its size, owning Launcher, name and
 * lifecycle state. lock, unlock and firstunlock set the state, and lock and unlock also set the
 * lock flag, before calling the onLock or onUnLock hook. Subclasses override these hooks and the
 * no-op lifecycle, command, touch and key methods, and must implement the three setting-vars
 * methods. Sensor listeners are registered through the view's SmaxSensorManager.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.syvalin.mxhome.util.SmaxSensorManager;

/**@hide*/
public abstract class SmaxContent {
	private static String LOG_TAG = "MXHome";

	protected int mWidth;
	protected int mHeight;
	protected Launcher mLauncher;
	protected Context mContext;
	protected SmaxView mMainView;
	protected boolean mIsAvail = true;
	protected int mState;

	/**
	 * Starts true, so content counts as locked until unlock is called.
	 */
	private boolean mLock = true;

	protected String mName;
	
	public static final int STATE_PAUSE = 0;
	public static final int STATE_BACKGROUND = 1;
	public static final int STATE_PREPARE = 2;
	public static final int STATE_FOREGROUND = 3;

	/**
	 * context must be a Launcher, or the cast in setActivity throws ClassCastException.
	 */
	SmaxContent(Context context, SmaxView sv) {
		mContext = context;
		setActivity((Launcher) mContext);
		mMainView = sv;
	}

	public void setContentName(String name) {
		mName = name;
	}

	public String getContentName() {
		return mName;
	}

	void setActivity(Launcher activity) {
		mLauncher = activity;
	}

	public boolean setSensorListener(int id, SensorEventListener sl) {
		SmaxSensorManager ssm = mMainView.getSmaxSensorManager();
		return ssm.setListener(id, sl);
	}

	public void removeSensorListener(SensorEventListener sl) {
		SmaxSensorManager ssm = mMainView.getSmaxSensorManager();
		ssm.removeListener(sl);
	}

	public abstract void applySettingVars(boolean force);

	public abstract void updateSettingVars();

	public abstract void initSettingVars();

	/**
	 * State is set before the hook, so onLock already sees STATE_PAUSE.
	 */
	public void lock() {
		mLock = true;
		mState = STATE_PAUSE;
		onLock();
	}

	public void unlock() {
		mLock = false;
		mState = STATE_BACKGROUND;
		onUnLock();
	}
	
	/**
	 * Leaves mLock unchanged, so islock() stays true until unlock is called.
	 */
	public void firstunlock() {
		mState = STATE_BACKGROUND;
		onUnLock();
	}

	public boolean islock() {
		return mLock;
	}

	public void setState(int state) {
		mState = state;
	}

	public int getState() {
		return mState;
	}

	public void setAvail(boolean avail) {
		mIsAvail = avail;
	}

	public boolean getAvail() {
		return mIsAvail;
	}

	/**
	 * Stores the new size for subclasses; the old size is not kept.
	 */
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		mWidth = width;
		mHeight = height;
	}
	public void onPause() {
	}

	public void onResume() {}
	
	public void onDestroy() {
	}

	public void onLock() {
	}

	public void onUnLock() {
	}

	public void onCommand(String m_aid, int inputStringNum, String[] inputStringArray) {
	}

	public void sendReflectObject(int inputObjectNum, Object[] inputObjectArray) {
	}

	/**
	 * Returning false reports the event as not handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
	    return false;
	}

	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}
}
