/*
 * Drives the theme screens in Robolectric: the settings tab's theme entries, the chooser for
 * themes and icon packs, the built-in theme's own settings and the two broadcasts that write
 * preferences. Most tests start and finish the launcher first, open a screen through the
 * SettingsTest helpers, click items, and then check the intent started next or the value stored.
 * The chooser test also adds an icon-pack package to the shadow package manager and later removes
 * it, so the chooser's list is checked both before and after the removal broadcast. Stored values
 * are read back either from the file themeSettings opens or through MxSettingHelper with
 * MXHOME_PREFERENCE.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.theme.MxSettingsTheme;
import com.syvalin.mxhome.setting.theme.ThemeChangeActivity;
import com.syvalin.mxhome.theme.MxThemeSettings;
import com.syvalin.mxhome.webview.MxWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * Opens the preference file with that name in mode 0 (private), so tests can check directly
     * what the theme screens and broadcasts wrote.
     */
    static SharedPreferences themeSettings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.syvalin.mxhome.settings", 0);
    }

    @Test
    public void themeTabOpensTheThemeSettingsTheChooserAndMoreThemes() {
        // The launcher runs its own start and is closed again before the settings tab opens, so
        // nothing here depends on a live launcher.
        LauncherTest.start().finish();
        MxSettingsTheme tab = SettingsTest.open(MxSettingsTheme.class);
        SettingsTest.click(tab, SettingsTest.find(tab, R.string.key_mx_screen_content));
        // getNextStartedActivity hands back started intents one at a time in start order, so each
        // click's intent is read right after that click.
        Intent settings = shadowOf(tab).getNextStartedActivity();
        assertEquals(MxThemeSettings.class.getName(), settings.getComponent().getClassName());
        SettingsTest.click(tab, SettingsTest.find(tab, R.string.key_mx_list_themes));
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        assertEquals(ThemeChangeActivity.class.getName(), chooser.getComponent().getClassName());
        SettingsTest.click(tab, SettingsTest.find(tab, R.string.key_mx_desc_morethemes));
        Intent more = shadowOf(tab).getNextStartedActivity();
        assertEquals(MxWebView.class.getName(), more.getComponent().getClassName());
        // The extra under "URL" is the address the web view is given; the test pins it exactly.
        assertEquals("http://mxhome.example/mx/app/Info.do?cmd=getUrl", more.getStringExtra("URL"));
    }

    /** The items of a chooser pager's first page. */
    static ViewGroup firstPage(ThemeChangeActivity chooser, int pager) {
        // The chooser holds one pager per tab, found by the given id; the page pager inside it is
        // found the same way in either tab.
        View layout = chooser.findViewById(pager);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) layout
                .findViewById(R.id.theme_change_viewpager);
        // The pager adds its page views only once measured and laid out, so it gets an exact 480
        // by 600 size here, even when hidden, before its first child is read.
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 600);
        return (ViewGroup) pages.getChildAt(0);
    }

    @Test
    public void chooserListsAppliesAndFollowsPackages() {
        LauncherTest.start().finish();
        Context app = RuntimeEnvironment.getApplication();
        // A made-up activity plus a filter for the icon-pack pick action in the default category
        // makes a package-manager query for that action find it.
        ComponentName pack = new ComponentName("com.example.pack", "com.example.pack.Pack");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(pack);
        IntentFilter filter = new IntentFilter("com.syvalin.mxhome.action.ACTION_PICK_ICONPACK");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(pack, filter);
        // The chooser lists the newest package files first; the host gives packages none.
        for (String pkg : new String[] { "com.syvalin.mxhome", "com.example.pack" }) {
            // getInternalMutablePackageInfo edits the info the shadow keeps, so the chooser sees a
            // real directory for both the launcher's own package and the example pack.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg)
                    .applicationInfo.publicSourceDir = app.getCacheDir().getPath();
        }

        ThemeChangeActivity chooser = SettingsTest.open(ThemeChangeActivity.class);
        // It opens on the Themes tab, with only its pager.
        assertEquals(View.VISIBLE,
                chooser.findViewById(R.id.theme_change_themes_viewpager).getVisibility());
        assertEquals(View.GONE,
                chooser.findViewById(R.id.theme_change_iconpack_viewpager).getVisibility());
        assertEquals(View.GONE,
                chooser.findViewById(R.id.theme_change_seleted_layout).getVisibility());
        ViewGroup themes = firstPage(chooser, R.id.theme_change_themes_viewpager);
        // The themes page holds a single item, the built-in theme.
        assertEquals(1, themes.getChildCount());
        // The built-in pack shows twice, as the system pack and as its own pack.
        assertEquals(3, firstPage(chooser, R.id.theme_change_iconpack_viewpager).getChildCount());

        // Clicking the only theme opens the selected-item page; settle then lets its fade-in run
        // before the visibility check.
        themes.getChildAt(0).performClick();
        // The page fades in.
        DockTest.settle(chooser);
        View page = chooser.findViewById(R.id.theme_change_seleted_layout);
        assertEquals(View.VISIBLE, page.getVisibility());
        // Accept stores the choice as package name, "@" and item number, here
        // "com.syvalin.mxhome@0", and sends an "MX_Load" intent to the launcher.
        chooser.findViewById(R.id.theme_change_btn_aceept).performClick();
        Intent load = shadowOf(chooser).getNextStartedActivity();
        assertEquals("MX_Load", load.getAction());
        assertEquals(Launcher.class.getName(), load.getComponent().getClassName());
        assertEquals("com.syvalin.mxhome@0", MxSettingHelper.getPreferenceStringValue(
                chooser.getString(R.string.key_mx_list_themes), chooser,
                MxSettingHelper.MXHOME_PREFERENCE, null));
        // Back hides the selected page again; idling the main looper for a second lets the
        // fade-out finish before the test checks for GONE.
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK));
        // The page fades out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE,
                chooser.findViewById(R.id.theme_change_themes_viewpager).getVisibility());

        // The icon-pack button switches tabs; its pager is laid out afresh by firstPage.
        chooser.findViewById(R.id.theme_change_btn_iconpack).performClick();
        ViewGroup packs = firstPage(chooser, R.id.theme_change_iconpack_viewpager);
        View example = null;
        // Each item's tag is a ThemeChangeInfo; its resolved activity's package name finds the
        // example pack's item. If no item matches, example stays null and the click below throws,
        // failing the test.
        for (int i = 0; i < packs.getChildCount(); i++) {
            com.syvalin.mxhome.setting.theme.ThemeChangeInfo info =
                    (com.syvalin.mxhome.setting.theme.ThemeChangeInfo) packs.getChildAt(i).getTag();
            if (info.getInfo().activityInfo.packageName.equals("com.example.pack")) {
                example = packs.getChildAt(i);
            }
        }
        example.performClick();
        chooser.findViewById(R.id.theme_change_btn_aceept).performClick();
        Intent home = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), home.getComponent().getClassName());
        // The icon-pack choice is stored the same way as a theme, "com.example.pack@0", under the
        // icon-pack key.
        assertEquals("com.example.pack@0", MxSettingHelper.getPreferenceStringValue(
                chooser.getString(R.string.key_mx_list_iconpacks), chooser,
                MxSettingHelper.MXHOME_PREFERENCE, null));

        // The filter and the package are both dropped before the broadcast, so the chooser's
        // requery no longer finds the pack.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(pack);
        shadowOf(app.getPackageManager()).removePackage("com.example.pack");
        chooser.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.example.pack")));
        // Idling lets the chooser's receiver handle the removal; the list goes from 3 items to 2,
        // the built-in pack's two entries.
        LauncherTest.idle();
        assertEquals(2, firstPage(chooser, R.id.theme_change_iconpack_viewpager).getChildCount());
    }

    @Test
    public void builtInThemeSettingsAreSavedAndTheCoverPageReadsThem() {
        LauncherTest.start().finish();
        MxThemeSettings settings = SettingsTest.open(MxThemeSettings.class);
        // The built-in theme's settings screen holds exactly seven top-level preferences.
        assertEquals(7, settings.getPreferenceScreen().getPreferenceCount());
        // The animation list marks the stored value's own row.
        ListPreference animation =
                (ListPreference) SettingsTest.find(settings, R.string.key_mx_list_animation);
        // The list dialog's rows are built one by one from its adapter; child 1 of each row is
        // taken as its radio button.
        android.widget.ListView rows = SettingsTest.dialog(settings, animation).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getAdapter().getView(i, null, rows);
            // A row must be checked exactly when its entry value equals the stored value; with
            // nothing stored, equals(null) is false, so no row may be checked.
            assertEquals(animation.getEntryValues()[i].equals(themeSettings().getString(
                    settings.getString(R.string.key_mx_list_animation), null)),
                    ((android.widget.RadioButton) row.getChildAt(1)).isChecked());
        }
        // The background list offers exactly the values "0" and "1", in that order.
        assertEquals(java.util.Arrays.asList("0", "1"), java.util.Arrays.asList(((ListPreference)
                SettingsTest.find(settings, R.string.key_mx_list_allpro_background))
                .getEntryValues()));
        ((ListPreference) SettingsTest.find(settings, R.string.key_mx_coverpage_position))
                .setValue("1");
        // setValue persists at once, so the file read by themeSettings already holds "1".
        assertEquals("1", themeSettings().getString(
                settings.getString(R.string.key_mx_coverpage_position), null));
        Launcher launcher = LauncherTest.start();
        // A launcher started after the change reads cover position 1 into its content glass.
        assertEquals(1, launcher.mSmaxView.getContentGlass().coverposition);
        launcher.finish();
        // A chosen theme that is uninstalled leaves the launcher on the built-in one.
        MxSettingHelper.getPreferences(launcher, MxSettingHelper.MXHOME_PREFERENCE).edit().putString(
                launcher.getString(R.string.key_mx_list_themes), "com.example.gone@0").commit();
        // The stored theme names a package that is not installed; the launcher still reads cover
        // position 1 from the built-in settings.
        assertEquals(1, LauncherTest.start().mSmaxView.getContentGlass().coverposition);
    }

    @Test
    public void defaultAndThemeSettingBroadcastsWriteTheirPreferences() {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver runs only when the looper is idled, so the idle call comes before any value
        // is read.
        app.sendBroadcast(new Intent("com.syvalin.mxhome.action.defaultsetting"));
        LauncherTest.idle();
        SharedPreferences theme = themeSettings();
        // Each getter's default is the opposite of the expected value, so a key that was never
        // written fails the check.
        assertEquals(false, theme.getBoolean("mx_check_sensor", true));
        assertEquals("4:4", theme.getString("mx_list_workspace_array", null));
        assertEquals(0, theme.getInt("mx_default_guidevalue", -1));

        // A theme-setting intent names the key, the value's type as a word and the value itself;
        // "String" goes with a string extra, "boolean" with a boolean one.
        app.sendBroadcast(new Intent("com.syvalin.mxhome.action.themesetting")
                .putExtra("key", "mx_list_screennum").putExtra("type", "String")
                .putExtra("value", "7"));
        app.sendBroadcast(new Intent("com.syvalin.mxhome.action.themesetting")
                .putExtra("key", "mx_check_recent").putExtra("type", "boolean")
                .putExtra("value", true));
        LauncherTest.idle();
        SharedPreferences prefs = MxSettingHelper.getPreferences(app,
                MxSettingHelper.MXHOME_PREFERENCE);
        // Both broadcasts land in the MXHOME_PREFERENCE file once the looper has run their
        // receivers.
        assertEquals("7", prefs.getString("mx_list_screennum", null));
        assertTrue(prefs.getBoolean("mx_check_recent", false));
    }
}
