/*
 * Fetches current and weekly weather for the device location or a fixed city name, and reports
 * each outcome to a listener as a string code. Constructors read three stored settings (GPS
 * consent, mobile-data use, no-ask), may show consent dialogs, and prepare a WeatherThread only
 * when location and a connection are allowed. A WeatherThread checks the network, resolves the
 * city and posts a message that starts a handler chain on one shared looper: city to WOEID, WOEID
 * to current weather, ZIP code to week forecast. Results land in fields read through the getters,
 * and the listener must be set before any update starts.
 */
package com.syvalin.mxhome.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.SystemStatus;
import com.syvalin.mxhome.exception.NoEnableProviderException;
import com.syvalin.mxhome.exception.NoTableException;
import com.syvalin.mxhome.exception.UrlOpenStreamException;
import com.syvalin.mxhome.location.MXLocation;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettingValue;
import com.syvalin.mxhome.util.MxNetworkService;
import com.syvalin.mxhome.weather.model.WeatherDataModel;
import com.syvalin.mxhome.weather.model.WeatherInfo;
import com.syvalin.mxhome.weather.model.WeatherWeekInfo;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class Weather {

	private static final String TAG = "Weather";
	public static final int MAKE_URL_GPS = 0;
	public static final int MAKE_URL_CITY = 1;

	/**
	 * Only SOURCE_GOOGLEAPI makes initWeather create a WeatherThread.
	 */
	public static final int SOURCE_GOOGLEAPI = 0;
	public static final int SOURCE_YAHOOAPI = 1;

	/**
	 * Result codes passed to onWeatherUpdate; DISCONNECT covers both a failed network check and a
	 * failed stream open.
	 */
	public static final String OK = "0";
	public static final String LATENCY = "1";
	public static final String DISCONNECT = "2";
	public static final String GPS_OFF = "3";
	public static final String NOTABLE = "4";

	public static String MXHOME_THEME_PREFERENCE;
	private String city;
	/**
	 * City name fixed at construction, or null to resolve the city from the device location.
	 */
	public String locsave;
	private Context context;
	/**
	 * WOEID found by the location step and read by the weather step.
	 */
	private String locWOEID;
	private WeatherDataModel m_DataModel;
	private Handler m_HandleRequest;
	/**
	 * Carries the lookup result from the SEARCHING message to the FINISH message; both run on the
	 * same looper thread.
	 */
	private int m_RequestResult = -1;
	/**
	 * getLocationFinish compares only against LOCATION_OK; any other value leads to NOTABLE.
	 */
	private static final int LOCATION_OK = 0;
	private static final int LOCATION_NOWOEID = 1;
	private static final int LOCATION_GET_FAILED = 2;

	private static final int LOCATION_ERROR = -1;

	/**
	 * Message codes of the handler chain; each step posts the next, with START going to SEARCHING
	 * before FINISH.
	 */
	private static final int REG_GET_LOCATION_SATRT = 100;
	private static final int REG_GET_LOCATION_FINISH = 101;
	private static final int REG_GET_LOCATION_SEARCHING = 102;
	private static final int REG_GET_WEATHER_START = 103;
	private static final int REG_GET_WEATHER_FINISH = 104;
	private static final int REG_GET_WEATHER_WEEK_START = 105;
	private static final int REG_GET_WEATHER_WEEK_FINISH = 106;

	private WeatherInfo m_WeatherInfo;
	private ArrayList<WeatherWeekInfo> m_WeatherWeekInfo;

	/**
	 * False when a constructor found GPS or the connection not allowed and prepared no thread.
	 */
	public boolean flaginitok = true;
	/**
	 * Static, so shared by all instances and read by the dialog callbacks: wifion is 1 on Wi-Fi;
	 * bEnablegps and buse3g are 1 when allowed, 2 when declined or while a dialog is open, and 0
	 * triggers the constructors' first-time handling.
	 */
	public static int wifion;
	public static int bEnablegps=0;
	public static int buse3g=0;
	public static boolean bnoask=false;
	private MxSettingValue mxgps, mx3g,mxnoask;

	/**
	 * Replaced rather than restarted once terminated, since a Thread can start only once.
	 */
	private WeatherThread weatherThread;
	/**
	 * One looper thread shared by every instance and started when the class loads, so all handler
	 * steps of all instances run one after another on it.
	 */
	private static final HandlerThread sWeatherThread = new HandlerThread(
			"launcher-weather");

	static {
		sWeatherThread.start();
	}

	private int source;
	private MXLocation mxLocation;

	private WeatherInterface.OnWeatherUpDateListener listener;

	public void setOnWeatherUpDateListener(
			WeatherInterface.OnWeatherUpDateListener listener) {
		this.listener = listener;
	}

	/**
	 * Skips the stored settings and dialogs and leaves context null.
	 */
	public Weather(int source) {
		this.source = source;
		initWeather();
	}

	public Weather(Context context, int source) {
		this.context = context;
		this.source = source;
		locsave = null;
		mxgps = new MxSettingValue(context, "mx_check_gps",
				2, MxSettingHelper.MXHOME_PREFERENCE);
		mx3g = new MxSettingValue(context,
				"mx_check_nowifi",
				2,
				MxSettingHelper.MXHOME_PREFERENCE);
		mxnoask= new MxSettingValue(context,
				"mx_check_noaskagain",
				1,
				MxSettingHelper.MXHOME_PREFERENCE);
		mxgps.updateValue();
		mx3g.updateValue();
		mxnoask.updateValue();
		bEnablegps = mxgps.getIntValue();
		buse3g = mx3g.getIntValue();
		bnoask = mxnoask.getBooleanValue();
		wifion = SystemStatus.getWifiStatus(context);
		// locsave was just set to null, so a stored GPS value of 0 alone turns GPS on without
		// asking.
		if (locsave == null && bEnablegps == 0) {
			bEnablegps = 1;
			mxgps.saveValue(bEnablegps);
		}
		// Off Wi-Fi with no stored answer, mobile data is allowed silently and the question is
		// marked as answered.
		if ((wifion != 1) && !bnoask && buse3g == 0) {
			buse3g = 1;
			mx3g.saveValue(buse3g);
			mxnoask.saveValue(true);
			bnoask = mxnoask.getBooleanValue();
		}
		// Reread from storage so the check below sees what was just saved.
		mxgps.updateValue();
		bEnablegps = mxgps.getIntValue();
		mxnoask.updateValue();
		bnoask = mxnoask.getBooleanValue();
		mx3g.updateValue();
		buse3g = mx3g.getIntValue();
		// Example: wifion 0 with buse3g 2 meets the second clause, so no thread is prepared and
		// flaginitok becomes false.
		if (((bEnablegps != 1) && locsave == null)|| (wifion != 1 && buse3g != 1)) {
			flaginitok = false;
		} else {
			initWeather();
		}
	}

	public Weather(Context context, int source, String loc) {
		this.context = context;
		this.source = source;
		locsave = loc;
		mxgps = new MxSettingValue(context, "mx_check_gps",
				2, MxSettingHelper.MXHOME_PREFERENCE);
		mx3g = new MxSettingValue(context,
				"mx_check_nowifi",
				2,
				MxSettingHelper.MXHOME_PREFERENCE);
		mxnoask= new MxSettingValue(context,
				"mx_check_noaskagain",
				1,
				MxSettingHelper.MXHOME_PREFERENCE);
		mxgps.updateValue();
		mx3g.updateValue();
		mxnoask.updateValue();
		bEnablegps = mxgps.getIntValue();
		buse3g = mx3g.getIntValue();
		bnoask = mxnoask.getBooleanValue();
		wifion = SystemStatus.getWifiStatus(context);
		if (loc == null && bEnablegps == 0) {
			// The dialog returns at once and saves 2 before the user answers, so the checks below
			// treat GPS as not allowed; its agree button then prepares and starts the thread
			// itself with init true.
			showgpsdialog(context, true);
		}
		if ((wifion != 1) && !bnoask && buse3g == 0) {
			showwifidialog(context, true);
		}
		mxgps.updateValue();
		bEnablegps = mxgps.getIntValue();
		mxnoask.updateValue();
		bnoask = mxnoask.getBooleanValue();
		mx3g.updateValue();
		buse3g = mx3g.getIntValue();
		if (((bEnablegps != 1) && locsave == null)|| (wifion != 1 && buse3g != 1)) {
			// A fixed city needs no GPS consent, only Wi-Fi or allowed mobile data.
			if (loc != null && (wifion == 1 || buse3g == 1)) {
				initWeather(loc);
			} else {
				flaginitok = false;
			}
		} else {
			// The thread is only created here; an update method such as upDateCurrent starts it.
			if (loc == null) {
				initWeather();
			} else {
				initWeather(loc);
			}
		}
	}

	/**
	 * Asks again for GPS when there is no fixed city and GPS is 0 or 2, and for mobile data when
	 * off Wi-Fi unless the user both allowed it and chose not to be asked; init false makes
	 * agreeing build a new thread.
	 */
	public void showdialogs(Context context) {
		mxnoask.updateValue();
		bnoask = mxnoask.getBooleanValue();
		if (locsave == null && (bEnablegps == 0 || bEnablegps == 2)) {
			showgpsdialog(context, false);
		}

			mx3g.updateValue();
			buse3g = mx3g.getIntValue();
			if ((wifion != 1) && !(bnoask && buse3g == 1)) {
				showwifidialog(context, false);
			}
	
		// Reread after the dialogs' up-front saves.
		mxgps.updateValue();
		bEnablegps = mxgps.getIntValue();
		mxnoask.updateValue();
		bnoask = mxnoask.getBooleanValue();
		mx3g.updateValue();
		buse3g = mx3g.getIntValue();
	}

	public void showgpsdialog(Context mcontext, final boolean init) {
		// Saved before showing so a dialog still open counts as not allowed.
		bEnablegps = 2;
		mxgps.saveValue(bEnablegps);
		// Keeps this method from opening a second GPS dialog while one is open; both buttons clear
		// the flag, and setCancelable(false) leaves no other way to close.
		if (!Launcher.showngpsdialog) {
			Launcher.showngpsdialog = true;
			Dialog dialog = new AlertDialog.Builder(mcontext)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.mx_gps_title)
					.setMessage(
							R.string.mx_gps_text)
					.setPositiveButton(R.string.mx_agree, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								bEnablegps = 1;
								Launcher.showngpsdialog = false;
								mxgps.saveValue(bEnablegps);
								
								// Weather is fetched only if a connection is allowed; otherwise
								// the consent is just stored.
								if((Weather.wifion == 1) || (Weather.buse3g == 1))
								{
								try {
									enableLocationData();
								} catch (NoEnableProviderException e) {
									// Without an enabled provider the location settings screen
									// opens and the flow continues.
									context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
								// init true means the constructor prepared no thread, so one is
								// built here; otherwise a fresh thread replaces any earlier one.
								if (init) {
									if (locsave == null) {
										initWeather();
									} else {
										initWeather(locsave);
									}
									weatherThread.start();
								} else {
									if (locsave == null) {
										weatherThread = new WeatherThread();
									} else {
										weatherThread = new WeatherThread(
												locsave);
									}
									weatherThread.start();
								}
								}
							}
						})
					.setNegativeButton(R.string.mx_disagree, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Launcher.showngpsdialog = false;
								bEnablegps = 2;
								mxgps.saveValue(bEnablegps);
							}
						}).setCancelable(false).create();
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
			dialog.show();
		}
		
	}

	public void showwifidialog(Context mcontext, final boolean init) {
		if (!Launcher.shown3gdialog) {
			Launcher.shown3gdialog = true;
			LayoutInflater li = LayoutInflater.from(mcontext);
			LinearLayout linear = (LinearLayout) li.inflate(R.layout.nowifi_layout,null);
			final CheckBox noask =(CheckBox) linear.findViewById(R.id.checkbox);
			// Checked by default, and no-ask is saved true before the user answers.
			noask.setChecked(true);
			noask.setClickable(true);
			mxnoask.saveValue(true);
			Dialog dialog = new AlertDialog.Builder(mcontext)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.mx_warning)
					.setView(linear)
						.setPositiveButton(R.string.mx_agree, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Launcher.shown3gdialog = false;
								buse3g = 1;
								mx3g.saveValue(buse3g);
								mxnoask.saveValue(noask.isChecked());
								bnoask = mxnoask.getBooleanValue();
								// Starts fetching only if GPS is allowed or a fixed city is set.
								if (bEnablegps == 1|| locsave != null) {
									try {
										enableLocationData();
									} catch (NoEnableProviderException e) {
										context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
									}
									if (init) {
										if (locsave == null) {
											initWeather();
										} else {
											initWeather(locsave);
										}
										weatherThread.start();
									} else {
										if (locsave == null) {
											weatherThread = new WeatherThread();
										} else {
											weatherThread = new WeatherThread(
													locsave);
										}
										weatherThread.start();
									}
								}
							}
						})
					.setNegativeButton(R.string.mx_disagree, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Launcher.shown3gdialog = false;
								mxnoask.saveValue(noask.isChecked());
								bnoask = mxnoask.getBooleanValue();
								// Declining stores 2, which the constructors treat as mobile data
								// not allowed.
								buse3g = 2;
								mx3g.saveValue(buse3g);
								
							}
						}).setCancelable(false).create();
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
			dialog.show();
		}
	}

	/**
	 * Sets the shared data model and a new handler; for SOURCE_YAHOOAPI no thread is created and
	 * weatherThread keeps its old value.
	 */
	private void initWeather() {
		initializeData();
		initializeHandleRequest();
		switch (this.source) {
		case SOURCE_GOOGLEAPI:
			weatherThread = new WeatherThread();
			break;
		case SOURCE_YAHOOAPI:
			break;
		}
	}

	private void initWeather(String loc) {
		initializeData();
		initializeHandleRequest();
		switch (this.source) {
		case SOURCE_GOOGLEAPI:
			weatherThread = new WeatherThread(loc);
			break;
		case SOURCE_YAHOOAPI:
			break;
		}
	}

	/**
	 * Each call replaces mxLocation with a new MXLocation, which getLocationData needs.
	 */
	public void enableLocationData() throws NoEnableProviderException {
		mxLocation = new MXLocation(context);
		mxLocation.enableLocationData();
	}

	/**
	 * Throws IOException, reported by run() as GPS_OFF, when no MXLocation exists or the city name
	 * holds letters of type OTHER_LETTER.
	 */
	private void getLocationData() throws IOException {
		if (mxLocation == null) {
			throw new IOException();
		}
		setCity(mxLocation.getCity());
		if (containsHangul(getCity())) {
			throw new IOException();
		}
	}

	/**
	 * Stops at the first Character.OTHER_LETTER, a category that also covers CJK ideographs and
	 * kana; "Seoul" gives false, "서울" true, and an empty string false.
	 */
	private boolean containsHangul(String str) {
		boolean flag = false;
		for (int i = 0; i < str.length(); i++) {
			if (Character.getType(str.charAt(i)) == Character.OTHER_LETTER) {
				flag = true;
				return flag;
			}
		}
		return flag;
	}

	public void upDateCurrent() throws NoEnableProviderException {
		enableLocationData();
		if (weatherThread != null) {
			// getAlive is true only while run() executes; a finished thread is replaced, since a
			// Thread cannot be started again.
			if (!weatherThread.getAlive()) {
				if (weatherThread.getState() == Thread.State.TERMINATED) {
					// Keeps the earlier cityname so a fixed-city instance stays on its city.
					weatherThread = new WeatherThread(weatherThread.cityname);
				}
				// A NEW thread, as left by a constructor, is started directly.
				weatherThread.start();
			}
		} else {
			weatherThread = new WeatherThread();
			weatherThread.start();
		}
	}

	public void dockbarUpDateCurrent() throws NoEnableProviderException {
		enableLocationData();
		if (weatherThread != null) {
			// If the thread is no longer running but its alive flag is still set, the listener
			// gets "-1", a code not among the constants above.
			if (!weatherThread.isAlive()) {
				if (!weatherThread.getAlive()) {
					Thread.State state = weatherThread.getState();
					if (state.equals(Thread.State.NEW)) {
						weatherThread.start();
					} else if (state.equals(Thread.State.TERMINATED)) {
						// Unlike upDateCurrent, the replacement takes no cityname, so it resolves
						// the city from the device location.
						weatherThread = new WeatherThread();
						weatherThread.start();
					}
				} else {
					listener.onWeatherUpdate("-1");
				}
			}
		} else {
			weatherThread = new WeatherThread();
			weatherThread.start();
		}
	}

	/**
	 * Same flow as upDateCurrent; the week forecast comes from the same handler chain after the
	 * current weather.
	 */
	public void upDateWeekly() throws NoEnableProviderException {
		enableLocationData();
		if (weatherThread != null) {
			if (!weatherThread.getAlive()) {
				if (weatherThread.getState() == Thread.State.TERMINATED) {
					weatherThread = new WeatherThread(weatherThread.cityname);
				}
				weatherThread.start();
			}
		} else {
			weatherThread = new WeatherThread();
			weatherThread.start();
		}
	}

	/**
	 * No location provider is enabled since the city is given; a request while the thread reports
	 * alive is dropped.
	 */
	public void upDateCurrentLoc(String cityname) {
		if (weatherThread != null) {
			if (!weatherThread.getAlive()) {
				weatherThread = new WeatherThread(cityname);
				weatherThread.start();
			}
		} else {
			weatherThread = new WeatherThread(cityname);
			weatherThread.start();
		}
	}

	/**
	 * Null until the handler chain stores a result on the shared looper thread.
	 */
	public WeatherInfo getWeatherInfo() {
		if (m_WeatherInfo != null) {
			return m_WeatherInfo;
		} else {
			return null;
		}
	}

	public ArrayList<WeatherWeekInfo> getWeatherWeekInfo() {
		if (m_WeatherWeekInfo != null) {
			return m_WeatherWeekInfo;
		} else {
			return null;
		}
	}

	private void setCity(String city) {
		this.city = city;
	}

	private String getCity() {
		return city;
	}

	/**
	 * A plain Exception here reaches run()'s last catch and is reported as DISCONNECT.
	 */
	private void checkNetwork() throws Exception {
		MxNetworkService mn = new MxNetworkService(context);
		if (!mn.checkNetwork()) {
			throw new Exception();
		}
	}

	/**
	 * WeatherDataModel.getInstance supplies the model shared by all instances; a null result is
	 * only logged.
	 */
	private boolean initializeData() {
		boolean bResult = true;
		m_DataModel = WeatherDataModel.getInstance();
		if (m_DataModel == null) {
			sLog.e(TAG, "Init data failed");
			bResult = false;
		}
		return bResult;
	}

	/**
	 * Each call makes a new Handler on the shared looper. Every step, including the network
	 * lookups, runs on that looper thread, and the listener is called from it rather than from the
	 * UI thread.
	 */
	private void initializeHandleRequest() {
		m_HandleRequest = new Handler(sWeatherThread.getLooper()) {

			@Override
			public void handleMessage(Message message)
			{
				int nRequest = message.what;
				switch (nRequest) {
				// START only forwards to SEARCHING.
				case REG_GET_LOCATION_SATRT:
					Message msgRegSearch = new Message();
					msgRegSearch.what = REG_GET_LOCATION_SEARCHING;
					sendMessage(msgRegSearch);
					break;
				case REG_GET_LOCATION_FINISH:
					getLocationFinish(m_RequestResult);
					break;
				case REG_GET_LOCATION_SEARCHING:
					// Network lookup of the city's WOEID; FINISH reads the stored result.
					m_RequestResult = getDataByLocation(); // Get data
					Message msgFinish = new Message();
					msgFinish.what = REG_GET_LOCATION_FINISH;
					sendMessage(msgFinish);
					break;
				case REG_GET_WEATHER_START:
					String strWOEID = locWOEID;
					// Without a WOEID the chain ends with only a log entry.
					if (strWOEID == null) {
						Log.e(TAG, "Can not get WOEID");
						break;
					}
					m_WeatherInfo = m_DataModel.getWeatherData(strWOEID); // Get data
					Message msgWeatherSearch = new Message();
					msgWeatherSearch.what = REG_GET_WEATHER_FINISH;
					sendMessage(msgWeatherSearch);
					break;
				case REG_GET_WEATHER_FINISH:
					if (m_WeatherInfo != null) {
						updateWeatherInfo(m_WeatherInfo);
					}
					break;
				case REG_GET_WEATHER_WEEK_START:
					// The week forecast is keyed by the ZIP code from the current weather, so it
					// needs that step to have succeeded.
					if (m_WeatherInfo != null
							&& m_WeatherInfo.getZIPCode() != null) {
						m_WeatherWeekInfo = m_DataModel
								.getWeatherWeekData(m_WeatherInfo.getZIPCode());
						Message msgWeatherWeekSearch = new Message();
						msgWeatherWeekSearch.what = REG_GET_WEATHER_WEEK_FINISH;
						sendMessage(msgWeatherWeekSearch);
					} else {
						Log.e(TAG, "Can not get ZIPCode");
						break;
					}
					break;
				case REG_GET_WEATHER_WEEK_FINISH:
					if (m_WeatherWeekInfo != null) {
						updateWeatherWeekInfo(m_WeatherWeekInfo);
					}
					break;
				default:
					Log.e(TAG, "Can not handle this message");
					break;
				}
			}
		};
	}

	/**
	 * Only queues the first message, so run() returns and clears its alive flag while the lookups
	 * still go on.
	 */
	private void getWoeIDByLocation() {
		Message regSearchLocation = new Message();
		regSearchLocation.what = REG_GET_LOCATION_SATRT;
		m_HandleRequest.sendMessage(regSearchLocation);
	}

	private int getDataByLocation() {
		// Stays LOCATION_ERROR unless a WOEID comes back.
		int nResult = LOCATION_ERROR;
		String strLocationQuery = createQueryByCityCountry(getCity()); // Get query
		if (strLocationQuery == null) {
			Log.e(TAG, "Querry invalid");
		} else {
			String strWOEID = m_DataModel.getWOEIDByLocation(strLocationQuery);
			if (strWOEID != null) {
				locWOEID = strWOEID;
				nResult = LOCATION_OK;
			}
		}
		return nResult;
	}

	/**
	 * Trims and escapes spaces: " New York " becomes "New%20York"; a null city becomes the text
	 * "null" through StringBuffer.append.
	 */
	private String createQueryByCityCountry(String strCity) {
		String strQueryWOEID = null;
		StringBuffer strQueryBuf = new StringBuffer();
		strQueryBuf.append(strCity);
		strQueryWOEID = strQueryBuf.toString().trim();
		if (strQueryWOEID != null) { // Replace space with %20 in URL
			strQueryWOEID = strQueryWOEID.replace(" ", "%20");
		}
		return strQueryWOEID;
	}

	/**
	 * Any result but LOCATION_OK is reported as NOTABLE.
	 */
	private void getLocationFinish(int nGetResult) {
		switch (nGetResult) {
		case LOCATION_OK:
			Message msgFetchData = new Message();
			msgFetchData.what = REG_GET_WEATHER_START;
			m_HandleRequest.sendMessage(msgFetchData);
			break;
		default:
			Log.e(TAG, "Can not get WOEID");
			// The service knows no such city.
			listener.onWeatherUpdate(Weather.NOTABLE);
			break;
		}
	}

	/**
	 * Queues the week request before notifying, so a full cycle calls the listener with OK twice,
	 * once for current weather and once for the week.
	 */
	private void updateWeatherInfo(WeatherInfo weatherInfo) {
		Message msgWeatherWeekSearch = new Message();
		msgWeatherWeekSearch.what = REG_GET_WEATHER_WEEK_START;
		m_HandleRequest.sendMessage(msgWeatherWeekSearch);
		if (weatherInfo == null) {
			Log.e(TAG, "Weather is null");
		} else {
			listener.onWeatherUpdate(Weather.OK);
		}
	}

	private void updateWeatherWeekInfo(ArrayList<WeatherWeekInfo> weatherWeekInfo) {
		if (weatherWeekInfo == null) {
			Log.e(TAG, "Weather week is null");
		} else {
			listener.onWeatherUpdate(Weather.OK);
		}
	}

	/**
	 * Does the network check and city resolution off the caller's thread, then hands off to the
	 * handler chain.
	 */
	class WeatherThread extends Thread {

		public int slat;
		public int slon;

		public WeatherThread() {
			super();
		}

		public WeatherThread(String location) {
			super();
			// A non-null name skips the location lookup.
			cityname = location;
		}

		private boolean alive = false;
		public String cityname = null;

		public synchronized boolean getAlive() {
			return alive;
		}

		private synchronized void setAlive(boolean alive) {
			this.alive = alive;
		}

		@Override
		public void run() {
			setAlive(true);
			synchronized (this) {
				try {
					checkNetwork();
					// With a fixed city name the GPS lookup is skipped and the query uses that name.
					if (cityname == null) {
						getLocationData();
					} else {
						setCity(cityname);
					}
					getWoeIDByLocation();
				} catch (UrlOpenStreamException ue) {
					listener.onWeatherUpdate(Weather.DISCONNECT);
					ue.printStackTrace();
					return;
				} catch (SocketTimeoutException se) {
					listener.onWeatherUpdate(Weather.LATENCY);
					se.printStackTrace();
					return;
				} catch (IOException gps_off) {
					listener.onWeatherUpdate(Weather.GPS_OFF);
					gps_off.printStackTrace();
					return;
				} catch (NoTableException nt) {
					listener.onWeatherUpdate(Weather.NOTABLE);
					nt.printStackTrace();
					return;
				} catch (Exception e) {
					listener.onWeatherUpdate(Weather.DISCONNECT);
					e.printStackTrace();
					return;
				} finally {
					// Runs on every return, clearing the flag after failures and after the first
					// message is queued.
					setAlive(false);
				}
			}
		}
	}
}
