package com.syvalin.mxhome;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's geocoder: every Geocoder answers the addresses a test gives the device at the asked
 * position; an address without a position is found everywhere.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderHost {
    /**
     * Static, so every Geocoder reads the same list. WeatherTest.device clears it before adding
     * its city, so the last call wins.
     */
    static final List<Address> sAddresses = new ArrayList<Address>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address a : sAddresses) {
            // Positions must match exactly. maxResults is not used, so every match comes back: an
            // address at 1,1 answers only a fix at exactly 1,1.
            if (!a.hasLatitude() || (a.getLatitude() == latitude && a.getLongitude() == longitude)) {
                found.add(a);
            }
        }
        return found;
    }
}
