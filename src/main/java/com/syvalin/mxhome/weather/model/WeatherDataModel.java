package com.syvalin.mxhome.weather.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Asks the weather service over HTTP: a city's id, the id's current weather and the week's
 * forecast, each a plain XML answer. Failures come back as null.
 */
public class WeatherDataModel {
    static final String WEATHER_URL = "http://weather.example.com/";

    private static WeatherDataModel sInstance;
    private final HttpConnectHelper mConnectHelper = new HttpConnectHelper();

    /**
     * Synchronized so two threads asking at once can't each make an instance.
     */
    public static synchronized WeatherDataModel getInstance() {
        if (sInstance == null) {
            sInstance = new WeatherDataModel();
        }
        return sInstance;
    }

    /**
     * Network, HTTP and XML failures alike are printed and turned into null, so callers check only
     * for null.
     */
    private Element fetch(String path) {
        try {
            Document dom = mConnectHelper.getDocumentFromURL(WEATHER_URL + path);
            return dom.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The id of the city the query names (spaces as %20): {@code <location woeid="..."/>}. */
    public String getWOEIDByLocation(String query) {
        // A failed fetch and an answer without a woeid attribute both give null.
        Element location = fetch("location?q=" + query);
        return location != null && location.hasAttribute("woeid")
                ? location.getAttribute("woeid") : null;
    }

    /**
     * The current weather: {@code <weather city zip day temp low high condition/>}.
     */
    public WeatherInfo getWeatherData(String woeid) {
        Element w = fetch("weather?w=" + woeid);
        // Without condition the answer counts as no weather. Other missing attributes come back as
        // empty strings, as DOM getAttribute gives.
        if (w == null || !w.hasAttribute("condition")) {
            return null;
        }
        return new WeatherInfo(w.getAttribute("city"), w.getAttribute("zip"),
                w.getAttribute("day"), w.getAttribute("temp"), w.getAttribute("low"),
                w.getAttribute("high"), w.getAttribute("condition"));
    }

    /** The week's days: {@code <forecast><day day low high condition/>...</forecast>}. */
    public ArrayList<WeatherWeekInfo> getWeatherWeekData(String zip) {
        Element forecast = fetch("forecast?zip=" + zip);
        if (forecast == null) {
            return null;
        }
        ArrayList<WeatherWeekInfo> week = new ArrayList<WeatherWeekInfo>();
        // Finds day elements at any depth, in document order; a forecast without days gives an
        // empty list, not null.
        NodeList days = forecast.getElementsByTagName("day");
        for (int i = 0; i < days.getLength(); i++) {
            // getElementsByTagName returns only elements, so the cast holds.
            Element d = (Element) days.item(i);
            week.add(new WeatherWeekInfo(d.getAttribute("day"), d.getAttribute("low"),
                    d.getAttribute("high"), d.getAttribute("condition")));
        }
        return week;
    }
}
