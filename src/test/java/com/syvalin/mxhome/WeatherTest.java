/*
 * Checks the dock's weather widget and the update check against the stub WeatherServer, which each
 * test starts on this machine and points the JVM's HTTP proxy at. device fakes the network state,
 * a location fix and the address the geocoder shadow gives back; weatherWidget opens the widget
 * through the launcher's dock action. The widget fetches on its own thread and posts its answer,
 * so waitFor sleeps and idles the main looper until a text shows. pending counts queued runs of
 * the widget's update runnable by walking the main looper's message list. The server and two
 * static fields are reset before each test so that no state carries over between tests.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.syvalin.mxhome.desktop.WeatherMenuBar;
import com.syvalin.mxhome.util.MxSharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import stubs.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and city table.
     */
    private final WeatherServer mServer = new WeatherServer();

    @Before
    public void servers() throws Exception {
        // One city with temperature 21, low 15 and high 24; these are the numbers the first test
        // expects on the widget.
        mServer.addCity(new WeatherServer.City("Seoul", "04524", "Mon", 21, 15, 24, "Sunny"));
        // start also sets http.proxyHost and http.proxyPort, which stopServers clears again.
        mServer.start();
        // A found update stays found for the process; each test starts a new one.
        java.lang.reflect.Field update = MxSharedData.class.getDeclaredField("mUpdate");
        update.setAccessible(true);
        // A null target sets the static field.
        update.setBoolean(null, false);
        // So is the last weather shown; each test starts without one.
        ReflectionHelpers.setStaticField(WeatherMenuBar.class, "mWeatherInfo", null);
    }

    @After
    public void stopServers() {
        mServer.stop();
    }

    /** The device: a network, and a location fix whose address is in the given city. */
    static void device(boolean network, String city) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and Wi-Fi both get the same state, connected or disconnected by the flag, and
        // both are marked available.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    network ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, network ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A network fix stamped with the current time, so it counts as fresh for the whole test.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.56);
        fix.setLongitude(126.97);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(city);
        // The geocoder shadow's list is cleared and holds only this address, so the fix resolves
        // to the given city name.
        ShadowGeocoderHost.sAddresses.clear();
        ShadowGeocoderHost.sAddresses.add(address);
    }

    static WeatherMenuBar weatherWidget(Launcher launcher) {
        // The dock action adds the weather widget; after idling, it is taken as the first child of
        // the user icon bar.
        launcher.onAction(null, LauncherSettings.Favorites.ACTION_TYPE_WEATHER_DOCKBAR);
        LauncherTest.idle();
        return (WeatherMenuBar) launcher.mUserIconBar.getChildAt(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the weather's own thread and the answer it posts to show a text. */
    static void waitFor(View widget, int id, String expected) throws InterruptedException {
        // At most 400 tries of 10 ms each, about four seconds; on timeout it simply returns and
        // leaves the failure to the test's asserts.
        for (int i = 0; i < 400 && !expected.equals(text(widget, id)); i++) {
            Thread.sleep(10);
            LauncherTest.idle();
        }
    }

    /** How many runs of the owner's runnable in the given field wait on the main thread. */
    static int pending(Object owner, String field) {
        // The main looper's queue is a linked list read through its private fields mMessages and
        // next; a message counts when its callback is the very runnable object held in the field.
        Object timer = ReflectionHelpers.getField(owner, field);
        int n = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
                m != null; m = ReflectionHelpers.getField(m, "next")) {
            n += m.getCallback() == timer ? 1 : 0;
        }
        return n;
    }

    @Test
    public void widgetShowsTheCitysWeather() throws Exception {
        device(true, "Seoul");
        // A Wi-Fi-only tablet: no mobile network at all.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null entry means the device has no mobile network at all, unlike the disconnected one
        // device sets.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Launcher launcher = LauncherTest.start();
        WeatherMenuBar widget = weatherWidget(launcher);
        waitFor(widget, R.id.wheather_current_stage, "Seoul");
        assertEquals("Seoul", text(widget, R.id.wheather_current_stage));
        assertEquals("21", text(widget, R.id.wheather_current_temperature));
        assertEquals("Mon", text(widget, R.id.wheather_current_state));
        // Today's temperature text must hold both the low, 15, and the high, 24.
        assertTrue(text(widget, R.id.wheather_today_temperature).contains("15"));
        assertTrue(text(widget, R.id.wheather_today_temperature).contains("24"));
        // One update waits for the next half hour.
        assertEquals(1, pending(widget, "mUpdateTimer"));
    }

    @Test
    public void widgetTakesTheFreshestFix() throws Exception {
        device(true, "Seoul");
        // An hour-old GPS fix elsewhere, however accurate, loses to the recent network fix.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix one hour old, 60 * 60 * 1000 = 3,600,000 ms, with 5 m accuracy at latitude and
        // longitude 1, 1.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location old = new Location(LocationManager.GPS_PROVIDER);
        old.setLatitude(1);
        old.setLongitude(1);
        old.setAccuracy(5);
        old.setTime(System.currentTimeMillis() - 60 * 60 * 1000);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
        Address elsewhere = new Address(Locale.ENGLISH);
        elsewhere.setLocality("Atlantis");
        elsewhere.setLatitude(1);
        elsewhere.setLongitude(1);
        // The Atlantis address goes in ahead of Seoul and carries the GPS fix's coordinates.
        ShadowGeocoderHost.sAddresses.add(0, elsewhere);
        WeatherMenuBar widget = weatherWidget(LauncherTest.start());
        waitFor(widget, R.id.wheather_current_stage, "Seoul");
        assertEquals("Seoul", text(widget, R.id.wheather_current_stage));
    }

    @Test
    public void widgetShowsItsFailViewForAnUnknownCityOrNoNetwork() throws Exception {
        // Two rounds: a network but a city the server does not know, then no network at all.
        for (boolean network : new boolean[] { true, false }) {
            device(network, "Atlantis");
            Launcher launcher = LauncherTest.start();
            WeatherMenuBar widget = weatherWidget(launcher);
            // Both rounds expect the same connect-error text in the fail view.
            String error = launcher.getString(R.string.mx_dockbar_widget_weather_connect_error);
            waitFor(widget, R.id.wheather_fail, error);
            assertEquals(View.VISIBLE, widget.findViewById(R.id.wheather_fail_layout).getVisibility());
            assertEquals(error, text(widget, R.id.wheather_fail));
            // The reload button asks again: with the city known, the weather shows.
            device(true, "Seoul");
            widget.findViewById(R.id.wheather_reload).performClick();
            waitFor(widget, R.id.wheather_current_stage, "Seoul");
            assertEquals("Seoul", text(widget, R.id.wheather_current_stage));
            // Each round's launcher is finished before the next starts a new one.
            launcher.finish();
        }
        // No location source on: the fail view shows and the half-hour update still waits.
        device(true, "Seoul");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With both providers off there is no fix; the fail text is checked right after
        // weatherWidget, without waiting.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Launcher launcher = LauncherTest.start();
        WeatherMenuBar widget = weatherWidget(launcher);
        assertEquals(launcher.getString(R.string.mx_dockbar_widget_weather_connect_error),
                text(widget, R.id.wheather_fail));
        assertEquals(1, pending(widget, "mUpdateTimer"));
    }

    @Test
    public void updateCheckReportsANewerVersionOnly() {
        Context app = RuntimeEnvironment.getApplication();
        // The check runs with version 1 first and then 2, since the flag reset in servers would
        // otherwise stay set once an update is found.
        mServer.setLatestVersion(1);
        assertTrue(!MxSharedData.checkedUpdate(app));
        mServer.setLatestVersion(2);
        assertTrue(MxSharedData.checkedUpdate(app));
    }
}
