/*
 * Reads and changes device settings shown on the home screen: Wi-Fi, Bluetooth, ringer mode,
 * battery level and window brightness, and opens the location settings screen. Every method is
 * static and fetches its service or adapter afresh on each call. getStatus and setStatus route an
 * int type code (battery 0, Wi-Fi 1, Bluetooth 2, vibrate 3) to the matching getter or setter, so
 * callers can drive all toggles through one pair of calls.
 */
package com.syvalin.mxhome;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.view.Window;
import android.view.WindowManager;

public class SystemStatus {

	/**
	 * Each static field below only caches the last object fetched; every method reassigns the
	 * field it uses before reading it.
	 */
	private static Window window;
	private static AudioManager audioManager;
	private static WifiManager wifiManager;
	private static BluetoothAdapter bluetoothManager;
    private static WindowManager.LayoutParams layoutParams;

    private Preference mBatteryLevel;

    private final static int SYSTEM_BATTERY = 0;
    private final static int SYSTEM_WIFI = 1;
    private final static int SYSTEM_BLUETOOTH = 2;
    private final static int SYSTEM_VIBRATE = 3;
    private final static int SYSTEM_MAX = 4; 

    /**
    * Returns 1 when enabled, 0 when disabled or unknown, 2 while changing state, -1 otherwise.
    */
    public static int getWifiStatus(Context context)
    {
    	int wifiStatus = -1;
    	wifiManager = (WifiManager)context.getSystemService(context.WIFI_SERVICE);

    	switch(wifiManager.getWifiState())
    	{
    	case WifiManager.WIFI_STATE_ENABLED:
    		wifiStatus = 1;
    		break;
    	case WifiManager.WIFI_STATE_DISABLED:
    	case WifiManager.WIFI_STATE_UNKNOWN:
    		wifiStatus = 0;
    		break;
    	case WifiManager.WIFI_STATE_DISABLING:
    	case WifiManager.WIFI_STATE_ENABLING:
    		wifiStatus = 2;
    		break;
    	}

    	return wifiStatus;
    }

    public static int getBluetoothStatus(Context context)
    {
    	// 1 on, 0 off, 2 while turning on or off, -1 if unavailable
    	int bluetoothStatus = -1;
    	// getDefaultAdapter returns null on a device without Bluetooth; the NullPointerException
    	// from getState is caught below, giving -1.
    	bluetoothManager = BluetoothAdapter.getDefaultAdapter();

    	try{
	    	switch(bluetoothManager.getState())
	    	{
	    	case BluetoothAdapter.STATE_ON:
	    		bluetoothStatus = 1;
	    		break;
	    	case BluetoothAdapter.STATE_OFF:
	    		bluetoothStatus = 0;
	    		break;
	    	case BluetoothAdapter.STATE_TURNING_OFF:
	    	case BluetoothAdapter.STATE_TURNING_ON:
	    		bluetoothStatus = 2;
	    		break;
	    	}
    	}catch(Exception e)
	    	{
	    		bluetoothStatus = -1;
	    	}

    	return bluetoothStatus;
    }

    public static float getBrightStatus(Activity act)
    {
    	window = act.getWindow();
    	layoutParams = act.getWindow().getAttributes();
    	// A value of -1 means the window follows the system brightness; 0 to 1 is a fixed
    	// override.
    	return layoutParams.screenBrightness;
    }

    public static boolean getVibrateStatus(Context context)
    {
    	audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	return audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    public static int getRingerMode(Context context)
    {
    	audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	return audioManager.getRingerMode();
    }
    
	public static int getBatteryStatus(Context context)
	{
		int returnVal = 0;
		// Passing a null receiver registers nothing and returns the last sticky battery broadcast,
		// so the level is read at once.
		Intent batteryActionIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The raw "level" extra is returned without dividing by "scale", so it is a percentage
		// only where the scale is 100; a missing extra gives 0.
		returnVal = batteryActionIntent.getIntExtra("level", 0);
		return returnVal;
	}

    public static void setWifiStatus(Context context, Boolean isAction)
    {
    	wifiManager = (WifiManager)context.getSystemService(context.WIFI_SERVICE);
    	wifiManager.setWifiEnabled(isAction);
    }

    public static void setWifiStatus(Context context, int value)
    {
    	boolean isAction = false;
    	// Only 1 enables; 0, 2 or any other value disables, so passing the transition code 2 from
    	// getWifiStatus turns Wi-Fi off.
    	if(value == 1)
    		isAction = true;

    	wifiManager = (WifiManager)context.getSystemService(context.WIFI_SERVICE);
    	wifiManager.setWifiEnabled(isAction);
    }
    public static void setBluetoothStatus(Context context, int value)
    {
    	boolean isAction = false;
    	if(value == 1)
    		isAction = true;

    	bluetoothManager = BluetoothAdapter.getDefaultAdapter();
    	// A device without Bluetooth has no adapter to switch.
    	if(bluetoothManager == null)
    		return;

    	if(isAction)
    	{
    		bluetoothManager.enable();
    	}else
    	{
	    	// Any exception from disable is printed and ignored.
	    	try{
	    		bluetoothManager.disable();
    		}catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }

    public static void setVibrateStatus(Context context, Boolean isAction)
    {
    	audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    	if(isAction)
    	{
    		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    		
    	}else
    	{
    		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    	}
    }

    public static void setRingerMode(Context context, int value)
    {
    	audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	audioManager.setRingerMode(value);
    }

    // Cycles the window brightness: 0 -> 0.5 -> 1 -> system default (-1) -> 0
    public static void setBrightStatus(Activity act) 
    {
    		window = act.getWindow();
    		layoutParams = act.getWindow().getAttributes();
    			
    		// Trace from 0.5: it passes the first test and becomes 1.0; the next call takes the
    		// second branch and sets -1.
    		if(layoutParams.screenBrightness >= 0 && layoutParams.screenBrightness < 1)
    		    layoutParams.screenBrightness += 0.5f;
    		else if(layoutParams.screenBrightness == 1)
    			layoutParams.screenBrightness = -1;
    		else if(layoutParams.screenBrightness == -1)
    			layoutParams.screenBrightness = 0;
    
    		window.setAttributes(layoutParams);
    }

	public static void setGpsStatus(Activity act) {
    	// Location is not switched here; the user is sent to the system location settings screen.
    	Intent gpsOptionsIntent = new Intent(
    	        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    	act.startActivity(gpsOptionsIntent);
		
	}

	public static void setStatus(Context context, int type, int value)
    {
    	switch(type)
    	{
    	// SYSTEM_BATTERY and unknown types have no effect.
    	case SYSTEM_WIFI:
			setWifiStatus(context,value);
    		break;
    	case SYSTEM_BLUETOOTH:
			setBluetoothStatus(context,value);
    		break;
    	case SYSTEM_VIBRATE:
    		// The value goes straight to AudioManager as a ringer mode constant, not the 0/1 code
    		// the other cases use.
    		setRingerMode(context,value);
    		break;
    	}
    }

    public static int getStatus(Context context, int type)
    {
    	// Unknown type codes return 0, the same as Wi-Fi or Bluetooth being off.
    	int retVal = 0;
    	switch(type)
    	{
    	case SYSTEM_BATTERY:
    		retVal = getBatteryStatus(context);
    		break;
    	case SYSTEM_WIFI:
    		retVal = getWifiStatus(context);
    		break;
    	case SYSTEM_BLUETOOTH:
    		retVal = getBluetoothStatus(context);
    		break;
    	case SYSTEM_VIBRATE:
    		// Returns the AudioManager ringer mode, matching what setStatus accepts for this type,
    		// not the boolean from getVibrateStatus.
    		retVal = getRingerMode(context);
    		break;
    	}
    	return retVal;
    }
}
