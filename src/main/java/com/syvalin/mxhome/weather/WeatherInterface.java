/*
 * Callback through which Weather reports its result code strings.
 */
package com.syvalin.mxhome.weather;

public interface WeatherInterface {
	
	public interface OnWeatherUpDateListener {
		public void onWeatherUpdate(String result);
	}

}
