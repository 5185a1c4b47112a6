/*
 * Holds one day's label, low and high temperatures and code as strings, fixed once by a
 * constructor only this package can call.
 */
package com.syvalin.mxhome.weather.model;

/**
 * One day of the week's forecast.
 */
public class WeatherWeekInfo {
    final String mDay;
    final String mLowTemperature;
    final String mHighTemperature;
    final String mCode;

    WeatherWeekInfo(String day, String low, String high, String code) {
        mDay = day;
        mLowTemperature = low;
        mHighTemperature = high;
        mCode = code;
    }
}
