/*
 * Starts the launcher under Robolectric and drives it as a user would. Helpers that the other test
 * classes reuse install fake apps, start the activity, run the main looper, send touches to the
 * engine's top view, find items by cell and write favorites rows. The controller of the last
 * started launcher is kept in a static field so returnToDesktop can pause and resume it. Rows
 * written by addShortcut or directly must come before start, which loads the desktop.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Set by start; returnToDesktop needs a start before it.
     */
    private static ActivityController<Launcher> sController;

    /**
     * Registers the activity with the shadow package manager only if it is absent, then gives it a
     * MAIN and LAUNCHER filter so queries for launchable apps find it.
     */
    static void install(String pkg, String cls) {
        ComponentName cn = new ComponentName(pkg, cls);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(cn, filter);
    }

    /** Starts the launcher with the browser and settings installed, as on a first run. */
    static Launcher start() {
        // The platform holds the battery state as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        install("com.android.settings", "com.android.settings.Settings");
        install("com.android.browser", "com.android.browser.BrowserActivity");
        // setup takes the activity through create, start and resume.
        sController = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = sController.get();
        idle();
        // The apps' own icons come from a loader thread.
        while (Launcher.getModel().isRunningApplicationsLoader()) {
            try {
                // A short sleep gives the loader thread time to work, and each turn runs the
                // looper so that what it posts is handled; the loop has no limit on how long it
                // waits.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // A last run of the looper handles what the loader posted after it finished.
        idle();
        return launcher;
    }

    /** The user leaves the desktop for another screen and comes back to it. */
    static void returnToDesktop() {
        // Pauses and resumes the same activity instance, without recreating it.
        sController.pause().resume();
        idle();
    }

    static void idle() {
        // Runs every task on the main looper that is due at the current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch on the window: it reaches the engine's view on top, as a finger's would. */
    static long touch(Launcher launcher, int action, float x, float y, long time) {
        long now = SystemClock.uptimeMillis();
        // The event time is the current clock plus the given offset. While the looper's clock
        // stands still between calls, rising offsets space a gesture's events by those gaps; the
        // fling below, for example, spans 50 ms from down to up.
        MotionEvent ev = MotionEvent.obtain(now, now + time, action, x, y, 0);
        launcher.mSmaxView.dispatchTouchEvent(ev);
        idle();
        return time;
    }

    static View itemAt(Launcher launcher, int screen, int cellX, int cellY) {
        // Returns the child of the screen's CellLayout whose layout params start at the given
        // cell, so an item is found only by its own cellX and cellY; the result is null when no
        // child starts there.
        CellLayout layout = (CellLayout) launcher.mWorkspace.getChildAt(screen);
        for (int i = 0; i < layout.getChildCount(); i++) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) layout.getChildAt(i)
                    .getLayoutParams();
            if (lp.cellX == cellX && lp.cellY == cellY) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    /** The centre of a cell of the current screen, in window coordinates. */
    static float[] cellCentre(Launcher launcher, int cellX, int cellY) {
        CellLayout layout = launcher.mWorkspace.getCurrentLayout();
        // Left padding plus the whole cells before this one plus half a cell; for example, padding
        // 10 and cell width 80 give, for cellX 2, 10 + 160 + 40 = 210.
        return new float[] {
                layout.getPaddingLeft() + cellX * layout.getCellWidth() + layout.getCellWidth() / 2,
                layout.getPaddingTop() + cellY * layout.getCellHeight() + layout.getCellHeight() / 2 };
    }

    /** Stores a desktop shortcut on cell (1, 1) of a screen before the launcher starts. */
    static void addShortcut(int screen, String title, String intent) {
        android.content.ContentValues values = new android.content.ContentValues();
        // Container -100 is the desktop, as the rows on screen 1 in
        // tileAndWidgetItemsShowAsTheirViews show; item type 0 is the kind of the settings
        // shortcut.
        values.put(LauncherSettings.Favorites.CONTAINER, -100);
        values.put(LauncherSettings.Favorites.SCREEN, screen);
        values.put(LauncherSettings.Favorites.CELLX, 1);
        values.put(LauncherSettings.Favorites.CELLY, 1);
        values.put(LauncherSettings.Favorites.SPANX, 1);
        values.put(LauncherSettings.Favorites.SPANY, 1);
        values.put(LauncherSettings.Favorites.ITEM_TYPE, 0);
        values.put(LauncherSettings.Favorites.TITLE, title);
        values.put(LauncherSettings.Favorites.INTENT, intent);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                LauncherSettings.Favorites.CONTENT_URI, values);
    }

    static Cursor favorite(Launcher launcher, long id) {
        // The caller must close the cursor. For a deleted id the cursor is empty, and the delete
        // tests check getCount rather than the moved position.
        Cursor c = launcher.getContentResolver().query(
                LauncherSettings.Favorites.getContentUri(id, false), null, null, null, null);
        c.moveToFirst();
        return c;
    }

    /** Long-presses a cell of the current screen and drags to a point, then lifts. */
    static void drag(Launcher launcher, int cellX, int cellY, float toX, float toY) {
        drag(launcher, cellCentre(launcher, cellX, cellY), toX, toY);
    }

    /** Long-presses a point of the window and drags to another, then lifts. */
    static void drag(Launcher launcher, float[] from, float toX, float toY) {
        // Presses at the start, then moves the looper's clock on one second with no movement so
        // the press counts as a long one, then makes one move and lifts at the target.
        touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1], 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(launcher, MotionEvent.ACTION_MOVE, toX, toY, 1100);
        touch(launcher, MotionEvent.ACTION_UP, toX, toY, 1200);
    }

    @Test
    public void startShowsDefaultWorkspace() {
        Launcher launcher = start();
        // Screen 0 holds the folder at (0, 0), the browser at (0, 3) and settings at (3, 3).
        assertEquals(5, launcher.mWorkspace.getChildCount());
        assertEquals(3, ((CellLayout) launcher.mWorkspace.getChildAt(0)).getChildCount());
        TextView settings = (TextView) itemAt(launcher, 0, 3, 3);
        assertTrue(settings.getCompoundDrawables()[1] != null);
        assertEquals("com.android.settings",
                ((ApplicationInfo) settings.getTag()).intent.getComponent().getPackageName());
        // The apps' list is saved for the next start, which finds each app by its component.
        ApplicationBackupInfo saved = LauncherModelBackup.restoreAllApplicationBackupInfo(launcher)
                .get(new ComponentName("com.android.settings", "com.android.settings.Settings"));
        assertEquals("com.android.settings", saved.getPackageName());
        // The launcher's service goes to the foreground with a notification that has an icon.
        Intent service = shadowOf(launcher).getNextStartedService();
        // The service is built from the intent the launcher started it with, created and given one
        // start command before its foreground notification is read.
        com.syvalin.mxhome.service.MxService mx = Robolectric.buildService(
                com.syvalin.mxhome.service.MxService.class, service).create().startCommand(0, 1).get();
        assertTrue(shadowOf(mx).getLastForegroundNotification().icon != 0);
    }

    @Test
    public void tileAndWidgetItemsShowAsTheirViews() {
        // Two rows are written for screen 1 before start. The first sets no cell and is expected
        // at (0, 0).
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(LauncherSettings.Favorites.CONTAINER, -100);
        values.put(LauncherSettings.Favorites.SCREEN, 1);
        values.put(LauncherSettings.Favorites.SPANX, 1);
        values.put(LauncherSettings.Favorites.SPANY, 1);
        values.put(LauncherSettings.Favorites.ITEM_TYPE, 0);
        values.put(LauncherSettings.Favorites.ICON_VIEW_TYPE, 1);
        values.put(LauncherSettings.Favorites.TITLE, "Tile");
        values.put(LauncherSettings.Favorites.INTENT, "#Intent;component=com.android.settings/.Settings;end");
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        cr.insert(LauncherSettings.Favorites.CONTENT_URI, values);
        // The same values are reused for the second row, so only its cell, item type and view type
        // differ from the first.
        values.put(LauncherSettings.Favorites.CELLX, 1);
        values.put(LauncherSettings.Favorites.ITEM_TYPE, 1004);
        values.put(LauncherSettings.Favorites.ICON_VIEW_TYPE, 0);
        cr.insert(LauncherSettings.Favorites.CONTENT_URI, values);
        Launcher launcher = start();
        assertTrue(itemAt(launcher, 1, 0, 0) instanceof TileIconView);
        assertTrue(itemAt(launcher, 1, 1, 0) instanceof SmaxWidget);
    }

    @Test
    public void tapOnShortcutStartsItsApp() {
        Launcher launcher = start();
        // Cell (0, 3) holds the browser shortcut.
        itemAt(launcher, 0, 0, 3).performClick();
        assertEquals(new ComponentName("com.android.browser",
                "com.android.browser.BrowserActivity"),
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void tapOnShortcutOfGoneAppShowsToast() {
        Launcher launcher = start();
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // so removing the browser makes the tap show the launcher's toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removePackage("com.android.browser");
        itemAt(launcher, 0, 0, 3).performClick();
        assertEquals(launcher.getString(R.string.activity_not_found),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void droppedShortcutStaysOnItsNewCell() {
        Launcher launcher = start();
        View settings = itemAt(launcher, 0, 3, 3);
        float[] to = cellCentre(launcher, 2, 1);
        drag(launcher, 3, 3, to[0], to[1]);
        // The very same view object moves to the new cell; it is not rebuilt.
        assertSame(settings, itemAt(launcher, 0, 2, 1));
        assertNull(itemAt(launcher, 0, 3, 3));
        // The stored row records the new cell as well.
        Cursor c = favorite(launcher, ((ItemInfo) settings.getTag()).id);
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX)));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY)));
        c.close();
    }

    @Test
    public void shortcutDroppedOnDeleteZoneLeavesDesktopAndDatabase() {
        Launcher launcher = start();
        ItemInfo info = (ItemInfo) itemAt(launcher, 0, 3, 3).getTag();
        // The zone shows at the top of the desktop while an item is dragged.
        drag(launcher, 3, 3, launcher.mDragLayer.getWidth() / 2f, 10);
        assertNull(itemAt(launcher, 0, 3, 3));
        // The zone hides again once the drop is done.
        assertEquals(View.GONE, launcher.mDeleteZone.getVisibility());
        Cursor c = favorite(launcher, info.id);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void flingMovesToNextScreenAndBack() {
        Launcher launcher = start();
        // The swipes run at mid-height. A quick swipe from 80% to 30% of the width moves to screen
        // 1, and the mirror swipe from 20% to 70% moves back to 0.
        float y = launcher.mWorkspace.getHeight() / 2f;
        int w = launcher.mWorkspace.getWidth();
        touch(launcher, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0);
        touch(launcher, MotionEvent.ACTION_MOVE, w * 0.6f, y, 20);
        touch(launcher, MotionEvent.ACTION_MOVE, w * 0.4f, y, 40);
        touch(launcher, MotionEvent.ACTION_UP, w * 0.3f, y, 50);
        assertEquals(1, launcher.mWorkspace.getCurrentScreen());
        touch(launcher, MotionEvent.ACTION_DOWN, w * 0.2f, y, 0);
        touch(launcher, MotionEvent.ACTION_MOVE, w * 0.4f, y, 20);
        touch(launcher, MotionEvent.ACTION_MOVE, w * 0.6f, y, 40);
        touch(launcher, MotionEvent.ACTION_UP, w * 0.7f, y, 50);
        assertEquals(0, launcher.mWorkspace.getCurrentScreen());
    }

    @Test
    public void uninstalledAppLeavesDesktopAndDatabase() {
        Launcher launcher = start();
        ItemInfo info = (ItemInfo) itemAt(launcher, 0, 0, 3).getTag();
        UserFolderInfo folder = (UserFolderInfo) itemAt(launcher, 0, 0, 0).getTag();
        // The removal broadcast is sent as the system would send it, and running the looper lets
        // the launcher's receiver act on it.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.android.browser")));
        idle();
        // The folder that held it keeps only the settings.
        assertEquals(1, folder.contents.getCount());
        assertEquals(1, FolderTest.rowsIn(launcher, folder.id));
        assertNull(itemAt(launcher, 0, 0, 3));
        Cursor c = favorite(launcher, info.id);
        assertEquals(0, c.getCount());
        c.close();
        // The model's list of desktop items drops the item as well.
        assertFalse(Launcher.getModel().getDesktopItems().contains(info));
    }

    @Test
    public void manifestAsksForThePermissionsOfItsPlatformCalls() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        java.util.Set<String> expected = new java.util.TreeSet<String>();
        // Builds the expected names, which are compared with the manifest's as sorted sets, so
        // order and repeats do not matter.
        for (String p : ("VIBRATE READ_CALL_LOG READ_SMS READ_CONTACTS INTERNET ACCESS_NETWORK_STATE"
                + " ACCESS_WIFI_STATE CHANGE_WIFI_STATE BLUETOOTH BLUETOOTH_ADMIN"
                + " ACCESS_COARSE_LOCATION ACCESS_FINE_LOCATION GET_TASKS KILL_BACKGROUND_PROCESSES"
                + " RESTART_PACKAGES SET_WALLPAPER READ_EXTERNAL_STORAGE").split(" ")) {
            expected.add("android.permission." + p);
        }
        assertEquals(expected, new java.util.TreeSet<String>(java.util.Arrays.asList(
                app.getPackageManager().getPackageInfo(app.getPackageName(),
                        android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions)));
    }

    @Test
    public void installedAppJoinsAppList() {
        Launcher launcher = start();
        // The app is installed after start, so it reaches the list only through the PACKAGE_ADDED
        // broadcast.
        install("com.example.notes", "com.example.notes.Notes");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.notes")));
        idle();
        ApplicationsAdapter apps = Launcher.getModel().getApplicationsAdapter();
        boolean found = false;
        for (int i = 0; i < apps.getCount(); i++) {
            // An entry counts only if it is the notes app and is marked newicon; |= keeps found
            // true once any entry matches.
            found |= "com.example.notes".equals(String.valueOf(apps.getItem(i).packageName))
                    && apps.getItem(i).newicon;
        }
        assertTrue(found);
    }
}
