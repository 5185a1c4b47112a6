/*
 * An immutable value for one current-weather answer. Every field keeps the string it was given,
 * with no parsing or checks. getWeatherData fills it from XML attributes, and an absent attribute
 * arrives as an empty string.
 */
package com.syvalin.mxhome.weather.model;

/**
 * The current weather of a city: temperatures in degrees Celsius, the day, and the condition word
 * ("Sunny", "Rain", ...).
 */
public class WeatherInfo {
    private final String mCity;
    private final String mZIPCode;
    private final String mDay;
    private final String mTemperature;
    private final String mLowTemperature;
    private final String mHighTemperature;
    private final String mCode;

    /**
     * Every parameter is a String in a fixed order, so swapped arguments still compile. Callers
     * must pass city, zip, day, temperature, low, high, and then the condition word.
     */
    public WeatherInfo(String city, String zip, String day, String temperature, String low,
            String high, String code) {
        mCity = city;
        mZIPCode = zip;
        mDay = day;
        mTemperature = temperature;
        mLowTemperature = low;
        mHighTemperature = high;
        mCode = code;
    }

    public String getCity() {
        return mCity;
    }

    public String getZIPCode() {
        return mZIPCode;
    }

    public String getDay() {
        return mDay;
    }

    public String getTemperature() {
        return mTemperature;
    }

    public String getLowTemperature() {
        return mLowTemperature;
    }

    public String getHighTemperature() {
        return mHighTemperature;
    }

    /**
     * Returns the value passed as code, which getWeatherData fills with the condition attribute.
     */
    public String getCode() {
        return mCode;
    }
}
