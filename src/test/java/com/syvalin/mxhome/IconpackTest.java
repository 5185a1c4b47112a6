/*
 * Tests the icon pack support. It checks which apps get the pack's own image and which are drawn
 * over the pack's back, and how changing the pack preference, or naming a pack that is not
 * installed, redraws the desktop. It also checks how the pack's extras reach the label colour, the
 * dock background, the page indicators and the folder icon, and how the three XML parsers read the
 * pack's files. Colours are checked by drawing a drawable into a bitmap and reading single pixels:
 * the centre for the app's image and near a corner for the back behind it.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.syvalin.mxhome.iconpack.IconpackInfo;
import com.syvalin.mxhome.iconpack.IconpackManager;
import com.syvalin.mxhome.iconpack.xmlparser.DeskStyleXmlParser;
import com.syvalin.mxhome.iconpack.xmlparser.IconFilterXmlParser;
import com.syvalin.mxhome.iconpack.xmlparser.ThemeComponentXmlParser;
import com.syvalin.mxhome.setting.MxSettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconpackTest {
    static final int SETTING = 0xff546e7a;  // the pack's icon_setting
    static final int BACK = 0xff455a64;     // the pack's icon_normal back

    static int pixel(Drawable d, float fx, float fy) {
        // Draws the drawable at its intrinsic size, at least 1×1 for a drawable with no size, and
        // reads the pixel at the fractions fx and fy of the width and height. For example, a 48×48
        // icon at 0.5 reads pixel (24, 24), and at 0.02 it reads (0, 0), since 0.96 truncates to
        // 0.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b.getPixel((int) (w * fx), (int) (h * fy));
    }

    static Drawable desktopIcon(Launcher launcher, int cellX, int cellY) {
        // The top compound drawable of the item at a cell of screen 0.
        return ((TextView) LauncherTest.itemAt(launcher, 0, cellX, cellY)).getCompoundDrawables()[1];
    }

    static ApplicationInfo drawerApp(String pkg) {
        // Looks up an app in the model's applications adapter by package. String.valueOf turns a
        // null package into the text "null", which matches none of the packages used here; the
        // result is null when the app is absent.
        ApplicationsAdapter apps = Launcher.getModel().getApplicationsAdapter();
        for (int i = 0; i < apps.getCount(); i++) {
            if (pkg.equals(String.valueOf(apps.getItem(i).packageName))) {
                return apps.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void packDrawsMappedAppsAndFramesTheOthers() {
        // Notes is installed before start so that it is in the drawer when the apps are loaded.
        LauncherTest.install("com.example.notes", "com.example.notes.Notes");
        Launcher launcher = LauncherTest.start();
        // Settings is the pack's own icon on the desktop and in the drawer.
        assertEquals(SETTING, pixel(desktopIcon(launcher, 3, 3), 0.5f, 0.5f));
        assertEquals(SETTING, pixel(drawerApp("com.android.settings").icon, 0.5f, 0.5f));
        // Notes is not in the pack: its own icon sits in the pack's back.
        assertEquals(BACK, pixel(drawerApp("com.example.notes").icon, 0.02f, 0.02f));
        // In the dock too: settings dropped on a slot keeps the pack's icon.
        float[] to = DockTest.centre(DockTest.slot(launcher, 0, 1));
        LauncherTest.drag(launcher, 3, 3, to[0], to[1]);
        assertEquals(SETTING, pixel(DockTest.slot(launcher, 0, 1).getCompoundDrawables()[1], 0.5f, 0.5f));
    }

    @Test
    public void anotherPackRedrawsAndAMissingPackFallsBackToThisApp() {
        Launcher launcher = LauncherTest.start();
        Context app = RuntimeEnvironment.getApplication();
        // All three preference writes in this test use the icon pack key; its value names a
        // package and a number after the @.
        String key = app.getString(R.string.key_mx_list_iconpacks);
        // A pack that is not installed: this app's resources, without the built-in pack's files.
        MxSettingHelper.setPreferenceStringValue(key, "com.example.pack@0", app,
                MxSettingHelper.MXHOME_PREFERENCE);
        // Running the looper lets the launcher act on the changed preference and redraw before the
        // pixel is read.
        LauncherTest.idle();
        // After the switch to the pack that is not installed, the settings icon's centre no longer
        // shows the pack's settings colour.
        assertTrue(SETTING != pixel(desktopIcon(launcher, 3, 3), 0.5f, 0.5f));
        // As a pack with backs that did not map settings leaves it: the system pack, which
        // maps it, draws its own icon whole, in no back.
        ((ApplicationInfo) LauncherTest.itemAt(launcher, 0, 3, 3).getTag()).iconback = 0;
        MxSettingHelper.setPreferenceStringValue(key, "com.syvalin.mxhome@1", app,
                MxSettingHelper.MXHOME_PREFERENCE);
        LauncherTest.idle();
        assertEquals(SETTING, pixel(desktopIcon(launcher, 3, 3), 0.5f, 0.5f));
        assertTrue(BACK != pixel(desktopIcon(launcher, 3, 3), 0.02f, 0.02f));
    }

    @Test
    public void packExtrasReachTheFolderIndicatorDockAndLabels() {
        Context app = RuntimeEnvironment.getApplication();
        // These preferences are all written before start, so the launcher reads them while it
        // builds its first views.
        MxSettingHelper.setPreferenceBooleanValue(app.getString(R.string.key_mx_nomenu_firstloaded),
                true, app, MxSettingHelper.MXHOME_PREFERENCE);
        MxSettingHelper.setPreferenceStringValue(app.getString(R.string.key_mx_page_indicator_style),
                "4", app, MxSettingHelper.MXHOME_PREFERENCE);
        MxSettingHelper.setPreferenceStringValue(app.getString(R.string.key_mx_list_iconpacks),
                "com.syvalin.mxhome@1", app, MxSettingHelper.MXHOME_PREFERENCE);
        MxSettingHelper.setPreferenceStringValue(
                app.getString(R.string.key_mx_dockbar_background_style2), "5", app,
                MxSettingHelper.MXHOME_PREFERENCE);
        Launcher launcher = LauncherTest.start();
        // The settings label takes the font colour that the pack's desk file gives, the same value
        // that parsersReadThePacksFiles reads.
        assertEquals(0xffffff00, ((TextView) LauncherTest.itemAt(launcher, 0, 3, 3)).getCurrentTextColor());
        // The dock's background is created from the dockbar_bg1 resource, which is the dock
        // background that the pack's desk file names.
        assertEquals(R.drawable.dockbar_bg1,
                shadowOf(launcher.mUserIconBar.getBackground()).getCreatedFromResId());
        // The resource names of the indicator drawables go into a set, so their order does not
        // matter.
        Drawable[] marks = launcher.mIconpackManager.getIndicator(0);
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (Drawable mark : marks) {
            names.add(launcher.getResources().getResourceEntryName(
                    shadowOf(mark).getCreatedFromResId()));
        }
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(
                "indicator_02_nor", "indicator_02_tou")), names);
        assertNotNull(launcher.mIconpackManager.getUserFolderIconBack());
        // The folder shows its first app, settings, at the top left, over the pack's back.
        assertEquals(SETTING, pixel(desktopIcon(launcher, 0, 0), 0.3f, 0.3f));
        assertEquals(0xff8d6e63, pixel(desktopIcon(launcher, 0, 0), 0.02f, 0.02f));
    }

    @Test
    public void parsersReadThePacksFiles() {
        // Each parser is built from a file path and the app's resources and fills the same
        // IconpackInfo; each one sets only its own fields.
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        IconpackInfo info = new IconpackInfo();
        new IconFilterXmlParser("system/appfilter.xml", res).parse(info);
        // The filter map is keyed by ComponentName.toString() of the exact activity, which is why
        // packIconGoesByTheExactComponent finds no match for another activity of settings.
        assertEquals("icon_setting", info.mIconMap.get(new ComponentName("com.android.settings",
                "com.android.settings.Settings").toString()).getDrawableName().toString());
        assertEquals("icon_normal", info.mIconBacks.get(0).toString());
        assertEquals("icon_clear", info.mIconFront.toString());
        // Floats are compared with a tolerance of 0.001.
        assertEquals(0.8f, info.mScaleFactor, 0.001f);
        new ThemeComponentXmlParser("system/app_func_theme.xml", res).parse(info);
        assertEquals("folder_icon_back", info.mFolderBack.toString());
        assertEquals("indicator_01_nor", info.mIndicatorDefault.toString());
        new DeskStyleXmlParser("system/desk.xml", res).parse(info);
        assertEquals("dockbar_bg1", info.dockbarbackground.toString());
        assertEquals(0xffffff00, info.mFontColor);
        assertEquals("wallpaper_system", info.mWallpaperImage.toString());
    }

    static java.io.InputStream text(String xml) {
        // The XML texts here are plain ASCII, so the bytes from the default charset match them.
        return new java.io.ByteArrayInputStream(xml.getBytes());
    }

    @Test
    public void parsersReadOtherLayoutsOfThePacksFiles() {
        IconpackInfo info = new IconpackInfo();
        // A scale element that names its offset first keeps its factor.
        new IconFilterXmlParser(null, null) {
            @Override
            protected java.io.InputStream getInputStream() {
                return text("<resources><scale x_pos=\"0.1\" factor=\"0.7\" /></resources>");
            }
        }.parse(info);
        // The factor is read even though x_pos comes first, and the offset is kept too.
        assertEquals(0.7f, info.mScaleFactor, 0.001f);
        assertEquals(0.1f, info.mXpos, 0.001f);
        // Indicator marks given as items are their texts.
        new ThemeComponentXmlParser(null, null) {
            @Override
            protected java.io.InputStream getInputStream() {
                return text("<resources><Indicator indicator_h=\"a\"><item>b</item></Indicator></resources>");
            }
        }.parse(info);
        // The item's text becomes the only indicator entry; the indicator_h attribute adds nothing
        // to the list.
        assertEquals(java.util.Arrays.asList("b"), info.mIndicators);
        // A no-action icon followed by a dock item that is not the all-apps one: the rest is read.
        new DeskStyleXmlParser(null, null) {
            @Override
            protected java.io.InputStream getInputStream() {
                return text("<Desk><NoApplicationIcon><Wallpaper Image=\"none\" /></NoApplicationIcon>"
                        + "<SymtemDockItem Index=\"1\"><Wallpaper Image=\"dock\" /></SymtemDockItem>"
                        + "<Font Color=\"#FF010203\" /></Desk>");
            }
        }.parse(info);
        // Parsing goes on past both elements and still reaches the Font colour at the end.
        assertEquals("none", info.mActionNoaction.getDrawableName().toString());
        assertEquals(0xff010203, info.mFontColor);
    }

    @Test
    public void packIconGoesByTheExactComponent() {
        Launcher launcher = LauncherTest.start();
        IconpackManager pack = launcher.mIconpackManager;
        // A minimal ActivityInfo with only the package and the class name, which are all the
        // lookup by component needs here.
        ActivityInfo settings = new ActivityInfo();
        settings.applicationInfo = new android.content.pm.ApplicationInfo();
        settings.applicationInfo.packageName = "com.android.settings";
        settings.packageName = "com.android.settings";
        settings.name = "com.android.settings.Settings";
        // The other arguments stay the same in both calls, so only the activity name differs.
        assertEquals(SETTING, pixel(pack.getIcon(launcher.getPackageManager(), settings, null, true),
                0.5f, 0.5f));
        // Another activity of the same app is not the pack's.
        settings.name = "com.android.settings.Other";
        assertTrue(SETTING != pixel(pack.getIcon(launcher.getPackageManager(), settings, null, true),
                0.5f, 0.5f));
    }
}
