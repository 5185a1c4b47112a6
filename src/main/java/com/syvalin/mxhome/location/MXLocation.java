/*
 * Finds the device's location and turns it into a city name. enableLocationData puts the best last
 * known fix from all providers into myLocation. When that fix is stale or coarse, it also asks the
 * best enabled provider for one fresh update. singeUpdateListener overwrites myLocation when that
 * update arrives, and a five-second timer removes the listener if none comes. getCity
 * reverse-geocodes myLocation, trying the platform Geocoder before HTTP, so it needs a fix first.
 */
package com.syvalin.mxhome.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.syvalin.mxhome.exception.NoEnableProviderException;
import com.syvalin.mxhome.weather.model.HttpConnectHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MXLocation {

	private static final String LOG_TAG = "MXHome";
	
	private LocationManager locManager;
	private Geocoder geoCoder;
	private Location myLocation;
	private Context mContext;
	protected Criteria criteria;
	
	/**
	 * MAX_DISTANCE works out to 75 by integer halving, and MAX_TIME is 900000 ms, fifteen minutes;
	 * these are the accuracy and age limits used by the no-argument getLastBestLocation.
	 */
	public static int DEFAULT_RADIUS = 150;
	public static int MAX_DISTANCE = DEFAULT_RADIUS / 2;
	public static long MAX_TIME = 1000 * 60 * 15;
	
	private static final int GPS_TIMEOUT = 5;
	
	public MXLocation(Context context) {
		super();
		this.locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		this.geoCoder = new Geocoder(context, Locale.ENGLISH);
		this.mContext = context;
		
		this.criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}
	
	protected LocationListener singeUpdateListener = new LocationListener() {
		
		@Override
		public void onLocationChanged(Location location) {
			Log.d(LOG_TAG, "Single Location Update Received: " + location.getLatitude() + "," + location.getLongitude());
			// Unregisters on the first fix, so each request yields a single update.
			locManager.removeUpdates(singeUpdateListener);
			myLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};
	
	public double getLatitude() {
		// Returns 0 when no fix is held, so this cannot be told apart from a real zero coordinate.
		return myLocation != null ? myLocation.getLatitude() : 0;
	}
	
	public double getLongitude() {
		return myLocation != null ? myLocation.getLongitude() : 0;
	}
	
	public String getCity() throws IOException {
		
		// With no fix there is nothing to look up, so an IOException is thrown before any
		// geocoding.
		if(myLocation == null) throw new IOException();
		
		String city = null;
		
		try {
			// An empty result list or a null locality raises a RuntimeException here, which the
			// multi-catch handles like a Geocoder failure.
			city = (geoCoder.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 1))
					.get(0).getLocality().toString();
		} catch (IOException | RuntimeException ie) {
			ie.printStackTrace();
			
			try {
				// Falls back to the HTTP geocoding service when the platform Geocoder fails or finds
				// no locality; if that also fails, an IOException is thrown.
				HttpConnectHelper m_ConnectHelper = new HttpConnectHelper();
				String URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
						+myLocation.getLatitude()+","+myLocation.getLongitude()
						+ "&sensor=false&language='en'";
				String strUrl = m_ConnectHelper.getStringFromURL(URL);
				// A response with no locality gives null here, and getCity then returns null
				// without throwing.
				city = parserAddressData(strUrl);
			} catch (Exception e) {
				e.printStackTrace();
				// The thrown exception wraps the Geocoder's failure, not the fallback's.
				throw new IOException(ie);
			}
		}
		
		return city;
	}
	
	// Extracts the locality name from a Google geocoding JSON response
	public static String parserAddressData(String strWeather) {
		String strAddress = null;

		if (strWeather == null)
			return strAddress;
		
		try {
			JSONObject jsonObj = new JSONObject(strWeather);
			
			JSONArray jArr = jsonObj.getJSONArray("results");
			// The loops don't stop on a match, so the last locality component across all results
			// wins.
			for (int i=0; i < jArr.length(); i++) {				
				JSONObject jObj = jArr.getJSONObject(i);
				
				JSONArray jArr2 = jObj.getJSONArray("address_components"); 
				for (int j=0; j < jArr2.length(); j++) { 				
					JSONObject jObj2 = (JSONObject)jArr2.get(j);
					JSONArray jArr3 = jObj2.getJSONArray("types");
					
					for (int k=0; k < jArr3.length(); k++) {
						if(jArr3.get(k).equals("locality"))
							strAddress = jObj2.getString("long_name");
					}
				} 			
			}
		} catch (Exception e) {
			e.printStackTrace();
			strAddress = null;
		}

		return strAddress;
	}
	
	public void disableLocationData() {
		
	}
	
	public void enableLocationData() throws NoEnableProviderException {
		myLocation = getLastBestLocation();
	}
	
	public Location getLastBestLocation() throws NoEnableProviderException {
		return getLastBestLocation(MAX_DISTANCE, System.currentTimeMillis() - MAX_TIME);
	}
	
	public Location getLastBestLocation(int minDistance, long minTime) throws NoEnableProviderException {
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;
		
		boolean providerOn = false;
		
		List<String> matchingProviders = locManager.getAllProviders();
		
		for (String provider: matchingProviders) {
			Location location = locManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();
				
				// Fixes newer than minTime compete on accuracy; with none, the newest older fix wins.
				if (time > minTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				}
				else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// Only an enabled provider other than passive counts, so the passive provider alone
			// still leads to the exception below.
			if(locationManager.isProviderEnabled(provider) && !provider.equalsIgnoreCase("passive")) {
				providerOn = true;
			}
		}
		
		// Requests a fresh fix when the chosen one is older than minTime or less accurate than
		// minDistance metres; with no fix at all bestTime stays at MIN and bestAccuracy at MAX.
		if (bestTime < minTime || bestAccuracy > minDistance) {
			String provider = locManager.getBestProvider(criteria, true);
			
			// request single update from now.
			if (provider != null) {
				// Zero minimum time and distance deliver the first available fix, and the main
				// looper makes the callback run on the main thread.
				locManager.requestLocationUpdates(provider, 0, 0.0f, singeUpdateListener, mContext.getMainLooper());
			}
		}
		
		if(!providerOn){
			throw new NoEnableProviderException();
		}else{
			// The timer starts whenever a provider is on, even when no update was requested.
			gpsCountDownTimer();
		}
		
		return bestResult;
	}
	
	private void gpsCountDownTimer(){
		
		// Runs for 5000 ms, ticking each second, then removes the listener so a request that got
		// no fix is stopped; each call starts its own timer.
		new CountDownTimer(GPS_TIMEOUT*1000, 1000) {
			
			public void onTick(long millisUntilFinished) {
			
		    }

		    public void onFinish() {
		        if(locManager != null)
		        	locManager.removeUpdates(singeUpdateListener);
		    }
			
		}.start();
	}
}
