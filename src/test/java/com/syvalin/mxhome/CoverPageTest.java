/*
 * Robolectric tests that run a started launcher through the commands its content engine sends and
 * check what follows: the app drawer, the cover page's state and theme sound, the cover page's
 * slots, status switches, photo frames, alarms, web links and settings. The engine helper feeds a
 * command to mSmaxView.mSmaxInterface just as the engine would, RecordingEngine swaps itself in
 * there to log what the launcher sends back, and back, indexOf and themePlayer read or drive the
 * launcher for the tests. Each test starts its own launcher through LauncherTest.start(), and some
 * set preferences or shadow state first so the launcher reads them as it starts.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.syvalin.mxhome.pager.dialog.DialogPageItemView;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.pager.dialog.DialogPagerLayout;
import com.syvalin.mxhome.webview.MxWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoverPageTest {

    /** The engine's command, as the engine sends it. */
    static void engine(Launcher launcher, String command, String... args) {
        // args.length is passed as the count, so the callback sees exactly the arguments given;
        // callers' assertions then run after LauncherTest.idle().
        launcher.mSmaxView.mSmaxInterface.callback_fscommand2(command, args.length, args);
        LauncherTest.idle();
    }

    /** The engine stand-in, also keeping each event the launcher sends it. */
    static class RecordingEngine extends SmaxInterface {
        /**
         * One entry per sent event, in order, formed by joining the event's parts with single
         * spaces: parts "GALLERY_IMAGE", "5" and more become "GALLERY_IMAGE 5 ...".
         */
        final java.util.List<String> events = new java.util.ArrayList<String>();

        RecordingEngine(Launcher launcher) {
            // It is wired to the launcher and its view like the interface it replaces, then put in
            // place last, so later engine(...) calls and the launcher's events go through this
            // recorder.
            super(launcher.mSmaxView);
            setmLauncher(launcher);
            setListener(launcher.mSmaxView);
            launcher.mSmaxView.mSmaxInterface = this;
        }

        @Override
        public int sendExtendedEvent(String[] event, int count) {
            events.add(String.join(" ", event));
            // The event still goes on to the superclass, so recording leaves the launcher's
            // behaviour and the returned value as they were.
            return super.sendExtendedEvent(event, count);
        }
    }

    /** BACK pressed and released. */
    static void back(Launcher launcher) {
        // The press and the release are both dispatched, so a handler that acts on either one sees
        // a complete BACK.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        LauncherTest.idle();
    }

    static int indexOf(Launcher launcher, String packageName) {
        ApplicationsAdapter apps = Launcher.getModel().getApplicationsAdapter();
        // A linear scan in the adapter's current order; the first app with that package wins, and
        // String.valueOf turns a null package name into "null" rather than throwing.
        for (int i = 0; i < apps.getCount(); i++) {
            if (packageName.equals(String.valueOf(apps.getItem(i).packageName))) {
                return i;
            }
        }
        // Returns -1 when no app matches, and callers pass that through unchanged as the engine's
        // item index.
        return -1;
    }

    @Test
    public void drawerListsTheAppsAndDrawsTheirIcons() {
        Launcher launcher = LauncherTest.start();
        // The drawer is prepared and shown before the engine asks for its application info.
        launcher.mSmaxView.getContentAllPrograms().prepareShowView();
        launcher.mSmaxView.getContentAllPrograms().showView();
        engine(launcher, "GetVarEx", "ALL_PROGRAMS", "ALL_APPLICATION_INFO");
        // The list must name activity class names, not just packages.
        String list = launcher.mSmaxView.getContentAllPrograms().makeAllprogramsApplicationInfo();
        assertTrue(list.contains("com.android.settings.Settings"));
        assertTrue(list.contains("com.android.browser.BrowserActivity"));
        // An app icon of plain pixels, as older apps have.
        android.graphics.Bitmap icon = android.graphics.Bitmap.createBitmap(48, 40,
                android.graphics.Bitmap.Config.ARGB_8888);
        icon.eraseColor(android.graphics.Color.BLUE);
        // The first app's icon becomes an opaque blue 48 x 40 bitmap, which is not square, before
        // the engine asks for its raw pixels.
        Launcher.getModel().getApplicationsAdapter().getItem(0).icon = new FastBitmapDrawable(icon);
        launcher.mSmaxView.mSmaxInterface.callback_makeIconRawdraw(0, 0);
        boolean drawn = false;
        // Opaque blue is a non-zero ARGB value, so any pixel copied from the icon into linearicon
        // sets drawn.
        for (int pixel : launcher.mSmaxView.mSmaxInterface.linearicon) {
            drawn |= pixel != 0;
        }
        assertTrue(drawn);
        // A plain font asked for after an underlined one is not underlined.
        SmaxInterface engine = launcher.mSmaxView.mSmaxInterface;
        engine.callback_GetFont(12, 4);
        // Asking for size 12 again with style 0 must reset the shared fontpaint and not keep the
        // earlier style.
        engine.callback_GetFont(12, 0);
        assertFalse(((android.graphics.Paint) org.robolectric.util.ReflectionHelpers.getField(engine,
                "fontpaint")).isUnderlineText());
    }

    @Test
    public void coverPageIsInTheForegroundWhileItShows() {
        // Every media source is reported as 1000 ms long with no preparation delay, so the shadow
        // MediaPlayer can prepare and play the theme sound.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Launcher launcher = LauncherTest.start();
        SmaxGlass glass = launcher.mSmaxView.getContentGlass();
        assertEquals(SmaxContent.STATE_FOREGROUND, glass.getState());
        // A looped theme sound pauses with the launcher and plays again when it comes back.
        engine(launcher, "Set", "HOME_SCREEN", "THEME_SOUND", "PLAY", "sound1", "1");
        // The theme sound starts first, so the return to the desktop checks both the cover page
        // state and that the sound resumes.
        LauncherTest.returnToDesktop();
        assertEquals(SmaxContent.STATE_FOREGROUND, glass.getState());
        assertTrue(themePlayer(launcher).isPlaying());
        // The open drawer takes the foreground, and gives it back when it closes.
        DockTest.slot(launcher, 0, 2).performClick();
        LauncherTest.idle();
        // While the drawer is open the cover page is locked and its sound is paused; closing the
        // drawer must undo both.
        assertTrue(glass.islock());
        assertFalse(themePlayer(launcher).isPlaying());
        launcher.closeAllApps(true);
        LauncherTest.idle();
        assertEquals(SmaxContent.STATE_FOREGROUND, glass.getState());
        assertTrue(themePlayer(launcher).isPlaying());
    }

    @Test
    public void backGoesToTheDrawerFirstThenClosesIt() {
        Launcher launcher = LauncherTest.start();
        DockTest.slot(launcher, 0, 2).performClick();
        LauncherTest.idle();
        SmaxAllPrograms drawer = launcher.mSmaxView.getContentAllPrograms();
        // The engine's own BACK takes the key: the drawer stays open.
        engine(launcher, "Set", "ALL_PROGRAMS", "HARD_KEY", "BACK", "onBack");
        back(launcher);
        assertEquals(SmaxContent.STATE_FOREGROUND, drawer.getState());
        // Clearing the handler lets the next BACK reach the launcher, which closes the drawer and
        // unlocks the workspace.
        engine(launcher, "Set", "ALL_PROGRAMS", "HARD_KEY", "BACK", "clear");
        back(launcher);
        assertEquals(SmaxContent.STATE_BACKGROUND, drawer.getState());
        assertFalse(launcher.mWorkspace.islock());
    }

    @Test
    public void drawerBackgroundFollowsTheThemeSettingsAndKeyValuesComeBack() {
        Launcher launcher = LauncherTest.start();
        // The preference is committed before the drawer opens, so the drawer reads "1" as it
        // opens.
        launcher.getSharedPreferences("com.syvalin.mxhome.settings", 0).edit()
                .putString("mx_list_allpro_background", "1").commit();
        DockTest.slot(launcher, 0, 2).performClick();
        LauncherTest.idle();
        SmaxAllPrograms drawer = launcher.mSmaxView.getContentAllPrograms();
        assertEquals("1", ((com.syvalin.mxhome.setting.MxSettingValue) ReflectionHelpers
                .getField(drawer, "pref_background")).getStringValue());
        // The value is set and then read back; the read fills the drawer's pref_temp field, which
        // the assertion reads by reflection.
        engine(launcher, "SetKeyValue", "mx_lastscreen_color", "7");
        engine(launcher, "GetKeyValue", "mx_lastscreen_color");
        assertEquals("7", ((com.syvalin.mxhome.setting.MxSettingValue) ReflectionHelpers
                .getField(drawer, "pref_temp")).getStringValue());
    }

    @Test
    public void drawerSortsAndMovesAppsBetweenGroups() {
        // Two apps whose titles start with letters far apart are installed before start, so the
        // model holds them when the sort runs.
        LauncherTest.install("com.example.zebra", "com.example.zebra.Z");
        LauncherTest.install("com.example.apple", "com.example.apple.A");
        Launcher launcher = LauncherTest.start();
        engine(launcher, "SetVars", "ALL_PROGRAMS", "GROUP_SORT", "abc");
        ApplicationsAdapter apps = Launcher.getModel().getApplicationsAdapter();
        // Only the first letters of neighbouring titles are compared, ignoring case, so titles
        // sharing a first letter pass in either order.
        for (int i = 1; i < apps.getCount(); i++) {
            assertTrue(Character.toLowerCase(apps.getItem(i - 1).title.charAt(0))
                    <= Character.toLowerCase(apps.getItem(i).title.charAt(0)));
        }
        int settings = indexOf(launcher, "com.android.settings");
        // The settings app's index is sent with group 3; afterwards the app's usergroup must be 3
        // and its component must be stored in the database.
        engine(launcher, "SetVars", "ALL_PROGRAMS", "APP_INFO", String.valueOf(settings), "3", "1");
        assertEquals(3, apps.getItem(settings).usergroup);
        assertTrue(LauncherModel.containApplicationInfoInDatabase(launcher,
                apps.getItem(settings).intent.getComponent().toString()));
    }

    @Test
    public void drawerStartsAnAppAndDragsOneToTheDesktop() {
        Launcher launcher = LauncherTest.start();
        // A click on the browser's drawer index must start the browser's activity.
        engine(launcher, "Set", "ALL_PROGRAMS", "CLICK_ITEM",
                String.valueOf(indexOf(launcher, "com.android.browser")));
        assertEquals("com.android.browser",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        launcher.mSmaxView.getContentAllPrograms().prepareShowView();
        launcher.mSmaxView.getContentAllPrograms().showView();
        // The drawer is shown again before the long press at (40, 200), which must start a drag
        // from it.
        engine(launcher, "Set", "ALL_PROGRAMS", "LONG_PRESS_ITEM",
                String.valueOf(indexOf(launcher, "com.android.browser")), "40", "200");
        assertTrue(launcher.mDragLayer.isDrag());
        assertEquals(1, launcher.mSmaxView.getContentAllPrograms().getState());
        float[] to = LauncherTest.cellCentre(launcher, 1, 1);
        // Releasing over cell (1, 1) at 100 ms ends the drag there, and the dropped item must be a
        // browser shortcut on screen 0 at (1, 1).
        LauncherTest.touch(launcher, android.view.MotionEvent.ACTION_UP, to[0], to[1], 100);
        ApplicationInfo shortcut = (ApplicationInfo) LauncherTest.itemAt(launcher, 0, 1, 1).getTag();
        assertEquals("com.android.browser", shortcut.intent.getComponent().getPackageName());
        Cursor c = LauncherTest.favorite(launcher, shortcut.id);
        // Exactly one favorites row exists under the new shortcut's id.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void coverPageSlotsStartTheirAppsOrAskForOne() {
        // Slot 0 is the camera, and no camera app is installed.
        MxSettingHelper.setPreferenceIntValue("mx_nomenu_shortcut0", SmaxGlass.LinkItem.ITEM_CAMERA,
                RuntimeEnvironment.getApplication(), MxSettingHelper.MXHOME_PREFERENCE);
        Launcher launcher = LauncherTest.start();
        // With activity checking on, starting an intent no registered activity can handle fails,
        // so each target below is registered with a matching intent filter first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter tel = new IntentFilter(Intent.ACTION_VIEW);
        tel.addDataScheme("tel");
        tel.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(dialer, tel);
        // Slot 4 must start an intent whose data is the bare "tel:" URI, which the dialer's filter
        // matches.
        engine(launcher, "Set", "HOME_SCREEN", "CLICK_ITEM", "4");
        assertEquals(Uri.parse("tel:"), shadowOf(launcher).getNextStartedActivity().getData());

        ComponentName sms = new ComponentName("com.android.mms", "com.android.mms.Conversations");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter mms = new IntentFilter(Intent.ACTION_MAIN);
        mms.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked exception, which is turned into an AssertionError so
            // the test fails loudly if it is ever thrown.
            mms.addDataType("vnd.android-dir/mms-sms");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(sms, mms);
        engine(launcher, "Set", "HOME_SCREEN", "CLICK_ITEM", "5");
        assertEquals(sms, shadowOf(launcher).getNextStartedActivity().getComponent());
        // Slot 5 starts only the message activity and nothing else.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Slot 0 has no app to start: dialog 5 asks for one, and the app picked is kept for it.
        engine(launcher, "Get", "HOME_SCREEN", "ITEM_POSITION", "0");
        engine(launcher, "Set", "HOME_SCREEN", "CLICK_ITEM", "0");
        // The latest dialog asks whether to pick an app for the slot, and its positive button
        // opens the picker.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherTest.idle();
        DialogPagerLayout picker = null;
        // The picker is found among all window views, and the last DialogPagerLayout found is the
        // one kept.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof DialogPagerLayout) {
                picker = (DialogPagerLayout) v;
            }
        }
        ViewGroup page = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.dialog_viewpager))
                .getChildAt(0);
        FolderTest.assertReadable(picker, (android.widget.TextView) page.getChildAt(0));
        // Only the settings app's item is clicked; other children, including the title checked
        // just above, are skipped.
        for (int i = 0; i < page.getChildCount(); i++) {
            View item = page.getChildAt(i);
            if (item instanceof DialogPageItemView && "com.android.settings".equals(
                    String.valueOf(((ApplicationInfo) item.getTag()).packageName))) {
                item.performClick();
            }
        }
        // Picking starts the app at once, and the second click on slot 0 starting it again shows
        // the choice was kept for the slot.
        assertEquals("com.android.settings",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        engine(launcher, "Set", "HOME_SCREEN", "CLICK_ITEM", "0");
        assertEquals("com.android.settings",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void widgetStatusChangesTheRinger() {
        Launcher launcher = LauncherTest.start();
        AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
        // Status 3 takes a ringer mode, and the AudioManager must report the mode sent, first
        // silent and then normal.
        engine(launcher, "Set", "HOME_SCREEN", "WIDGET_STATUS", "3",
                String.valueOf(AudioManager.RINGER_MODE_SILENT));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        engine(launcher, "Set", "HOME_SCREEN", "WIDGET_STATUS", "3",
                String.valueOf(AudioManager.RINGER_MODE_NORMAL));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // On a device without Bluetooth, its switch does nothing.
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // With Bluetooth reported unsupported, this switch must not throw, and the ringer stays as
        // it was.
        engine(launcher, "Set", "HOME_SCREEN", "WIDGET_STATUS", "2", "1");  // 2: Bluetooth
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void photoFramePicksAPictureForTheEngine() throws Exception {
        Launcher launcher = LauncherTest.start();
        // The recorder is installed before the first request, so every event sent back to the
        // engine is logged.
        RecordingEngine recorder = new RecordingEngine(launcher);
        // With last argument 1, frame 3's request starts the picture picker for a result with
        // REQUEST_PICK_PICTURE.
        engine(launcher, "Get", "HOME_SCREEN", "GALLERY_IMAGE", "3", "100", "80", "1");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Launcher.REQUEST_PICK_PICTURE, pick.requestCode);
        // A real 4 x 4 PNG is written to a temporary file so the picked URI points at a decodable
        // image.
        File picture = File.createTempFile("picture", ".png");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        java.nio.file.Files.write(picture.toPath(), png.toByteArray());
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The picked picture is stored as frame 3's memmovie name.
        assertEquals("memmovie://Picture_0_1", launcher.mPictureManager.getMemoviePicture(3));
        // Another frame's saved picture comes back under that frame's id.
        engine(launcher, "Get", "HOME_SCREEN", "GALLERY_IMAGE", "5", "100", "80", "0");
        assertTrue(recorder.events.get(recorder.events.size() - 1).startsWith("GALLERY_IMAGE 5 "));
    }

    @Test
    public void alarmIsSetAndCancelled() {
        Launcher launcher = LauncherTest.start();
        AlarmManager alarms = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
        // An alarm for 7 and 30 with flag 1 must be scheduled with the AlarmManager.
        engine(launcher, "Set", "HOME_SCREEN", "ALARM", "7", "30", "1");
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // When it fires, the theme's alarm screen opens.
        org.robolectric.Robolectric.buildService(com.syvalin.mxhome.alarm.MxAlarmService.class).create();
        assertEquals(launcher.getPackageName() + ".alarm.AlarmActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                        .getComponent().getClassName());
        // The same time with flag 0 removes the alarm, leaving none scheduled.
        engine(launcher, "Set", "HOME_SCREEN", "ALARM", "7", "30", "0");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    static android.media.MediaPlayer themePlayer(Launcher launcher) {
        // Two reflection steps lead from the cover page to its sound holder and then to the
        // holder's MediaPlayer.
        Object sound = org.robolectric.util.ReflectionHelpers.getField(
                launcher.mSmaxView.getContentGlass(), "mxMediaPlayer");
        // Returns null when the holder has no player, which themeSoundPlaysLoopedAndStops expects
        // after STOP.
        return org.robolectric.util.ReflectionHelpers.getField(sound, "mPlayer");
    }

    @Test
    public void themeSoundPlaysLoopedAndStops() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Launcher launcher = LauncherTest.start();
        // The trailing "1" asks for looping, so the player must be both playing and looping.
        engine(launcher, "Set", "HOME_SCREEN", "THEME_SOUND", "PLAY", "sound1", "1");
        assertTrue(themePlayer(launcher).isPlaying());
        assertTrue(themePlayer(launcher).isLooping());
        engine(launcher, "Set", "HOME_SCREEN", "THEME_SOUND", "STOP");
        // STOP releases the player, so the holder's player field is null.
        assertNull(themePlayer(launcher));
    }

    @Test
    public void webSiteOpensWhenANetworkIsUpAndToastsWhenNot() {
        Launcher launcher = LauncherTest.start();
        ConnectivityManager cm =
                (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and Wi-Fi are both reported connected, so the link opens in MxWebView with the
        // address in its URL extra.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        }
        engine(launcher, "Set", "HOME_SCREEN", "WEB_SITE", "http://example.com/");
        Intent web = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MxWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.com/", web.getStringExtra("URL"));
        // With both networks disconnected, the same command shows a toast instead of starting an
        // activity.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    android.net.NetworkInfo.State.DISCONNECTED));
        }
        engine(launcher, "Set", "HOME_SCREEN", "WEB_SITE", "http://example.com/");
        assertEquals("3G & Wifi Off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeSettingsAreWrittenAndTheSensorFollowsThem() throws Exception {
        Launcher launcher = LauncherTest.start();
        // SetPreferValue must write the value as a string into the launcher's settings preferences
        // file.
        engine(launcher, "SetPreferValue", "mx_list_droptype", "2");
        assertEquals("2", launcher.getSharedPreferences("com.syvalin.mxhome.settings", 0)
                .getString("mx_list_droptype", null));
        SensorManager sensors = (SensorManager) launcher.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added and sensor checking is switched on before the launcher comes
        // back, because the cover page registers its listeners on its return.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(
                Sensor.TYPE_ACCELEROMETER));
        // The cover page listens to the sensors while it shows, once the launcher comes back.
        launcher.getSharedPreferences("com.syvalin.mxhome.settings", 0).edit()
                .putBoolean("mx_check_sensor", true).commit();
        LauncherTest.returnToDesktop();
        // The listeners are registered off the UI thread.
        for (int i = 0; i < 200 && shadowOf(sensors).getListeners().isEmpty(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(!shadowOf(sensors).getListeners().isEmpty());
    }
}
