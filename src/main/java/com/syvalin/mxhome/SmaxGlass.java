/*
 * Bridges a theme-driven scripted view (mMainView) and the Android device. It loads the selected
 * theme package's setting definitions from that package's resources. It forwards touch, key,
 * sensor, widget, music, alarm and preference data to the view as string arrays through
 * sendExtendedEventWrapper. It answers the view's string commands in onCommand by branching on the
 * command name and then on the first arguments. Construction runs init, then initSettingVars, then
 * initThemePreferece, so mResources, mThemeContext and mPreferences exist before any command
 * arrives. REFLECT_INIT loads a class from the theme's APK and stores its methods in m and mob;
 * the "$"/REFLECT commands and sendReflectObject use them until a THEME_CHANGE clears them.
 */
package com.syvalin.mxhome;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.syvalin.mxhome.alarm.MxAlarmManager;
import com.syvalin.mxhome.desktop.notifier.NotifierManager;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.music.MusicPlayer;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;
import com.syvalin.mxhome.util.MxMediaPlayer;
import com.syvalin.mxhome.util.MxNetworkService;
import com.syvalin.mxhome.util.MxPictureManager;
import com.syvalin.mxhome.util.MxPreference;
import com.syvalin.mxhome.util.MxSoundManager;
import com.syvalin.mxhome.webview.MxWebView;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class SmaxGlass extends SmaxContent {
	/**
	 * Also passed to setContentName in the constructor, so it serves as this content's name as
	 * well as its log tag.
	 */
	private static String LOG_TAG = "MXHome";
	public static String MXHOME_PREFERENCE = "com.syvalin.mxhome.preference";
	/**
	 * Static and rewritten by every initThemePreferece call to "<theme package>.settings", so all
	 * instances share the name of the current theme's settings file.
	 */
	public static String MXHOME_THEME_PREFERENCE;
	// transition direction
	public static final int ANIM_DIRECTION_IN = 0;
	public static final int ANIM_DIRECTION_OUT = 1;
	public static final int ANIM_DIRECTION_SET = 2;
	// transition position
	public static final int DIRECTION_TOP = 0;
	public static final int DIRECTION_BOTTOM = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_RIGHT = 3;
	/**
	 * Sizes mWidgetStatus, so valid widget indexes are 0 to 3 (battery, wifi, bluetooth, vibrate);
	 * HOME_WIDGET_ALL (4) is only a notify target, never an array index.
	 */
	private int mWidgetNum = 4;
	private int[] mWidgetStatus;
	/**
	 * Armed by the first accelerometer sample over SHAKE_THRESHOLD; a second consecutive one sends
	 * the shake event and disarms it.
	 */
	private boolean isSnap;
	/**
	 * Time in milliseconds of the last processed accelerometer sample; reset when listeners are
	 * registered so the first gap is measured from registration.
	 */
	private long lastTime;
	private float speed;
	/**
	 * Axis values of the last processed sample, used as the baseline for the next speed
	 * calculation.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	private float x, y, z;
	/**
	 * True from the moment registration is scheduled until the removal worker finishes; it stops
	 * sensorOn and the UI handler from registering the listeners twice.
	 */
	private boolean mResisterSensor;
	private static final int SHAKE_THRESHOLD = 700;
	private static final int VIBRATE_DURATION = 35; // the duration in
													// milliseconds

	final int paramCount = 4;

	private Vibrator mVibrator = null;
	private Context mThemeContext;

	public static final int UI_SENSOR_ON = 0;
	MusicPlayer mPlayer = null;

	/**
	 * Registers the sensor listeners on the handler's thread when UI_SENSOR_ON arrives, the
	 * theme's sensor setting exists and is on, and the listeners are not yet registered; any other
	 * message is ignored.
	 */
	protected final Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;

			case UI_SENSOR_ON:

				if (pref_bSensorOn != null) {

					if (pref_bSensorOn.getBooleanValue()) {
						if (!mResisterSensor) {
							setSensorListener(Sensor.TYPE_ACCELEROMETER, mAccelerometerListener);
							setSensorListener(Sensor.TYPE_ORIENTATION, mOrientationListener);
							// Restarting the clock here keeps the first accelerometer gap from
							// spanning the whole unregistered period.
							lastTime = System.currentTimeMillis();
							mResisterSensor = true;
						}
					}
				}
			} // end of case

		}
	};
	private ArrayList<LinkItem> mItemPosList;
	/**
	 * Instance and class loaded from the theme APK by REFLECT_INIT; both stay null for the
	 * built-in theme or when loading fails.
	 */
	Object new_instance = null;
	Class<?> handler = null;
	/**
	 * Starts at 2 and is replaced by the theme's mx_coverpage_position value parsed as an int; a
	 * non-numeric value makes Integer.parseInt throw.
	 */
	public int coverposition;

	private Resources mResources;
	// customizing variable
	private ArrayList<MxSettingValue> mPreferences;
	/**
	 * Null when the theme defines no mx_check_sensor key, which leaves every sensor path switched
	 * off.
	 */
	private MxSettingValue pref_bSensorOn;

	/**
	 * Last orientation values given to the three-argument move, used to suppress sends for changes
	 * under 0.5.
	 */
	public float premx = 0, premy = 0;
	/**
	 * Handler name registered by the HARD_KEY BACK command; while it is null, back key presses are
	 * not consumed here.
	 */
	String mBackKey;
	String apkName = null;
	boolean mMultiTouch;
	boolean mMultiTouchSend;
	/**
	 * Defaults to 1, ANIM_DIRECTION_OUT.
	 */
	public int mAnimDirection = 1;
	private MxSoundManager mxSoundManager;
	private MxMediaPlayer mxMediaPlayer;
	/**
	 * Reflective command2 and commandobject methods of the theme class, found by REFLECT_INIT.
	 */
	Method m = null, mob = null;
	// Sensor Data
	private static final int DATA_X = 0;
	private static final int DATA_Y = 1;
	private static final int DATA_Z = 2;
	// read variable type
	private static final int TYPE_BOOLEAN = 1;
	private static final int TYPE_INT = 2;
	private static final int TYPE_STRING = 3;
	/**
	 * Reused by every three-argument move call; slot 0 keeps its tag and slots 1 to 3 are
	 * overwritten before each send, so the same array object is sent each time.
	 */
	String[] params = new String[paramCount];

	/**
	 * init runs before the vibrator is fetched; params slots 1 to 3 are filled with spaces only
	 * until the first move call overwrites them.
	 */
	SmaxGlass(Context context, SmaxView smaxView) {
		super(context, smaxView);
		setContentName(LOG_TAG);
		init();
		mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		params[0] = new String("G_SENCER_HANDLER");
		params[1] = new String("                ");
		params[2] = new String("                ");
		params[3] = new String("                ");
	}

	private void init() {
		final ViewConfiguration configuration = ViewConfiguration
				.get(mMainView.getContext());
		// Replaced again in initSettingVars, which init calls next.
		mItemPosList = new ArrayList<LinkItem>();
		mWidgetStatus = new int[mWidgetNum];
		initSettingVars();
	}

	/**
	 * Reads the selected theme value, which has the form "<package>@...", and keeps the text
	 * before the last '@'. A value with no '@' makes substring throw
	 * StringIndexOutOfBoundsException. The method then loads that package's resources and context
	 * and builds mPreferences from its key and type string ranges.
	 */
	void initThemePreferece(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String curtheme = MxSettingHelper.getPreferenceStringValue(
				context.getString(R.string.key_mx_list_themes), mContext,
				MxSettingValue.MXHOME_PREFERENCE,
				mContext.getString(R.string.val_mx_list_themes));
		String curthemepackage = curtheme.substring(0,
				curtheme.lastIndexOf('@'));
		// Cleared first so that a theme without an mx_check_sensor key leaves it null instead of
		// keeping the previous theme's setting.
		pref_bSensorOn = null;
		try {
			mResources = packageManager
					.getResourcesForApplication(curthemepackage);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An uninstalled theme falls back to the built-in one.
			curthemepackage = context.getPackageName();
			mResources = context.getResources();
		}

		// Default cover position for a theme that lacks the mx_coverpage_position key.
		coverposition = 2;

		// If this lookup fails, mThemeContext keeps its earlier value, which is null on the first
		// call.
		try {
			mThemeContext = context.createPackageContext(curthemepackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		MXHOME_THEME_PREFERENCE = curthemepackage + ".settings";

		// The theme marks a block of key strings with key_theme_start and key_theme_end and a
		// parallel block of type strings after type_theme_start; the loop uses id arithmetic, so
		// the blocks must have consecutive ids in the same order. Example: start id 100 and end id
		// 104 give keystart 101 and count 3, so keys 101, 102 and 103 pair with types typestart,
		// typestart+1 and typestart+2. A missing marker gives id 0, so keystart is 1, count is -1
		// and no setting is loaded.
		final int keystart = mResources.getIdentifier("key_theme_start",
				"string", curthemepackage) + 1;
		final int keyend = mResources.getIdentifier("key_theme_end", "string",
				curthemepackage);
		int count = keyend - keystart;
		final int typestart = mResources.getIdentifier("type_theme_start",
				"string", curthemepackage) + 1;
		int i;
		i = mResources.getIdentifier("val_theme_start", "string",
				curthemepackage)
				+ 1;

		mPreferences = new ArrayList<MxSettingValue>();

		for (int k = 0; k < count; k++) {

			String key = mResources.getString(keystart + k);

			// The sensor setting is kept apart from mPreferences, so the generic notify loops
			// never send it to the view.
			if (key.equals("mx_check_sensor")) {
				pref_bSensorOn = new MxSettingValue(mThemeContext, key,
						TYPE_BOOLEAN, MXHOME_THEME_PREFERENCE);
				continue;
			} else if (key.equals("allprograms.bginfo")) {
				continue;
			}

			else if (key.equals("mx_coverpage_position")) {
				MxSettingValue tempmx = new MxSettingValue(mThemeContext, key,
						TYPE_STRING, MXHOME_THEME_PREFERENCE);
				tempmx.updateValue();
				if (tempmx.getStringValue() != null)
					coverposition = Integer.parseInt(tempmx.getStringValue());
				else
					coverposition = 2;
			}

			int preferenceType = TYPE_BOOLEAN;

			// A type id with no string resource throws Resources.NotFoundException, and that key
			// is skipped.
			try {
				preferenceType = getPreferenceType(mResources, typestart + k);
			} catch (Exception e) {
				continue;
			}

			switch (preferenceType) {
			case TYPE_BOOLEAN:
				MxSettingValue mx = new MxSettingValue(mThemeContext, key,
						TYPE_BOOLEAN, MXHOME_THEME_PREFERENCE);
				mPreferences.add(mx);
				break;
			case TYPE_INT:
				MxSettingValue mx1 = new MxSettingValue(mThemeContext, key,
						TYPE_INT, MXHOME_THEME_PREFERENCE);
				mPreferences.add(mx1);
				break;
			case TYPE_STRING:
				MxSettingValue mx2 = new MxSettingValue(mThemeContext, key,
						TYPE_STRING, MXHOME_THEME_PREFERENCE);
				mPreferences.add(mx2);
				break;
			}
		}
	}

	/**
	 * Matches "boolean", "int" and "String" case-sensitively; any other text counts as a boolean.
	 */
	private static int getPreferenceType(Resources resources, int resid) {
		int ret = TYPE_BOOLEAN;
		if (resources.getString(resid).equals("boolean")) {
			ret = TYPE_BOOLEAN;
		} else if (resources.getString(resid).equals("int")) {
			ret = TYPE_INT;
		} else if (resources.getString(resid).equals("String")) {
			ret = TYPE_STRING;
		} else {
			ret = TYPE_BOOLEAN;
		}
		return ret;
	}

	/**
	 * Linear search returning the first setting whose key matches, or null; a null key throws
	 * NullPointerException.
	 */
	private MxSettingValue findPreference(String key) {
		Iterator<MxSettingValue> iterator = mPreferences.iterator();
		MxSettingValue pref;
		while (iterator.hasNext()) {
			pref = iterator.next();
			if (key.equals(pref.getKey())) {
				return pref;
			}
		}
		return null;
	}

	public int getWidgetNum() {
		return mWidgetNum;
	}

	/**
	 * No bounds check: an index outside 0 to 3, such as HOME_WIDGET_ALL, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setWidgetStatus(int idx, int val) {
		if (mWidgetStatus != null)
			mWidgetStatus[idx] = val;
	}

	/**
	 * Persists through SystemStatus only; the in-memory array changes only when applySettingVars
	 * reloads it or a caller uses setWidgetStatus.
	 */
	public void saveWidgetStatus(int idx, int val) {
		SystemStatus.setStatus(mContext, idx, val);
	}

	public int getWidgetStatus(int idx) {
		return (mWidgetStatus != null) ? mWidgetStatus[idx] : 0;
	}

	/**
	 * Reloads the theme settings, then rebuilds the eight shortcut slots keyed
	 * "mx_nomenu_shortcut0" to "mx_nomenu_shortcut7". Slots 4 and 5 default to call and message
	 * when they were never saved. Playing theme media is stopped and the sound pool released, so
	 * later sounds load from the new theme context.
	 */
	public void initSettingVars() {
		initThemePreferece(mContext);
		mItemPosList = new ArrayList<LinkItem>();
		for (int i = 0; i < 8; i++) {
			mItemPosList.add(new LinkItem(mContext, "mx_nomenu_shortcut" + i));
		}
		// getItem reads the saved value; ITEM_INIT means the slot was never saved.
		int item = mItemPosList.get(4).getItem();
		if (item == LinkItem.ITEM_INIT) {
			mItemPosList.get(4).setItem(LinkItem.ITEM_CALL, true);
		}
		if (mItemPosList.get(5).getItem() == LinkItem.ITEM_INIT) {
			mItemPosList.get(5).setItem(LinkItem.ITEM_MESSAGE, true);
		}
		if (mxMediaPlayer != null) {
			mxMediaPlayer.stop();
		}
		if (mxSoundManager != null) {
			mxBeepRelease();
		}
	}

	public void updateSettingVars() {
	}

	/**
	 * Sends the cover position to the view on every call. Then it returns early while locked,
	 * unless this is the first call after bfirstunlock was set. Otherwise it refreshes counters
	 * and widget states, applies the sensor setting and sends settings: force sends every one,
	 * otherwise only those whose check() is true.
	 */
	@Override
	public void applySettingVars(boolean force) {
		int i;
		for (i = 0; i < mPreferences.size(); i++) {
			MxSettingValue mx = mPreferences.get(i);
			if (mx.getKey().equals("mx_coverpage_position")) {
				mx.updateValue();
				if (mx.getStringValue() != null) {
					coverposition = Integer.parseInt(mx.getStringValue());
				} else
					coverposition = 2;
				Integer tempInt = coverposition;

				String[] tempStr = { "mx_coverpage_position", tempInt.toString() };
				mMainView.sendExtendedEventWrapper(tempStr,
						tempStr.length);
			}
		}

		// The first call after bfirstunlock is set always continues even when locked, and it
		// clears the flag so later locked calls return.
		if (mMainView.bfirstunlock == true) {
			mMainView.bfirstunlock = false;
		} else {
			if (islock() == true)
				return;

		}

		mMainView.updateCounters();
		// Reloads widgets 0 to 3 from persisted status before announcing each one.
		for (int target = 0; target < 4; target++) {
			setWidgetStatus(target, SystemStatus.getStatus(mContext, target));
			notifyWidgetStatus(target);
		}
		// When the sensor setting is turned off, move(0, 0) also sends a zero tilt so the view
		// does not keep the last orientation.
		if (pref_bSensorOn != null && (force || pref_bSensorOn.check())) {
			pref_bSensorOn.updateValue();
			boolean bSensorOn = pref_bSensorOn.getBooleanValue();
			if (bSensorOn) {
				sensorOn();
			} else {
				sensorOff();
				move(0.0F, 0.0F);
			}
		}

		for (i = 0; i < mPreferences.size(); i++) {
			MxSettingValue mx = mPreferences.get(i);
			if (force || mx.check()) {
				mx.updateValue();
				switch (mx.getType()) {
				default:
					break;
				case TYPE_BOOLEAN:
					notifyPreference(mx.getKey(),
							Boolean.valueOf(mx.getBooleanValue()));
					break;
				case TYPE_INT:
					notifyPreference(mx.getKey(), mx.getIntValue());
					break;
				case TYPE_STRING:
					notifyPreference(mx.getKey(), mx.getStringValue());
					break;
				}
			}
		}
	}

	/**
	 * Forwards touches with type 20 and action codes 1 for down, 3 for move and 2 for release,
	 * with coordinates truncated to ints; it returns true for every action, so all touches are
	 * consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float fx = event.getX();
		float fy = event.getY();
		int nx = (int) fx;
		int ny = (int) fy;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMainView.handlePlayerEventWrapper(20, 1, nx, ny,
					event.getEventTime());
			return true;
		case MotionEvent.ACTION_MOVE:
			mMainView.handlePlayerEventWrapper(20, 3, nx, ny,
					event.getEventTime());
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:

			// Cancel, outside and up are all sent as a release, unless mMultiTouch is set; in that
			// case the flags are cleared and no release is sent.
			if (!mMultiTouch)
				mMainView.handlePlayerEventWrapper(20, 2, nx, ny,
						event.getEventTime());
			else {
				mMultiTouch = false;
				mMultiTouchSend = false;
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Consumes the back key only after the view has registered a handler name through HARD_KEY
	 * BACK; otherwise it returns false so default handling runs.
	 */
	public boolean onKeyEvent(KeyEvent event) {
		boolean bRet = false;

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (mBackKey != null) {
				notifyKeyEvent(mBackKey);
				bRet = true;
			}
			break;
		default:
			break;
		}

		return bRet;
	}

	/**
	 * When locked, sensors are left alone here because onLock has already stopped them.
	 */
	@Override
	public void onPause() {
		if (islock() == false)
			sensorOff();
		if (mxMediaPlayer != null)
			mxMediaPlayer.pause();
		if (mxSoundManager != null)
			mxBeepStop();
	}

	@Override
	public void onResume() {
		// Runs first so the sensor setting is current before sensorOn reads it.
		applySettingVars(false);
		if (islock() == false)
			sensorOn();
		if (mxMediaPlayer != null) {
			// Theme media resumes only while this content is in the foreground.
			if (STATE_FOREGROUND == getState()) {
				mxMediaPlayer.resume();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null)
			mPlayer.destroy();
	}

	@Override
	public void onLock() {
		sensorOff();
		if (mxMediaPlayer != null)
			mxMediaPlayer.pause();
		if (mxSoundManager != null)
			mxBeepStop();
	}

	/**
	 * Re-reads the sensor setting before sensorOn, because sensorOn checks the cached boolean
	 * value.
	 */
	@Override
	public void onUnLock() {
		applySettingVars(false);
		if (pref_bSensorOn != null) {
			pref_bSensorOn.updateValue();
			boolean bSensorOn = pref_bSensorOn.getBooleanValue();
			if (bSensorOn) {
				sensorOn();
			}
		}
		if (mxMediaPlayer != null)
			mxMediaPlayer.resume();
	}

	/**
	 * Synchronized, and sets the flag before starting the worker, so a repeated call returns at
	 * once instead of registering twice. Registration happens on a new thread and also needs the
	 * setting on and Utilities.checkScreen to pass.
	 */
	public synchronized void sensorOn() {
		if (null != pref_bSensorOn && pref_bSensorOn.getBooleanValue()
				&& !mResisterSensor && Utilities.checkScreen(mContext)) {
			mResisterSensor = true;
			Thread worker = new Thread(new Runnable() {
				public void run() {
					setSensorListener(Sensor.TYPE_ACCELEROMETER, mAccelerometerListener);
					setSensorListener(Sensor.TYPE_ORIENTATION, mOrientationListener);
					lastTime = System.currentTimeMillis();
				}
			});
			worker.start();
		}
	}

	/**
	 * The flag is cleared only after the worker has removed both listeners, so a sensorOn call
	 * made in between returns without registering.
	 */
	public void sensorOff() {
		if (mResisterSensor) {
			Thread worker = new Thread(new Runnable() {
				public void run() {
					removeSensorListener(mAccelerometerListener);
					removeSensorListener(mOrientationListener);
					mResisterSensor = false;
				}
			});
			worker.start();
		}
	}

	/**
	 * Only accelerometer samples (type 1) taken while in the foreground count, and samples less
	 * than 100 ms after the last processed one are dropped.
	 */
	SensorEventListener mAccelerometerListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			if ((STATE_FOREGROUND == getState())
					&& (event.sensor.getType() == 1)) {
				long currentTime = System.currentTimeMillis();
				long gapOfTime = currentTime - lastTime;

				if (gapOfTime > 100) {
					lastTime = currentTime;
					x = event.values[DATA_X];
					y = event.values[DATA_Y];
					z = event.values[DATA_Z];

					// Speed is the absolute change in the sum of the three axes divided by the gap
					// in ms, times 10000. Example: a change of 1.5 over 200 ms gives 75, under the
					// threshold; a change of 16 over 150 ms gives about 1067, over 700. The gap is
					// always over 100, so the division cannot be by zero.
					speed = Math.abs(x + y + z - lastX - lastY - lastZ)
							/ gapOfTime * 10000;

					// Two consecutive over-threshold samples are needed: the first arms isSnap,
					// the second sends SHAKE_HANDLER with the speed and disarms, and any slower
					// sample disarms.
					if (speed > SHAKE_THRESHOLD) {
						if (!isSnap) {
							isSnap = true;
						} else {
							String[] params = new String[2];
							params[0] = new String("SHAKE_HANDLER");
							params[1] = new String(Float.toString(speed));
							mMainView.sendExtendedEventWrapper(params,
									params.length);
							isSnap = false;
						}
					} else
						isSnap = false;

					// The baseline is updated only for processed samples, so a dropped sample's
					// values never affect the next speed.
					lastX = event.values[DATA_X];
					lastY = event.values[DATA_Y];
					lastZ = event.values[DATA_Z];
				}
			}
		}
	};

	/**
	 * For TYPE_ORIENTATION, values[0] is azimuth, [1] pitch and [2] roll; half the roll becomes
	 * the horizontal tilt and the pitch the vertical tilt, while in the foreground.
	 */
	private SensorEventListener mOrientationListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			if (STATE_FOREGROUND == getState()) {
				move(event.values[DATA_Z] / 2,
						event.values[DATA_Y],
						event.values[DATA_X]);
			}
		}
	};

	/**
	 * Sends a freshly built array with the truncated values and leaves premx and premy unchanged;
	 * it is used to zero the tilt when the sensor is switched off.
	 */
	public void move(float mx, float my) {
		String[] params = new String[3];

		params[0] = new String("G_SENCER_HANDLER");
		params[1] = new String(String.valueOf((int) mx));
		params[2] = new String(String.valueOf((int) my));
		mMainView.sendExtendedEventWrapper(params, params.length);
	}

	/**
	 * Sends only when the horizontal or vertical value moved by 0.5 or more since the previous
	 * call; an azimuth change alone sends nothing. premx and premy are updated even without a
	 * send, so slow drift is never sent: 10.0, then 10.4, then 10.8 is two steps of 0.4 and sends
	 * nothing.
	 */
	public void move(float mx, float my, float azimuth) {

		float disx = this.premx - mx;
		float disy = this.premy - my;

		if (Math.abs(disx) >= 0.5 || Math.abs(disy) >= 0.5) {
			params[1] = String.valueOf((int) mx);
			params[2] = String.valueOf((int) my);
			params[3] = String.valueOf((int) azimuth);
			mMainView.sendExtendedEventWrapper(params, params.length);
		}

		premx = mx;
		premy = my;

	}

	/**
	 * Widget indexes shared with the view's WIDGET_STATUS commands and with mWidgetStatus.
	 */
	private static final int HOME_WIDGET_BATTERY = 0;
	private static final int HOME_WIDGET_WIFI = 1;
	private static final int HOME_WIDGET_BLUETOOTH = 2;
	private static final int HOME_WIDGET_VIBRATE = 3;
	private static final int HOME_WIDGET_ALL = 4;
	private static final int ITEM_SLOT_NUM = 10;

	/**
	 * One shortcut slot. mItem is loaded lazily from the launcher preferences under mTag. In item
	 * mode the launch intent is stored under "<item>_itemintent"; in user mode it is stored under
	 * "<tag>_userintent". An inner class because the launch code uses the outer mLauncher.
	 */
	public class LinkItem {
		public static final int ITEM_ADDRESS_BOOK = 0;
		public static final int ITEM_EMAIL = 1;
		public static final int ITEM_CAMERA = 2;
		public static final int ITEM_INTERNET = 3;
		public static final int ITEM_CALL = 4;
		public static final int ITEM_MESSAGE = 5;
		public static final int ITEM_GALLERY = 6;
		public static final int ITEM_MUSIC = 7;
		public static final int ITEM_SETTING = 8;
		public static final int ITEM_CALENDAR = 9;
		public static final int ITEM_GMAIL = 10;
		/**
		 * Marks a slot whose item has not been loaded or was never saved.
		 */
		public static final int ITEM_INIT = 100;
		public static final int MODE_ITEMLINK = 0;
		public static final int MODE_USERLINK = 1;
		Intent mIntent;
		Context mContext;
		String mTag;
		int mItem;
		int mMode = 0;

		LinkItem(Context context, String tag) {
			mContext = context;
			mTag = tag;
			mItem = ITEM_INIT;
		}

		/**
		 * An unsaved slot reads ITEM_INIT back as the default, so it goes to the preferences again
		 * on every call until something is saved.
		 */
		int getItem() {
			if (mItem == ITEM_INIT) {
				mItem = MxSettingHelper.getPreferences(mContext,
						MxSettingValue.MXHOME_PREFERENCE).getInt(mTag,
						ITEM_INIT);
			}
			return mItem;
		}

		/**
		 * Saves first when asked, then drops and reloads the cached intent so it belongs to the
		 * new item.
		 */
		void setItem(int item, boolean isfilesave) {
			if (isfilesave) {
				saveItem(item);
			}
			mItem = item;
			// The old item's intent is dropped, so the new item's is loaded.
			mIntent = null;
			if (mMode == MODE_ITEMLINK) {
				mIntent = getIntent();
			}
		}

		/**
		 * Unregisters the context as a preference listener around its own write so the change is
		 * not reported back to it; a context that does not implement the listener interface makes
		 * the cast throw ClassCastException.
		 */
		private void saveItem(int item) {
			SharedPreferences preference = MxSettingHelper.getPreferences(
					mContext, MxSettingValue.MXHOME_PREFERENCE);
			preference
					.unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) mContext);
			MxSettingHelper.setPreferenceIntValue(mTag, item, mContext,
					MxSettingValue.MXHOME_PREFERENCE);
			preference
					.registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) mContext);
		}

		/**
		 * Returns the cached intent, or loads and parses the stored URI once; a missing or
		 * unparsable URI leaves it null.
		 */
		Intent getIntent() {
			if (mMode == MODE_ITEMLINK) {
				if (mIntent == null) {
					SharedPreferences preference = MxSettingHelper
							.getPreferences(mContext,
									MxSettingValue.MXHOME_PREFERENCE);
					String intentUri = preference.getString(mItem
							+ "_itemintent", null);
					if (intentUri != null) {
						try {
							mIntent = Intent.parseUri(intentUri, 0);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if (mIntent == null) {
					SharedPreferences preference = MxSettingHelper
							.getPreferences(mContext,
									MxSettingValue.MXHOME_PREFERENCE);
					String intentUri = preference.getString(mTag
							+ "_userintent", null);
					if (intentUri != null) {
						try {
							mIntent = Intent.parseUri(intentUri, 0);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return mIntent;
		}

		/**
		 * A null intent removes the stored entry. In item mode only the stored preference changes
		 * and mIntent keeps its cached value until setItem clears it; in user mode the cache is
		 * replaced as well.
		 */
		void setIntent(Intent intent) {
			if (mMode == MODE_ITEMLINK) {
				if (intent != null) {
					SharedPreferences preference = MxSettingHelper
							.getPreferences(mContext,
									MxSettingValue.MXHOME_PREFERENCE);
					preference
							.edit()
							.putString(mItem + "_itemintent", intent.toURI())
							.commit();
				} else {
					SharedPreferences preference = MxSettingHelper
							.getPreferences(mContext,
									MxSettingValue.MXHOME_PREFERENCE);
					preference.edit().remove(mItem + "_itemintent").commit();
				}
			} else {
				if (intent != null) {
					SharedPreferences preference = MxSettingHelper
							.getPreferences(mContext,
									MxSettingValue.MXHOME_PREFERENCE);
					preference.edit()
							.putString(mTag + "_userintent", intent.toURI())
							.commit();
				} else {
					SharedPreferences preference = MxSettingHelper
							.getPreferences(mContext,
									MxSettingValue.MXHOME_PREFERENCE);
					preference.edit().remove(mTag + "_userintent").commit();
				}
				mIntent = intent;
			}
		}

		void StartDefaultAction() {
			StartDefaultAction(true);
		}

		/**
		 * Builds the default intent for mItem with new-task flags. haslink true uses
		 * startActivityThrow, so failures reach the caller (CLICK_ITEM then falls back to the
		 * stored link); false uses startActivitySafely. The call and message branches start
		 * activities themselves. An unknown item launches an intent with only flags, and lookups
		 * that find no app leave the intent null.
		 */
		void StartDefaultAction(boolean haslink) {
			int item = mItem;
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			switch (item) {
			case ITEM_ADDRESS_BOOK:
				intent.setAction(Intent.ACTION_VIEW);
				// One specific device model gets an explicit contacts activity; every other device
				// views the people content URI.
				if (Build.MODEL.toString().equals("SHW-M180S")) {
					intent.setComponent(new ComponentName("com.android.contacts",
			                "com.sec.android.app.contacts.PhoneBookSplitTopMenuActivity"));
				}
				else {
					intent.setData(Uri.parse("content://contacts/people/"));
				}
				break;
			case ITEM_EMAIL:
				// Tries a fixed list of mail packages in order; the first one installed wins, and
				// null remains when none is.
				intent = mContext.getPackageManager()
						.getLaunchIntentForPackage("com.android.email");
				if (intent == null)
					intent = mContext.getPackageManager()
							.getLaunchIntentForPackage("com.htc.android.mail");
				if (intent == null)
					intent = mContext.getPackageManager()
							.getLaunchIntentForPackage("com.google.android.email");

				if (intent == null)
					intent = mContext.getPackageManager()
							.getLaunchIntentForPackage("com.lge.email");
				break;
			case ITEM_CAMERA:
				Intent findcam = new Intent();
				findcam.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent = mLauncher.findIntent(findcam, false);
				break;
			case ITEM_INTERNET:
				intent = mLauncher.getPackageManager()
						.getLaunchIntentForPackage("com.android.browser");
				break;
			// The call screen is launched here and every exception is swallowed, so the haslink
			// caller never sees a failure for this item.
			case ITEM_CALL:
				Intent findcall = new Intent();
				findcall.setData(Uri.parse("tel:"));
				findcall.setAction(Intent.ACTION_VIEW);
				try {
					mLauncher.startActivityThrow(findcall);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			// Tries the message list first; if launching it throws, it falls back to an "mmsto"
			// view intent, which is launched at the end of the method.
			case ITEM_MESSAGE:
				Intent findmsg = new Intent();
				findmsg.setAction(Intent.ACTION_MAIN);
				findmsg.setType("vnd.android-dir/mms-sms");

				intent = mLauncher.findIntent(findmsg, true);
				try {
					mLauncher.startActivityThrow(intent);
					return;
				} catch (Exception e) {
					Intent findmsg1 = new Intent();
					findmsg1.setAction(Intent.ACTION_VIEW);
					findmsg1.setData(Uri.parse("mmsto://"));
					intent = mLauncher.findIntent(findmsg1, true);
				}

				break;
			case ITEM_GALLERY:
				Intent findgallay = new Intent();
				findgallay.setAction(Intent.ACTION_PICK);
				findgallay.setType("vnd.android.cursor.dir/image");
				intent = mLauncher.findIntent(findgallay, true);
				break;
			case ITEM_MUSIC:
				Intent findmusic = new Intent();
				findmusic.setAction(Intent.ACTION_PICK);
				// One specific product uses a track listing type instead of the audio listing.
				if (Build.PRODUCT.equals("htc_bravo"))
					findmusic.setType("vnd.android.cursor.dir/track");
				else
					findmusic.setType("vnd.android.cursor.dir/audio");
				intent = mLauncher.findIntent(findmusic, true);
				break;
			case ITEM_SETTING:
				intent.setAction(Settings.ACTION_SETTINGS);
				break;
			case ITEM_CALENDAR:
				intent = mLauncher.getPackageManager()
						.getLaunchIntentForPackage("com.android.calendar");
				if (intent == null)
					intent = mLauncher
							.getPackageManager()
							.getLaunchIntentForPackage("com.google.android.calendar");
				if (intent == null)
					intent = mLauncher.getPackageManager()
							.getLaunchIntentForPackage("com.htc.calendar");
				break;
			case ITEM_GMAIL:
				intent = mLauncher.getPackageManager()
						.getLaunchIntentForPackage("com.google.android.gm");
				break;
			default:
				break;
			}
			if (haslink)
				mLauncher.startActivityThrow(intent);
			else {
				mLauncher.startActivitySafely(intent);
			}
		}
	}

	/**
	 * Returns the first slot whose item equals the argument, or null; getItem may load from
	 * preferences on the way.
	 */
	LinkItem findLinkItem(int item) {
		for (int i = 0; i < mItemPosList.size(); i++) {
			if (mItemPosList.get(i).getItem() == item) {
				return mItemPosList.get(i);
			}
		}
		return null;
	}

	/**
	 * Does nothing until REFLECT_INIT has found commandobject; reflection failures are only
	 * logged.
	 */
	public void sendReflectObject(int inputObjectNum, Object[] inputObjectArray) {
		try {
			if (mob != null)
				mob.invoke(new_instance, inputObjectNum, inputObjectArray);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Branches on the command name, then on inputStringArray[0] and [1]; most replies go through
	 * setFlashVar("returnValue") or through events. Array slots are read without length checks and
	 * numbers parsed without guards, so a short array throws ArrayIndexOutOfBoundsException and
	 * bad numbers throw NumberFormatException.
	 */
	@Override
	public void onCommand(String command, int inputStringNum,
			final String[] inputStringArray) {
		if (command.equals("Get")) {
			if (inputStringArray[0].equals("HOME_SCREEN")) {
				if (inputStringArray[1].equals("ITEM_POSITION")) {
					// A never-saved slot takes its own index as item and is saved: slot 2 gets
					// item 2 (ITEM_CAMERA), and "2" is returned.
					int slotnum = Integer.parseInt(inputStringArray[2]);
					int item = mItemPosList.get(slotnum).getItem();
					if (item == LinkItem.ITEM_INIT) {
						item = slotnum;
						mItemPosList.get(slotnum).setItem(item, true);
					}
					mMainView.mSmaxInterface.setFlashVar("returnValue",
							String.valueOf(item));
				} else if (inputStringArray[1].equals("WIDGET_STATUS")) {
					int target = Integer.parseInt(inputStringArray[2]);
					mMainView.mSmaxInterface.setFlashVar("returnValue",
							String.valueOf(SystemStatus.getStatus(mContext,
									target)));
				} else if (inputStringArray[1].equals("SNAPDRAGON")) {
					int ret = 0;
					// Returns 1 only when the renderer name equals this fixed string, else 0.
					if (mMainView.mGLRenderer.equals("Adreno"))
						ret = 1;
					mMainView.mSmaxInterface.setFlashVar("returnValue",
							String.valueOf(ret));

				} else if (inputStringArray[1].equals("MUSIC_PLAYER")) {
					if (inputStringArray[2].equals("GET_INFO")) {
						String title = null;
						String state = null;
						String val = null;
						if (mPlayer != null) {
							title = mPlayer.getTrackName();
							state = String.valueOf(mPlayer.getPlayState());
						}
						// With no track title, a message chosen by storage state replaces it; the
						// reply is "title#state", and state defaults to "0" when no player exists.
						if (title == null) {
							String status = Environment
									.getExternalStorageState();
							String errorState = null;
							if (status.equals(Environment.MEDIA_SHARED)
									|| status.equals(Environment.MEDIA_UNMOUNTED)) {
								int resId = R.string.sdcard_busy_title;
								errorState = mLauncher.getString(resId);
							} else if (status.equals(Environment.MEDIA_REMOVED)) {
								int resId = R.string.sdcard_missing_title;
								errorState = mLauncher.getString(resId);
							} else {
								if (mPlayer != null && mPlayer.isScanning()) {
									int resId = R.string.missing_file;
									errorState = mLauncher.getString(resId);
								} else {
									int resId = R.string.player_notstarted;
									errorState = mLauncher.getString(resId);
								}
							}
							title = errorState;
						}
						if (state == null)
							state = String.valueOf(0);
						val = title + "#" + state;
						mMainView.mSmaxInterface.setFlashVarEx("musicPlayerInfo",
								val, '#');
					}
				} else if (inputStringArray[1].equals("MUSIC_PLAYER2")) {
					if (inputStringArray[2].equals("REPEAT")) {
						if (mPlayer != null) {
							String result = String.valueOf(mPlayer
									.getRepeatMode());
							mMainView.mSmaxInterface.setFlashVar("returnValue",
									result);
						}
					} else if (inputStringArray[2].equals("SHUFFLE")) {
						if (mPlayer != null) {
							String result = String.valueOf(mPlayer
									.getShuffleMode());
							mMainView.mSmaxInterface.setFlashVar("returnValue",
									result);
						}
					}
				} else if (inputStringArray[1].equals("GALLERY_IMAGE")) {
					// Arguments are id, width, height and a pick flag. The picture manager is
					// created on first use. Picking starts an activity with request code 20, whose
					// result later goes out through sendEventPickPicture(String) with the stored
					// id; otherwise the stored picture is sent at once.
					int id = Integer.parseInt(inputStringArray[2]);
					int width = Integer.parseInt(inputStringArray[3]);
					int height = Integer.parseInt(inputStringArray[4]);
					boolean isPick = inputStringArray[5].equals("1");
					if (mLauncher.mPictureManager == null) {
						mLauncher.mPictureManager = new MxPictureManager(
								mLauncher);
						mLauncher.mPictureManager.init();
					}
					if (isPick) {

						mLauncher.mPictureManager.setId(id);
						mLauncher.mPictureManager.setSize(width, height);
						mLauncher.mPictureManager.startPickActivity(mLauncher,
								20);

					} else {
						sendEventPickPicture(id, mLauncher.mPictureManager
								.getMemoviePicture(id));
					}
				}

			} else if (inputStringArray[0].equals("guidePopupActive")) {
				// Replies "1" once each time the default guide value rises above the stored one:
				// stored 2 and default 3 saves 3 and replies 1, then the next call replies 0.
				MxPreference mp = new MxPreference(mThemeContext,
						MXHOME_THEME_PREFERENCE);
				int save_guidevalue = mp
						.getKeyIntValue("mx_save_guidevalue");
				int default_guidevalue = Integer.valueOf(mContext
						.getResources().getString(R.string.val_mx_default_guidevalue));
				// 저장된 값과 default 값 비교
				if (save_guidevalue < default_guidevalue) {
					// 값을 주면 pdk에서 true처리해서 popup 띄움
					mp.setKeyValue("mx_save_guidevalue", default_guidevalue);
					mMainView.mSmaxInterface.setFlashVar("returnValue", "1");
				} else {
					mMainView.mSmaxInterface.setFlashVar("returnValue", "0");
				}
			}
		} else if (command.equals("Set")) {
			if (inputStringArray[0].equals("HOME_SCREEN")) {
				if (inputStringArray[1].equals("CLICK_ITEM")) {
					// The default action runs with throwing launch; on any exception the slot's
					// stored link intent is used, and without one the link dialog opens on the UI
					// thread for this slot.
					int slot = Integer.parseInt(inputStringArray[2]);
					final LinkItem linkitem = mItemPosList.get(slot);
					try {
						linkitem.StartDefaultAction();
					} catch (Exception e) {
						final Intent linkintent = linkitem.getIntent();
						if (linkintent == null) {
							mLauncher.runOnUiThread(new Runnable() {
								public void run() {
									mLauncher.mAddLinkTarget = linkitem;
									mLauncher
											.showDialog(Launcher.DIALOG_LINK_ITEM);
								}
							});
						} else
							mLauncher.startActivitySafely(linkintent);
					}
				} else if (inputStringArray[1].equals("REFLECT_INIT")) {
					// Only for themes in another package: it loads the theme APK through a
					// PathClassLoader whose parent is the system class loader and finds
					// <package>.MxThemeFunction. It creates an instance with the no-argument
					// constructor and looks up command2(Object, Object, int, String[]) and
					// commandobject(int, Object[]). It then sends "Launcher INIT <our package>"
					// through the "$" branch to the new class.
					mLauncher.prefThemes.updateValue();
					String curthemepackage = mLauncher.prefThemes
							.getStringValue().substring(
									0,
									mLauncher.prefThemes.getStringValue()
											.lastIndexOf('@'));
					if (!mLauncher.getPackageName().equals(curthemepackage)) {

						try {
							apkName = mLauncher.getPackageManager()
									.getApplicationInfo(curthemepackage, 0).sourceDir;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							return;
						}

						PathClassLoader myClassLoader = null;
						myClassLoader = new PathClassLoader(apkName,
								ClassLoader.getSystemClassLoader());

						try {
							handler = Class.forName(
									curthemepackage + ".MxThemeFunction", true,
									myClassLoader);

						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							return;
						}
						try {
							new_instance = handler.newInstance();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						}

						try {
							m = handler.getDeclaredMethod("command2", Class
									.forName("java.lang.Object"), Class
									.forName("java.lang.Object"),
									int.class, Class
											.forName("[Ljava.lang.String;"));

							mob = handler.getDeclaredMethod("commandobject",
									int.class, Class
											.forName("[Ljava.lang.Object;"));

							String[] params = new String[3];
							params[0] = new String("Launcher");
							params[1] = new String("INIT");
							params[2] = new String(mLauncher.getPackageName());
							onCommand("$", params.length, params);

						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else if (inputStringArray[1].equals("CHANGE_ITEM")) {
					// Sets and saves the item for a slot.
					int slotnum = Integer.valueOf(inputStringArray[2]);
					int item = Integer.valueOf(inputStringArray[3]);
					mItemPosList.get(slotnum).setItem(item, true);
				} else if (inputStringArray[1].equals("CLICK_SHORTCUT")) {
					// Uses a throwaway slot with a null tag and no save, so only the item type
					// matters; the launch runs on the UI thread through startActivitySafely.
					final int action = Integer.parseInt(inputStringArray[2]);
					final LinkItem linkitem = new LinkItem(mContext, null);
					linkitem.setItem(action, false);
					mLauncher.runOnUiThread(new Runnable() {
						public void run() {
							linkitem.StartDefaultAction(false);

						}
					});
				} else if (inputStringArray[1].equals("SCREEN_MOTION_START")) {
					mLauncher.runOnUiThread(new Runnable() {
						public void run() {
							mMainView.startTransition(
									mMainView.getMainviewTransition(),
									1);
						}
					});
				} else if (inputStringArray[1].equals("SCREEN_MOTION_END")) {
					// Only for transition types 1 and up: it ends the animation, locks the view
					// and scrolls it to (-width, height) on the UI thread.
					if (mMainView.getMainviewTransition() >= 1) {
						mLauncher.runOnUiThread(new Runnable() {
							public void run() {
								mMainView.isAnimation = false;
								mMainView.lock();
								mMainView.scrollTo(-mMainView.getWidth(),
										mMainView.getHeight());
							}
						});
					}
				} else if (inputStringArray[1].equals("WIDGET_STATUS")) {
					// For bluetooth and wifi the in-memory state is not changed here, and a
					// current state of 2 ends the request with no feedback and no save. Other
					// targets update memory. Feedback follows the vibrate widget: 1 vibrates, 2
					// plays sound effect 4 and vibrates. The value is then persisted. Example:
					// wifi in state 0 with val 1 stays 0 in memory but saves 1.
					int target = Integer.parseInt(inputStringArray[2]);
					int val = Integer.parseInt(inputStringArray[3]);
					if (target == HOME_WIDGET_BLUETOOTH
							|| target == HOME_WIDGET_WIFI) {
						int state = getWidgetStatus(target);
						if (state == 2)
							return;
					} else
						setWidgetStatus(target, val);

					int soundStatus = getWidgetStatus(HOME_WIDGET_VIBRATE);
					sLog.e(LOG_TAG, "soundstatue" + soundStatus);
					switch (soundStatus) {
					case 1:
						// Vibration
						mVibrator.vibrate(VIBRATE_DURATION);
						break;
					case 2:
						mMainView.playSoundEffectWrapper(4);
						// Vibration
						mVibrator.vibrate(VIBRATE_DURATION);
						break;
					default:
						break;
					}

					saveWidgetStatus(target, val);
				} else if (inputStringArray[1].equals("HARD_KEY")) {
					if (inputStringArray[2].equals("BACK")) {
						mBackKey = inputStringArray[3];
					}
				} else if (inputStringArray[1].equals("WEB_SITE")) {
					// The second argument is optional and passed as null when absent.
					if (inputStringArray.length > 3) {
						sendWebView(inputStringArray[2], inputStringArray[3]);
					} else {
						sendWebView(inputStringArray[2], null);
					}
				} else if (inputStringArray[1].equals("ALARM")) {
					int hour = Integer.parseInt(inputStringArray[2]);
					int minutes = Integer.parseInt(inputStringArray[3]);
					boolean enable;

					// Any non-zero value enables the alarm; setAlarm always cancels the existing
					// one first.
					String on = inputStringArray[4];
					if (Integer.parseInt(on) == 0)
						enable = false;
					else
						enable = true;

					setAlarm(hour, minutes, enable);

				} else if (inputStringArray[1].equals("RUN_VIBRATE")) {
					// Vibration
					mVibrator.vibrate(VIBRATE_DURATION);

				} else if (inputStringArray[1].equals("THEME_SOUND")) {
					if (inputStringArray[2].equals("PLAY")) {
						mxMediaPlay(inputStringArray[3], inputStringArray[4]);
					} else if (inputStringArray[2].equals("STOP")) {
						mxMediaStop();
					}
				} else if (inputStringArray[1].equals("BEEP_LIST")) {
					mxBeepList(inputStringArray);
				} else if (inputStringArray[1].equals("BEEP_SOUND")) {
					if (inputStringArray[2].equals("PLAY")) {
						mxBeepPlay(inputStringArray[3], inputStringArray[4]);
					} else if (inputStringArray[2].equals("STOP")) {
						// Uses the reported count rather than the array length: more than 3 means
						// a sound name was given, otherwise all sounds stop.
						if (inputStringNum > 3)
							mxBeepStop(inputStringArray[3]);
						else
							mxBeepStop();
					}
				} else if (inputStringArray[1].equals("MUSIC_PLAYER")) {
					if (inputStringArray[2].equals("PLAY_STATUS")) {
						int action = Integer.valueOf(inputStringArray[3]);
						// MusicPlayerInit assigns mPlayer before returning, so the player below is
						// non-null either way.
						if (mPlayer == null)
							MusicPlayerInit(mContext, action);
						else
							mPlayer.bind(mContext, this, action);
						MusicPlayer player = mPlayer;
						switch (action) {
						case MusicPlayer.ACTION_PAUSE:
							player.pause();
							break;
						case MusicPlayer.ACTION_PLAY:
							player.play();
							break;
						case MusicPlayer.ACTION_PREV:
							player.prev();
							break;
						case MusicPlayer.ACTION_NEXT:
							player.next();
							break;
						}
					}
				} else if (inputStringArray[1].equals("MUSIC_PLAYER2")) {
					if (inputStringArray[2].equals("INIT")) {
						// Action -1 binds without triggering any playback action.
						if (mPlayer == null)
							MusicPlayerInit(mContext, -1);
						else
							mPlayer.bind(mContext, this, -1);
					} else if (inputStringArray[2].equals("REPEAT")) {
						int action = Integer.valueOf(inputStringArray[3]);
						if (mPlayer != null)
							mPlayer.setRepeatMode(action);
					} else if (inputStringArray[2].equals("SHUFFLE")) {
						int action = Integer.valueOf(inputStringArray[3]);
						if (mPlayer != null)
							mPlayer.setShuffleMode(action);
					} else if (inputStringArray[2].equals("PLAY_STATUS")) {
						int action = Integer.valueOf(inputStringArray[3]);
						if (mPlayer == null)
							MusicPlayerInit(mContext, action);
						else
							mPlayer.bind(mContext, this, action);
						MusicPlayer player = mPlayer;
						// Unlike the MUSIC_PLAYER branch, this one also handles ACTION_STOP.
						switch (action) {
						case MusicPlayer.ACTION_PAUSE:
							player.pause();
							break;
						case MusicPlayer.ACTION_PLAY:
							player.play();
							break;
						case MusicPlayer.ACTION_PREV:
							player.prev();
							break;
						case MusicPlayer.ACTION_NEXT:
							player.next();
							break;
						case MusicPlayer.ACTION_STOP:
							player.stop();
							break;
						}
					}
				}
			}
		} else if (command.equals("GetVarEx")) {
			if (inputStringArray[0].equals("HOME_SCREEN")) {
				if (inputStringArray[1].equals("MUSIC_PLAYER2")) {
					// Joins the song fields with '#' and sets them into the variable name given by
					// the view; nothing is sent when no player exists.
					if (inputStringArray[2].equals("SONG_INFO")) {
						if (mPlayer != null) {
							String val;
							String returnValueName = inputStringArray[3];
							String[] songInfo = mPlayer.getSongInfo();
							val = MusicPlayer.mergeString("#", songInfo);
							mMainView.mSmaxInterface.setFlashVarEx(
									returnValueName, val, '#');
						}
					}
				}
			}

		} else if (command.equals("GetHandler")) {
			if (inputStringArray[0].equals("HOME_SCREEN")) {
				// Returns without a reply.
				if (inputStringArray[1].equals("ABSENCE_NUMBER"))
					return;
				else if (inputStringArray[1].equals("SCREEN_MOTION_HANDLER")) {
					// notifyAnimation with a direction overwrites mAnimDirection, so the previous
					// direction is saved and restored around it. Type 0 sends CENTER at rate 0.
					// Types 1 and up send CENTER at rate 0 after moving the workspace to screen -1
					// when the direction is IN, else CENTER at rate 1.
					if (mMainView.getMainviewTransition() == 0) {
						int animdir = mMainView.getContentGlass()
								.getCurAnimDirection();
						mMainView.getContentGlass().notifyAnimation(0,
								ANIM_DIRECTION_SET);
						mMainView.getContentGlass().setCurAnimDirection(
								animdir);
					} else if (mMainView.getMainviewTransition() >= 1) {
						int animdir = mMainView.getContentGlass()
								.getCurAnimDirection();
						if (animdir == ANIM_DIRECTION_IN) {
							mLauncher.runOnUiThread(new Runnable() {
								public void run() {
									mLauncher.mWorkspace.setCurrentScreen(-1);
								}
							});
							mMainView.getContentGlass().notifyAnimation(0,
									ANIM_DIRECTION_SET);
						} else {
							mMainView.getContentGlass().notifyAnimation(1,
									ANIM_DIRECTION_SET);
						}
						mMainView.getContentGlass().setCurAnimDirection(
								animdir);
					}
				} else if (inputStringArray[1].equals("MOTION_EFFECT_HANDLER")) {
					notifyTransitionType(mMainView.getMainviewTransition());
				} else if (inputStringArray[1].equals("LANGUAGE_HANDLER")) {
					String country;
					// Compares display names in the current locale; the device country is sent
					// only when the language is Korean, otherwise "EN".
					if (Locale.getDefault()
							.getDisplayLanguage()
							.equals(Locale.KOREAN.getDisplayLanguage())) {
						country = Locale.getDefault().getCountry();
					} else {
						country = "EN";
					}
					notifyLocale(country);
				} else if (inputStringArray[1].equals("HOME_ALARM_ENABLE")) {
					notifyAlarm();
				} else if (inputStringNum >= 2) {
					MxSettingValue pref = findPreference(inputStringArray[1]);
					if (pref != null) {
						switch (pref.getType()) {
						default:
							break;
						case TYPE_BOOLEAN:
							notifyPreference(inputStringArray[1],
									Boolean.valueOf(pref.getBooleanValue()));
							break;
						case TYPE_INT:
							notifyPreference(inputStringArray[1],
									pref.getIntValue());
							break;
						case TYPE_STRING:
							notifyPreference(inputStringArray[1],
									pref.getStringValue());
							break;
						}
					}
				}
			}
		} else if (command.equals("SetPreferValue")) {
			// Writes the value to the theme settings file and echoes it to the view; for booleans
			// only "1" means true, and keys missing from mPreferences are ignored.
			MxSettingValue pref = findPreference(inputStringArray[0]);

			MxPreference mp = new MxPreference(mThemeContext,
					MXHOME_THEME_PREFERENCE);

			if (pref != null) {
				switch (pref.getType()) {
				default:
					break;
				case TYPE_BOOLEAN:
					mp.setKeyValue(inputStringArray[0],
							Boolean.valueOf(inputStringArray[1].equals("1")));
					notifyPreference(inputStringArray[0],
							Boolean.valueOf(inputStringArray[1].equals("1")));
					break;
				case TYPE_INT:
					mp.setKeyValue(inputStringArray[0],
							Integer.parseInt(inputStringArray[1]));
					notifyPreference(inputStringArray[0],
							Integer.parseInt(inputStringArray[1]));
					break;
				case TYPE_STRING:
					mp.setKeyValue(inputStringArray[0], inputStringArray[1]);
					notifyPreference(inputStringArray[0], inputStringArray[1]);
					break;
				}
			}
		} else if (command.equals("GetPreferValue")) {
			// Reads the value from the theme settings file, unlike the GetHandler fallback, which
			// sends the cached value.
			MxSettingValue pref = findPreference(inputStringArray[0]);

			MxPreference mp = new MxPreference(mThemeContext,
					MXHOME_THEME_PREFERENCE);

			if (pref != null) {
				switch (pref.getType()) {
				default:
					break;
				case TYPE_BOOLEAN:

					notifyPreference(
							inputStringArray[0],
							Boolean.valueOf(mp
									.getKeyBooleanValue(inputStringArray[0])));
					break;
				case TYPE_INT:
					notifyPreference(inputStringArray[0],
							mp.getKeyIntValue(inputStringArray[0]));
					break;
				case TYPE_STRING:
					notifyPreference(inputStringArray[0],
							mp.getKeyStringValue(inputStringArray[0]));
					break;
				}
			}
		} else if (command.equals("$")||command.equals("REFLECT")) {

			// Passes the view handler, the launcher and the arguments to the theme's command2. A
			// String[] result beginning with setFlashVar or setFlashVarEx sets the variable named
			// ret[1] to ret[2]; any other result is ignored.
			Object result = null;
			Launcher basecontext = mLauncher;
			try {
				if (m != null) {
					result = m.invoke(new_instance, mMainView.mSmaxViewHandler,
							basecontext, inputStringNum, inputStringArray);
					if (result != null) {
						String[] ret = (String[]) result;

						if (ret[0].equals("setFlashVar")) {
							mMainView.mSmaxInterface.setFlashVar(ret[1], ret[2]);
						} else if (ret[0].equals("setFlashVarEx")) {
							mMainView.mSmaxInterface.setFlashVarEx(ret[1],
									ret[2], '#');
						}

					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			// After forwarding the theme change, it drops all reflection state, so later "$" calls
			// do nothing until the next REFLECT_INIT.
			if (inputStringArray[0].equals("Launcher")
					&& inputStringArray[1].equals("THEME_CHANGE")) {

				new_instance = null;
				handler = null;
				m = null;
				mob = null;
			}

		}
	}

	/**
	 * Resolves the raw resource by name in the current theme package, re-reading the theme setting
	 * on each call; a missing name gives id 0, which is passed on as is. Loop is on only for "1".
	 */
	private void mxMediaPlay(String path, String loop) {
		if (mxMediaPlayer == null) {
			mxMediaPlayer = new MxMediaPlayer();
		}
		String curtheme = MxSettingHelper.getPreferenceStringValue(
				mContext.getString(R.string.key_mx_list_themes), mContext,
				MxSettingValue.MXHOME_PREFERENCE,
				mContext.getString(R.string.val_mx_list_themes));
		String curthemepackage = curtheme.substring(0,
				curtheme.lastIndexOf('@'));
		int r = mResources.getIdentifier(path, "raw", curthemepackage);

		mxMediaPlayer.setFilePath(mThemeContext, r);
		mxMediaPlayer.setLoop(loop.equals("1"));
		mxMediaPlayer.play();
	}

	private void mxMediaStop() {
		if (mxMediaPlayer != null)
			mxMediaPlayer.stop();
	}

	/**
	 * Arguments from index 2 on are raw resource names to preload; missing names (id 0) and
	 * already loaded sounds are skipped.
	 */
	private void mxBeepList(String[] args) {
		String curtheme = MxSettingHelper.getPreferenceStringValue(
				mContext.getString(R.string.key_mx_list_themes), mContext,
				MxSettingValue.MXHOME_PREFERENCE,
				mContext.getString(R.string.val_mx_list_themes));
		String curthemepackage = curtheme.substring(0,
				curtheme.lastIndexOf('@'));
		if (mxSoundManager == null) {
			mxSoundManager = new MxSoundManager();
			mxSoundManager.initSounds(mThemeContext);
		}
		for (int i = 2; i < args.length; i++) {
			int r = mResources.getIdentifier(args[i], "raw",
					curthemepackage);
			if (mxSoundManager.searchSound(r) != -1 || r == 0)
				continue;
			mxSoundManager.addSound(r);
		}
	}

	/**
	 * Plays only in the foreground and ignores missing resources. A sound not yet loaded is added
	 * and then looked up again to get its index.
	 */
	private void mxBeepPlay(String path, String loop) {
		if (STATE_FOREGROUND == getState()) {
			int result;
			String curtheme = MxSettingHelper.getPreferenceStringValue(
					mContext.getString(R.string.key_mx_list_themes), mContext,
					MxSettingValue.MXHOME_PREFERENCE,
					mContext.getString(R.string.val_mx_list_themes));
			String curthemepackage = curtheme.substring(0,
					curtheme.lastIndexOf('@'));
			int r = mResources.getIdentifier(path, "raw",
					curthemepackage);
			if (r == 0)
				return;
			if (mxSoundManager == null) {
				mxSoundManager = new MxSoundManager();
				mxSoundManager.initSounds(mThemeContext);
			}
			if (loop.equals("1")) {
				result = mxSoundManager.searchSound(r);
				if (result != -1) {
					mxSoundManager.playLoopedSound(result);
				} else {
					mxSoundManager.addSound(r);
					result = mxSoundManager.searchSound(r);
					mxSoundManager.playLoopedSound(result);
				}
			} else {
				result = mxSoundManager.searchSound(r);
				if (result != -1) {
					mxSoundManager.playSound(result);
				} else {
					mxSoundManager.addSound(r);
					result = mxSoundManager.searchSound(r);
					mxSoundManager.playSound(result);
				}
			}
		}
	}

	private void mxBeepStop() {
		if (mxSoundManager != null)
			mxSoundManager.stop();
	}

	/**
	 * Stops one sound by resource name; nothing happens when no sound manager exists.
	 */
	private void mxBeepStop(String path) {
		if (mxSoundManager != null) {

			String curtheme = MxSettingHelper.getPreferenceStringValue(
					mContext.getString(R.string.key_mx_list_themes), mContext,
					MxSettingValue.MXHOME_PREFERENCE,
					mContext.getString(R.string.val_mx_list_themes));
			String curthemepackage = curtheme.substring(0,
					curtheme.lastIndexOf('@'));
			int r = mResources.getIdentifier(path, "raw",
					curthemepackage);
			int result = mxSoundManager.searchSound(r);
			mxSoundManager.stop(result);
		}
	}

	/**
	 * Nulling the manager makes the next use build a fresh one bound to the current theme context.
	 */
	private void mxBeepRelease() {
		if (mxSoundManager != null) {
			mxSoundManager.release();
			mxSoundManager = null;
		}
	}

	/**
	 * Creates the sound manager on first use so volume changes work before any beep has played.
	 */
	public void soundVolumeUp() {
		if (mxSoundManager == null) {
			mxSoundManager = new MxSoundManager();
			mxSoundManager.initSounds(mThemeContext);
		}
		mxSoundManager.soundVolumeUp();
	}

	public void soundVolumeDown() {
		if (mxSoundManager == null) {
			mxSoundManager = new MxSoundManager();
			mxSoundManager.initSounds(mThemeContext);
		}
		mxSoundManager.soundVolumeDown();
	}

	/**
	 * Opens MxWebView with URL and MID extras when a network is available; otherwise it shows a
	 * short toast on the UI thread.
	 */
	private void sendWebView(String msg1, String msg2) {

		MxNetworkService mxNS = new MxNetworkService(mContext);
		boolean netAvailable = mxNS.checkNetwork();

		if (netAvailable == true) {
			final Intent intent = new Intent(mContext, MxWebView.class);
			intent.putExtra("URL", msg1);
			intent.putExtra("MID", msg2);

			mLauncher.startActivity(intent);
		} else {
			mLauncher.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "3G & Wifi Off", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

	}

	/**
	 * Uses the id stored by the last GALLERY_IMAGE pick request.
	 */
	public int sendEventPickPicture(String memmovieList) {
		return sendEventPickPicture(mLauncher.mPictureManager.mId, memmovieList);
	}

	/**
	 * Sends GALLERY_IMAGE, the id and the picture list; returns the wrapper's result.
	 */
	public int sendEventPickPicture(int id, String memmovieList) {
		final int paramNum = 3;
		String[] params = new String[paramNum];
		params[0] = new String("GALLERY_IMAGE");
		params[1] = new String(String.valueOf(id));
		params[2] = new String(memmovieList);
		return mMainView.sendExtendedEventWrapper(params, paramNum);
	}

	public void setCurAnimDirection(int animdirection) {
		mAnimDirection = animdirection;
	}

	public int getCurAnimDirection() {
		return mAnimDirection;
	}

	/**
	 * Stores the direction first, because the one-argument form reads it.
	 */
	public void notifyAnimation(int rate, int direction) {
		mAnimDirection = direction;
		notifyAnimation(rate);
	}

	/**
	 * A direction outside the three constants leaves params[1] null.
	 */
	public void notifyAnimation(int rate) {
		String[] params = new String[3];
		params[0] = new String("SCREEN_MOTION_HANDLER");
		switch (mAnimDirection) {
		case ANIM_DIRECTION_IN:
			params[1] = new String("LEFT");
			break;
		case ANIM_DIRECTION_OUT:
			params[1] = new String("RIGHT");
			break;
		case ANIM_DIRECTION_SET:
			params[1] = new String("CENTER");
			break;
		}

		params[2] = new String(String.valueOf(rate));
		mMainView.sendExtendedEventWrapper(params, params.length);

	}

	/**
	 * The order is: scroll to (0, height), unlock, mark animating, send LEFT at rate 0, then snap
	 * the workspace to screen -1 with factor 1.5.
	 */
	public void notifyOffsetInAnimation() {
		mMainView.scrollTo(0,mMainView.getHeight());
		mMainView.unlock();
		mMainView.isAnimation = true;
		notifyAnimation(0, ANIM_DIRECTION_IN);
		mLauncher.mWorkspace.snapToScreen(-1, -1, 1.5f);
	}

	/**
	 * Sends RIGHT at rate 0, snaps the workspace to screen 0 and closes an open menubar.
	 */
	public void notifyOffsetOutAnimation() {
		mMainView.isAnimation = true;
		notifyAnimation(0, ANIM_DIRECTION_OUT);
		mLauncher.mWorkspace.snapToScreen(0, -1, 1.5f);
		if (mLauncher.isOpenMenubar()) {
			mLauncher.closeMenubar();
		}
	}

	/**
	 * Sends nothing while locked; target 4 is sent as "ALL", others as their index.
	 */
	public void notifyWidgetStatus(int target) {
		if (islock() == false) {
			String[] params = new String[2];
			params[0] = new String("HOME_WIDGET_UPDATE_HANDLER");
			if (target == HOME_WIDGET_ALL)
				params[1] = new String("ALL");
			else
				params[1] = new String(String.valueOf(target));
			mMainView.sendExtendedEventWrapper(params, params.length);
		}
	}

	/**
	 * Reads mPlayer without a null check; it is called only from player listeners registered after
	 * mPlayer is set. The song fields follow the tag.
	 */
	public void notifyChangeMusic() {
		if (islock() == false) {
			String[] songInfo = mPlayer.getSongInfo();
			if (songInfo != null) {

				int paramNum = songInfo.length + 1;
				String[] params = new String[paramNum];
				params[0] = new String("MUSIC_PLAYER2_SONG_INFO");
				for (int i = 0; i < songInfo.length; i++) {
					params[i + 1] = songInfo[i];
				}
				mMainView.sendExtendedEventWrapper(params, paramNum);
			}
		}
	}

	public void notifyTransitionType(int type) {
		String[] params = new String[2];
		params[0] = new String("MOTION_EFFECT_HANDLER");
		params[1] = new String(String.valueOf(type));
		mMainView.sendExtendedEventWrapper(params, params.length);
	}

	public void notifyKeyEvent(String handler) {
		String[] params = new String[2];
		params[0] = handler;

		params[1] = new String("");
		mMainView.sendExtendedEventWrapper(params, params.length);
	}

	public void notifyLocale(String country) {
		String[] params = new String[2];
		params[0] = new String("LANGUAGE_HANDLER");

		params[1] = new String(country);
		mMainView.sendExtendedEventWrapper(params, params.length);
	}

	/**
	 * Booleans go to the view as "1" or "0".
	 */
	public void notifyPreference(String key, Boolean val) {
		String[] params = new String[2];
		params[0] = new String(key);
		params[1] = String.valueOf(val.booleanValue() ? 1 : 0);
		mMainView.sendExtendedEventWrapper(params, params.length);
	}

	public void notifyPreference(String key, int val) {
		String[] params = new String[2];
		params[0] = new String(key);
		params[1] = String.valueOf(val);
		mMainView.sendExtendedEventWrapper(params, params.length);
	}

	/**
	 * A null value makes new String throw NullPointerException.
	 */
	public void notifyPreference(String key, String val) {
		String[] params = new String[2];
		params[0] = new String(key);
		params[1] = new String(val);
		mMainView.sendExtendedEventWrapper(params, params.length);
	}

	/**
	 * Call mode maps to "4" and message mode to "5", the same numbers as ITEM_CALL and
	 * ITEM_MESSAGE; any other mode sends null.
	 */
	public void notifyCount(int mode, int count) {
		String[] params = new String[3];
		params[0] = new String("ABSENCE_NUMBER_HANDLER");
		params[1] = getCountMode(mode);
		params[2] = Integer.toString(count);
		mMainView.sendExtendedEventWrapper(params, params.length);
	}

	private String getCountMode(int mode) {
		String param = null;

		switch (mode) {
		case NotifierManager.MODE_CALL:
			param = "4";
			break;
		case NotifierManager.MODE_MESSAGE:
			param = "5";
			break;
		}

		return param;
	}

	/**
	 * Always cancels the current alarm; it sets a new one only when enable is true.
	 */
	public void setAlarm(int hour, int minute, boolean enable) {
		MxAlarmManager mx_am = new MxAlarmManager(mContext);
		mx_am.cancelAlarm();

		if (enable) {
			mx_am.setAlarmTime(hour, minute, enable);
		}
	}

	/**
	 * Sends HOME_ALARM with the enabled state and the first two values from getAlarmTime.
	 */
	public void notifyAlarm() {
		MxAlarmManager mx_am = new MxAlarmManager(mContext);

		String[] params = new String[4];
		int[] result = mx_am.getAlarmTime();

		params[0] = new String("HOME_ALARM");
		params[1] = new String(String.valueOf(mx_am.getAlarm()));
		params[2] = new String(String.valueOf(result[0]));
		params[3] = new String(String.valueOf(result[1]));

		mMainView.sendExtendedEventWrapper(params, params.length);
	}

	/**
	 * Takes the shared player instance and registers connection and status listeners. Each
	 * listener sends the play state as a MUSIC_PLAYER_HANDLER UPDATE event and requests a render;
	 * the status listener also sends the song info. The final bind passes the requested action.
	 */
	private void MusicPlayerInit(final Context context, int action) {
		final int actionid = action;
		mPlayer = MusicPlayer.getInstance(context);

        MusicPlayer.OnServiceConnectionListener serviceConnectionListener = new MusicPlayer.OnServiceConnectionListener() {
			@Override
			public void onServiceConnected() {
				mPlayer.bind(mContext, SmaxGlass.this, actionid);
				notifyPerformUpdate("UPDATE",mPlayer.getPlayState());
				mMainView.requestRender();
			}
			@Override
			public void onServiceDisconnected() {
				mPlayer.unbind(SmaxGlass.this);
				notifyPerformUpdate("UPDATE",mPlayer.getPlayState());
				mMainView.requestRender();
			}

		};

        MusicPlayer.OnStatusChangeListener stateChangeListener = new MusicPlayer.OnStatusChangeListener() {
			@Override
			public void onMetaChanged(long audioid, String artistname,
					String albumname, String track) {
				notifyPerformUpdate("UPDATE",mPlayer.getPlayState());
				notifyChangeMusic();
				mMainView.requestRender();
			}
			
			@Override
			public void onPlaystateChanged(int state) {
				notifyPerformUpdate("UPDATE",mPlayer.getPlayState());
				notifyChangeMusic();
				mMainView.requestRender();
			}
		
			@Override
			public void onPlaybackComplete() {
				notifyPerformUpdate("UPDATE",mPlayer.getPlayState());
				notifyChangeMusic();
				mMainView.requestRender();
			}
		};
		
		mPlayer.registerOnServiceConnectionListener(serviceConnectionListener);
		mPlayer.registerOnStatusChangeListener( stateChangeListener);
		mPlayer.bind(mContext, this, actionid);

	}

	/**
	 * Sends MUSIC_PLAYER_HANDLER, the handler name and the numeric play state as strings.
	 */
	public void notifyPerformUpdate(String handler, int playstate) {
		String[] params = new String[3];
		
		params[0] = new String("MUSIC_PLAYER_HANDLER");
		params[1] = handler;
		params[2] = String.valueOf(playstate);
		mMainView.sendExtendedEventWrapper(params, params.length);
	}
}
