/*
 * Robolectric tests for the settings hub and the screens under it. Each test opens a screen with
 * open(), taps preferences through click() or dialog() the way a row tap would, and then checks
 * the stored preferences and the running or restarted Launcher. A stub server is started before
 * each test and stopped after it; tests that set a latest version expect the update badge.
 * workerDone waits for MxHandlerThread's queue, so checks that run there have posted their results
 * back. drawsBadge renders a view into a bitmap and looks for the badge's red.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.syvalin.mxhome.desktop.PageIndicator;
import com.syvalin.mxhome.desktop.ScrollLayout;
import com.syvalin.mxhome.setting.BadgePreference;
import com.syvalin.mxhome.setting.DockbarBackGroundPreference;
import com.syvalin.mxhome.setting.IndicatorPreviewPreference;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.MxSettings;
import com.syvalin.mxhome.setting.etc.MxSettingsEtc;
import com.syvalin.mxhome.setting.etc.MxSettingsEtcInfo;
import com.syvalin.mxhome.setting.setting.MxSettingsSetting;
import com.syvalin.mxhome.setting.setting.MxSettingsSettingDockbar;
import com.syvalin.mxhome.setting.setting.MxSettingsSettingIconpack;
import com.syvalin.mxhome.setting.setting.MxSettingsSettingIndicator;
import com.syvalin.mxhome.setting.setting.MxSettingsSettingRecent;
import com.syvalin.mxhome.setting.setting.MxSettingsSettingScreen;
import com.syvalin.mxhome.theme.MxThemeSettings;
import com.syvalin.mxhome.util.MxHandlerThread;
import com.syvalin.mxhome.webview.MxWebView;
import com.syvalin.mxhome.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import stubs.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own server.
     */
    private final WeatherServer mServer = new WeatherServer();

    @Before
    public void server() throws Exception {
        // Runs before each test; the server must be up before any screen checks for a version.
        mServer.start();
    }

    @After
    public void stopServer() {
        // JUnit runs this after each test, whether the test passed or failed.
        mServer.stop();
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * views and preferences are ready.
     */
    static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** A tap on a preference's row. */
    static void click(PreferenceActivity screen, Preference pref) {
        // Matches the row by identity with the given Preference object. A preference that is not
        // in the root adapter matches no row, and then nothing is clicked, but the looper is still
        // idled.
        for (int i = 0; i < screen.getPreferenceScreen().getRootAdapter().getCount(); i++) {
            if (screen.getPreferenceScreen().getRootAdapter().getItem(i) == pref) {
                // onItemClick on the PreferenceScreen is the path a real row tap takes, so click
                // listeners and dialogs run as they would on a device.
                screen.getPreferenceScreen().onItemClick(screen.getListView(), null, i, i);
            }
        }
        // Runs the main-looper work the click posted, such as showing a dialog or writing a value.
        LauncherTest.idle();
    }

    /** A tap on a dialog preference's row: its dialog. */
    static AlertDialog dialog(PreferenceActivity screen, Preference pref) {
        click(screen, pref);
        // The pref must be a DialogPreference. getDialog gives the dialog that this click showed.
        return (AlertDialog) ((android.preference.DialogPreference) pref).getDialog();
    }

    static Preference find(PreferenceActivity screen, int key) {
        // The key argument is a string resource id, and the preference key is that string.
        return screen.findPreference(screen.getString(key));
    }

    static SharedPreferences prefs(Activity a) {
        return MxSettingHelper.getPreferences(a, MxSettingHelper.MXHOME_PREFERENCE);
    }

    /** Waits until the update checks posted to the worker thread have run. */
    static void workerDone() throws InterruptedException {
        // The runnable is queued behind the work already posted to the worker's handler, so the
        // latch opens only after that work has run.
        final CountDownLatch done = new CountDownLatch(1);
        MxHandlerThread.getHandler().post(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await();
        // After the worker finishes, idle runs what it posted back to the main thread.
        LauncherTest.idle();
    }

    /** Whether a view draws the update badge's red. */
    static boolean drawsBadge(View view) {
        // Measured and laid out at exactly 300 by 100 px, so the view has a size and draws into
        // the whole bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
        Bitmap b = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                int c = b.getPixel(x, y);
                // A pixel counts as badge red when red > 200, green < 80 and alpha > 200. Opaque
                // pure red passes, while white fails on green. The scan stops at the first match.
                if (Color.red(c) > 200 && Color.green(c) < 80 && Color.alpha(c) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void menuOpensTheSettingsWithThreeTabs() throws Exception {
        // The server reports version 2. The app's version summary reads "1.0", so version 2 is
        // newer.
        mServer.setLatestVersion(2);
        Launcher launcher = LauncherTest.start();
        shadowOf(launcher).clickMenuItem(R.id.menu_mxsettings);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MxSettings.class.getName(), intent.getComponent().getClassName());
        MxSettings settings = Robolectric.buildActivity(MxSettings.class, intent).setup().get();
        // Three tabs; the tags "Setting" and "Etc" are used below to switch between them.
        assertEquals(3, settings.getTabHost().getTabWidget().getTabCount());
        // The labels read well: large enough, and an unselected one stands out from its tab.
        android.widget.TextView label =
                (android.widget.TextView) settings.getTabHost().getTabWidget().getChildTabViewAt(1);
        // Sizes are in pixels, so the 14 is scaled by density: at density 1.5 the label must be at
        // least 21 px.
        assertTrue(label.getTextSize() >= 14 * settings.getResources().getDisplayMetrics().density);
        FolderTest.assertReadable(label, label);
        // Each tab's screen shows under the hub's title, with none of its own.
        assertTrue(settings.getLocalActivityManager().getCurrentActivity().getActionBar() == null);
        settings.getTabHost().setCurrentTabByTag("Setting");
        assertTrue(settings.getLocalActivityManager().getCurrentActivity()
                instanceof MxSettingsSetting);
        settings.getTabHost().setCurrentTabByTag("Etc");
        assertTrue(settings.getLocalActivityManager().getCurrentActivity()
                instanceof MxSettingsEtc);
        // The server knows a newer version: the Etc label carries the badge.
        workerDone();
        // Tab 2 is Etc and carries the badge; tab 0 does not.
        assertTrue(drawsBadge(settings.getTabHost().getTabWidget().getChildTabViewAt(2)));
        assertFalse(drawsBadge(settings.getTabHost().getTabWidget().getChildTabViewAt(0)));
    }

    @Test
    public void settingTabListsEachScreenOnceAndTheIconPackScreenPicksAPack() {
        Launcher launcher = LauncherTest.start();
        android.preference.PreferenceScreen list = open(MxSettingsSetting.class).getPreferenceScreen();
        // Five entries, each a PreferenceScreen with no children of its own, so each entry opens
        // its own screen rather than holding a nested copy.
        assertEquals(5, list.getPreferenceCount());
        for (int i = 0; i < list.getPreferenceCount(); i++) {
            assertEquals(0, ((android.preference.PreferenceScreen) list.getPreference(i))
                    .getPreferenceCount());
        }
        MxSettingsSettingIconpack packs = open(MxSettingsSettingIconpack.class);
        ((ListPreference) find(packs, R.string.key_mx_list_iconpacks)).setValue(
                "com.syvalin.mxhome@0");
        LauncherTest.idle();
        // Setting the pack's value finishes the pick screen.
        assertTrue(packs.isFinishing());
        // The desktop now draws settings without the system pack's icon.
        assertTrue(IconpackTest.SETTING != IconpackTest.pixel(
                IconpackTest.desktopIcon(launcher, 3, 3), 0.5f, 0.5f));
    }

    @Test
    public void screenCountAndGridAreSavedAndTheDesktopFollows() {
        // A launcher runs and is finished before any settings screen opens. The later start then
        // builds a fresh desktop that reads the new values.
        LauncherTest.start().finish();
        MxSettingsSettingScreen screen = open(MxSettingsSettingScreen.class);
        ListPreference count = (ListPreference) find(screen, R.string.key_mx_list_screennum);
        // ListPreference.setValue persists the value, so this writes the screen count.
        count.setValue("3");
        // The grid is the built-in theme's setting: two wheels, rows and columns.
        MxThemeSettings theme = open(MxThemeSettings.class);
        Preference grid = find(theme, R.string.key_mx_list_workspace_array);
        AlertDialog dialog = dialog(theme, grid);
        ((WheelView) dialog.findViewById(R.id.wheelview_row)).setCurrentItem(1);
        ((WheelView) dialog.findViewById(R.id.wheelview_col)).setCurrentItem(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherTest.idle();
        assertEquals("3:5", theme.getSharedPreferences("com.syvalin.mxhome.settings", 0)
                .getString(theme.getString(R.string.key_mx_list_workspace_array), null));

        Launcher launcher = LauncherTest.start();
        // The new launcher has 3 screens, and each CellLayout is 3 cells high (countY) and 5 cells
        // wide (countX).
        assertEquals(3, launcher.mWorkspace.getChildCount());
        CellLayout layout = (CellLayout) launcher.mWorkspace.getChildAt(0);
        assertEquals(3, layout.getCountY());
        assertEquals(5, layout.getCountX());
    }

    @Test
    public void gridWheelsReadTheStoredRowsAndColumns() {
        LauncherTest.start().finish();
        MxThemeSettings theme = open(MxThemeSettings.class);
        // "2:4" gives row index 2 - 2 = 0 and column index 4 - 2 = 2.
        theme.getSharedPreferences("com.syvalin.mxhome.settings", 0).edit()
                .putString(theme.getString(R.string.key_mx_list_workspace_array), "2:4").commit();
        Preference grid = find(theme, R.string.key_mx_list_workspace_array);
        AlertDialog dialog = dialog(theme, grid);
        // The wheels count from 2.
        assertEquals(0, ((WheelView) dialog.findViewById(R.id.wheelview_row)).getCurrentItem());
        assertEquals(2, ((WheelView) dialog.findViewById(R.id.wheelview_col)).getCurrentItem());
    }

    @Test
    public void dockSettingsAndAPickedBackgroundAreSavedAndTheDockFollows() throws Exception {
        Launcher launcher = LauncherTest.start();
        // The style is already the user's picture, but none is stored yet.
        prefs(launcher).edit().putString(
                launcher.getString(R.string.key_mx_dockbar_background_style2), "4").commit();
        MxSettingsSettingDockbar dock = open(MxSettingsSettingDockbar.class);
        Preference direction = find(dock, R.string.key_mx_list_usericon_direction);
        ((ListPreference) find(dock, R.string.key_mx_list_icon)).setValue("1");
        assertFalse(direction.isEnabled());
        ((ListPreference) find(dock, R.string.key_mx_list_icon)).setValue("3");
        assertTrue(direction.isEnabled());
        ((ListPreference) direction).setValue("0");
        ((ListPreference) find(dock, R.string.key_mx_list_usericon_count)).setValue("2");

        click(dock, find(dock, R.string.key_mx_dockbar_background));
        // The background row starts DockbarBackGroundPreference, which is built from that intent.
        Intent open = shadowOf(dock).getNextStartedActivity();
        DockbarBackGroundPreference background = Robolectric
                .buildActivity(DockbarBackGroundPreference.class, open).setup().get();
        ListView styles = (ListView) background.findViewById(R.id.listview_dockbar_backgrond_style);
        assertEquals(5, styles.getCount());
        // Position 4 is the last of the five styles, the picture style, and it starts a content
        // pick for a result.
        styles.performItemClick(null, 4, 4);
        Intent pick = shadowOf(background).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 400 by 400 PNG in the cache directory acts as the picked picture, and its file Uri is
        // the pick's answer.
        File picture = new File(background.getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(
                Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(background).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Receiving the picture leads to a crop request with the custom action. resolveActivity
        // shows that an activity in the app answers that action.
        Intent crop = shadowOf(background).getNextStartedActivityForResult().intent;
        assertEquals(DockbarBackGroundPreference.ACTION_GET_CROPCUT, crop.getAction());
        assertNotNull(background.getPackageManager().resolveActivity(crop, 0));
        // CropImage is built from a copy of the crop intent, so it reads the same extras.
        Activity cropper = Robolectric.buildActivity(com.syvalin.mxhome.setting.CropImage.class,
                new Intent(crop)).setup().get();
        cropper.findViewById(R.id.crop_button_save).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The "data" extra holds a file path to the cropped bitmap.
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(cropped.getStringExtra("data"));
        // The crop keeps the asked aspect: 480 by 90.
        assertEquals(crop.getIntExtra("outputX", 0), saved.getWidth());
        assertEquals(crop.getIntExtra("outputY", 0), saved.getHeight());
        shadowOf(background).receiveResult(crop, Activity.RESULT_OK, cropped);
        // Commit stores style "4", with the picture now in place.
        background.findViewById(R.id.btn_commit).performClick();
        assertEquals("4", prefs(background).getString(
                background.getString(R.string.key_mx_dockbar_background_style2), null));
        // Back on the desktop, the user icon bar's background is a bitmap exactly as wide as the
        // saved crop.
        LauncherTest.returnToDesktop();
        android.graphics.drawable.BitmapDrawable shown =
                (android.graphics.drawable.BitmapDrawable) launcher.mUserIconBar.getBackground();
        assertEquals(saved.getWidth(), shown.getBitmap().getWidth());

        // A restarted launcher reads the stored count and direction: 2 icons and horizontal, which
        // matches direction value "0".
        launcher = LauncherTest.start();
        assertEquals(2, launcher.mUserIconBar.getChildCount());
        assertEquals(ScrollLayout.DIRECTION_HORIZONTAL, dockDirection(launcher.mUserIconBar));
    }

    static int dockDirection(ScrollLayout bar) {
        try {
            // mDirection is private, so it is read by reflection. Any failure becomes an
            // AssertionError, which fails the test instead of returning a wrong value.
            java.lang.reflect.Field f = ScrollLayout.class.getDeclaredField("mDirection");
            f.setAccessible(true);
            return f.getInt(bar);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void indicatorStylesListFourPreviewsAndSaveTheChoice() {
        Launcher launcher = LauncherTest.start();
        MxSettingsSettingIndicator screen = open(MxSettingsSettingIndicator.class);
        IndicatorPreviewPreference style =
                (IndicatorPreviewPreference) find(screen, R.string.key_mx_page_indicator_style);
        // Four entries in the preference and four rows in its dialog.
        assertEquals(4, style.getEntries().length);
        AlertDialog dialog = dialog(screen, style);
        ListView list = dialog.getListView();
        assertEquals(4, list.getAdapter().getCount());
        // The click passes a real row view from getView instead of null, and choosing row 2 stores
        // "2".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        LauncherTest.idle();
        assertEquals("2", prefs(screen).getString(
                screen.getString(R.string.key_mx_page_indicator_style), null));
        // The running desktop's indicator is now the bar.
        assertFalse(launcher.getDesktopIndicator().isPageType());
    }

    @Test
    public void indicatorModeRowShowsAutoHidesAndHidesTheDesktopIndicator() {
        Launcher launcher = LauncherTest.start();
        PageIndicator indicator = launcher.getDesktopIndicator();
        // At start the desktop indicator is invisible.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        MxSettingsSettingIndicator screen = open(MxSettingsSettingIndicator.class);
        ListPreference mode = (ListPreference) find(screen, R.string.key_mx_page_indicator);
        // Mode 1 keeps the indicator visible once a page change has settled.
        dialog(screen, mode).getListView().performItemClick(null, 1, 1);
        LauncherTest.returnToDesktop();
        launcher.mWorkspace.snapToScreen(3);
        DockTest.settle(launcher);
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // Mode 2 shows the indicator during the snap, and it hides again after settling.
        dialog(screen, mode).getListView().performItemClick(null, 2, 2);
        LauncherTest.returnToDesktop();
        launcher.mWorkspace.snapToScreen(1);
        LauncherTest.idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        DockTest.settle(launcher);
        assertEquals(View.INVISIBLE, indicator.getVisibility());

        // Mode 0 keeps the indicator hidden even after a page change.
        dialog(screen, mode).getListView().performItemClick(null, 0, 0);
        LauncherTest.returnToDesktop();
        launcher.mWorkspace.snapToScreen(2);
        DockTest.settle(launcher);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }

    @Test
    public void recentBarSettingShowsAndHidesTheBarOnTheRunningDesktop() {
        Launcher launcher = LauncherTest.start();
        MxSettingsSettingRecent screen = open(MxSettingsSettingRecent.class);
        // Each tap toggles the check row. The running launcher follows at once: the first tap
        // shows the bar and the second hides it.
        click(screen, find(screen, R.string.key_mx_check_recent));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.mx_recent).getVisibility());
        click(screen, find(screen, R.string.key_mx_check_recent));
        assertEquals(View.GONE, launcher.findViewById(R.id.mx_recent).getVisibility());
    }

    @Test
    public void etcRestartEndsTheLauncherAndResetWritesTheDefaultsAgain() {
        Launcher launcher = LauncherTest.start();
        MxSettingsEtc etc = open(MxSettingsEtc.class);
        Preference restart = find(etc, R.string.key_mx_yesno_restart);
        // Confirming the restart starts the Launcher and finishes the Etc screen. Passing that
        // intent to the launcher through onNewIntent finishes the launcher too.
        dialog(etc, restart)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherTest.idle();
        Intent exit = shadowOf(etc).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), exit.getComponent().getClassName());
        assertTrue(etc.isFinishing());
        launcher.onNewIntent(exit);
        assertTrue(launcher.isFinishing());

        etc = open(MxSettingsEtc.class);
        // A non-default count "2" is stored, so the reset can be seen removing it.
        prefs(etc).edit().putString(etc.getString(R.string.key_mx_list_screennum), "2").commit();
        Preference reset = find(etc, R.string.key_mx_yesno_resetdefault);
        dialog(etc, reset)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherTest.idle();
        // ShadowProcess records killProcess calls, so this shows the reset ended its own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(prefs(etc).contains(etc.getString(R.string.key_mx_list_screennum)));
        // A new start writes the defaults again: 5 screens, stored as "5". The reset flag reads
        // false; because getBoolean's fallback here is true, false shows a stored value.
        launcher = LauncherTest.start();
        assertEquals(5, launcher.mWorkspace.getChildCount());
        assertEquals("5", prefs(etc).getString(etc.getString(R.string.key_mx_list_screennum), null));
        assertFalse(prefs(etc).getBoolean(etc.getString(R.string.key_mx_launcher_reset), true));
    }

    @Test
    public void etcOpensVersionRatingInfoFeedbackAndShare() throws Exception {
        mServer.setLatestVersion(2);
        MxSettingsEtc etc = open(MxSettingsEtc.class);
        BadgePreference version = (BadgePreference) find(etc, R.string.key_mx_desc_version);
        // The summary is the app's version, "1.0".
        assertEquals("1.0", version.getSummary());
        workerDone();
        // getView with a null convertView builds a fresh row to draw.
        View row = version.getView(null, etc.getListView());
        assertTrue(drawsBadge(row));
        // One badge, beside the title: none over its text.
        assertFalse(drawsBadge(row.findViewById(android.R.id.title)));

        click(etc, find(etc, R.string.key_mx_to_assess));
        Intent rate = shadowOf(etc).getNextStartedActivity();
        assertEquals(MxWebView.class.getName(), rate.getComponent().getClassName());
        assertEquals("http://portal.example/mx/app/Info.do?cmd=getUrl", rate.getStringExtra("URL"));
        // The page opens links to its own site only.
        MxWebView web = Robolectric.buildActivity(MxWebView.class, rate).setup().get();
        WebView site = web.findViewById(R.id.mx_webview);
        WebViewClient client = shadowOf(site).getWebViewClient();
        // One link is on the page's own site and one is not. Only the first is loaded in the view,
        // so the last loaded URL is the same-site one.
        client.shouldOverrideUrlLoading(site, "http://portal.example/mx/next.do");
        client.shouldOverrideUrlLoading(site, "http://elsewhere.example/page");
        assertEquals("http://portal.example/mx/next.do", shadowOf(site).getLastLoadedUrl());

        click(etc, find(etc, R.string.key_mx_send_us_feedback));
        Intent mail = shadowOf(etc).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback is ACTION_SENDTO to a mailto address, and its body starts with two newlines
        // followed by the model line.
        assertEquals("mailto:support@portal.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n\nModel : "));

        click(etc, find(etc, R.string.key_mx_share));
        Intent share = shadowOf(etc).getNextStartedActivity();
        // The started intent carries the real ACTION_SEND intent in EXTRA_INTENT, as a chooser
        // does.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(etc.getString(R.string.mx_share_body), send.getStringExtra(Intent.EXTRA_TEXT));

        // The last row opens the info screen, whose notice page is a web page too.
        int last = etc.getPreferenceScreen().getPreferenceCount() - 1;
        click(etc, etc.getPreferenceScreen().getPreference(last));
        Intent info = shadowOf(etc).getNextStartedActivity();
        assertEquals(MxSettingsEtcInfo.class.getName(), info.getComponent().getClassName());
        MxSettingsEtcInfo page = Robolectric.buildActivity(MxSettingsEtcInfo.class, info)
                .setup().get();
        click(page, find(page, R.string.key_mx_notice));
        Intent notice = shadowOf(page).getNextStartedActivity();
        assertEquals(MxWebView.class.getName(), notice.getComponent().getClassName());
        // The notice URL ends with the version parameter, the same "1.0" the version row shows.
        assertTrue(notice.getStringExtra("URL").endsWith("ver=1.0"));
    }

    @Test
    public void defaultsBlockKeysValuesAndTypesLineUp() {
        Launcher launcher = LauncherTest.start();
        SharedPreferences prefs = prefs(launcher);
        // The check relies on the key_, type_ and val_ strings having consecutive resource ids in
        // the same order. For example, if the first key is id 100 and key_main_end is id 130,
        // there are 30 entries, and each type block must span 30 ids as well.
        int count = R.string.key_main_end - R.string.key_mx_nomenu_firstloaded;
        assertEquals(count, R.string.type_main_end - R.string.type_mx_nomenu_firstloaded);
        assertEquals(count, R.string.val_main_end - R.string.val_mx_nomenu_firstloaded);
        for (int i = 0; i < count; i++) {
            String key = launcher.getString(R.string.key_mx_nomenu_firstloaded + i);
            // Every key must be in the file after the launcher starts, because stored.getClass()
            // is read next.
            Object stored = prefs.getAll().get(key);
            String kind = launcher.getString(R.string.type_mx_nomenu_firstloaded + i);
            // The type string names the stored class: Boolean becomes "boolean", Integer becomes
            // "int", and String stays as it is. The key serves as the failure message.
            assertEquals(key, kind, stored.getClass().getSimpleName()
                    .replace("Boolean", "boolean").replace("Integer", "int"));
        }
    }
}
