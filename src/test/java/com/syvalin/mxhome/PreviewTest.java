/*
 * Robolectric tests of the screen manager opened by the Edit menu item, and of the desktop page
 * indicator. Helpers open the manager, find a thumbnail's centre, send taps and long presses, and
 * count a screen's favourites rows through the content provider. The tests add, remove and reorder
 * screens through thumbnails, then check the workspace, the stored rows and the saved screen
 * count. DockTest.settle runs after each step so pending animations and posted work finish before
 * the asserts.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.syvalin.mxhome.desktop.PageIndicator;
import com.syvalin.mxhome.setting.MxSettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    static Preview open(Launcher launcher) {
        shadowOf(launcher).clickMenuItem(R.id.menu_edit);
        DockTest.settle(launcher);
        // The manager is fetched by id after the menu click, so each call returns the view as it
        // stands after opening.
        return (Preview) launcher.findViewById(R.id.preview);
    }

    /** The centre of the thumbnail in slot pos, in window coordinates. */
    static float[] slot(Preview preview, int pos) {
        // The centre is left plus half the width and top plus half the height: a tile at left 40
        // with width 100 gives x 90.
        View tile = preview.getScreenPosView(pos);
        return new float[] { tile.getLeft() + tile.getWidth() / 2f,
                tile.getTop() + tile.getHeight() / 2f };
    }

    static void tap(Launcher launcher, float[] at) {
        LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        // Lifting 50 ms after the press stays well under Android's default 500 ms long-press
        // timeout, so this counts as a tap.
        LauncherTest.touch(launcher, MotionEvent.ACTION_UP, at[0], at[1], 50);
    }

    /** A long press on a thumbnail: it turns edit mode on, or off. */
    static void longPress(Launcher launcher, float[] at) {
        LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        // Holding the finger a full second lets the long-press callback fire before the lift at
        // 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LauncherTest.touch(launcher, MotionEvent.ACTION_UP, at[0], at[1], 1000);
        DockTest.settle(launcher);
    }

    static int rowsOnScreen(Launcher launcher, int screen) {
        // Only rows with container -100 on the given screen are counted; the cursor is closed
        // before the count is returned.
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, "container=-100 AND screen=?", new String[] { String.valueOf(screen) }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void editMenuOpensAThumbnailOfEachScreenAndAPlusTile() {
        Launcher launcher = LauncherTest.start();
        Preview preview = open(launcher);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // There is one thumbnail per workspace screen plus the plus tile, so five screens give six
        // children.
        assertEquals(launcher.mWorkspace.getChildCount() + 1, preview.getChildCount());
        assertEquals(Preview.SENSE_OPEN, preview.getStatus());
        // Once the opening has run, redraws leave the preview's lock free.
        assertFalse(preview.mPreviewLock.isLocked());
    }

    @Test
    public void tapOnAThumbnailClosesOnThatScreen() {
        Launcher launcher = LauncherTest.start();
        Preview preview = open(launcher);
        // Edit mode, left on when the manager closed, is off when it opens again.
        longPress(launcher, slot(preview, 0));
        assertTrue(preview.isEdit());
        launcher.onBackPressed();
        DockTest.settle(launcher);
        preview = open(launcher);
        assertFalse(preview.isEdit());
        // Tapping slot 2 closes the manager on screen 2: the preview is hidden and the workspace
        // is shown again.
        tap(launcher, slot(preview, 2));
        DockTest.settle(launcher);
        assertEquals(2, launcher.mWorkspace.getCurrentScreen());
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertEquals(View.VISIBLE, launcher.mWorkspace.getVisibility());
    }

    @Test
    public void plusAddsAScreenAndRemovingOneWithItemsAsksFirst() {
        Launcher launcher = LauncherTest.start();
        Preview preview = open(launcher);
        // The last child is the plus tile. Tapping it takes the workspace from five screens to six
        // and switches the manager into edit mode.
        tap(launcher, slot(preview, preview.getChildCount() - 1));
        DockTest.settle(launcher);
        assertEquals(6, launcher.mWorkspace.getChildCount());
        assertTrue(preview.isEdit());

        // Screen 0 holds three rows, so removing it must ask first; the positive button then drops
        // the screen and its rows.
        assertEquals(3, rowsOnScreen(launcher, 0));
        View first = preview.getScreenPosView(0);
        // The remove badge sits at the thumbnail's top right corner.
        tap(launcher, new float[] { first.getRight() - 10, first.getTop() + 10 });
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.screen_on_item),
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DockTest.settle(launcher);
        assertEquals(5, launcher.mWorkspace.getChildCount());
        assertEquals(0, rowsOnScreen(launcher, 0));

        // Closing the manager stores the new count: six screens less the removed one saves "5".
        launcher.onBackPressed();
        DockTest.settle(launcher);
        assertEquals("5", MxSettingHelper.getPreferenceStringValue(
                launcher.getString(R.string.key_mx_list_screennum), launcher,
                MxSettingHelper.MXHOME_PREFERENCE, ""));
    }

    @Test
    public void removingAScreenMovesTheLaterScreensItemsDown() {
        String settings = "#Intent;component=com.android.settings/.Settings;end";
        // The shortcut on screen 3 should move to screen 2 once screen 1 is removed.
        LauncherTest.addShortcut(3, "Settings", settings);
        // Past the five screens: stored, not shown.
        LauncherTest.addShortcut(6, "Settings", settings);
        Launcher launcher = LauncherTest.start();
        Preview preview = open(launcher);
        // The long press turns edit mode on so the badge shows. Screen 1 is empty, so the badge
        // tap removes it without a dialog.
        longPress(launcher, slot(preview, 1));
        View second = preview.getScreenPosView(1);
        tap(launcher, new float[] { second.getRight() - 10, second.getTop() + 10 });
        DockTest.settle(launcher);
        launcher.onBackPressed();
        DockTest.settle(launcher);
        assertEquals(4, launcher.mWorkspace.getChildCount());
        // Each row after the removed screen drops by one, stored rows included: screen 3 becomes 2
        // and screen 6 becomes 5.
        assertEquals(1, rowsOnScreen(launcher, 2));
        assertEquals(0, rowsOnScreen(launcher, 3));
        assertEquals(1, rowsOnScreen(launcher, 5));

        // A fresh launch reads the shifted rows, so the shortcut is loaded at cell (1, 1) of
        // screen 2 and screen 3 has nothing there.
        launcher = LauncherTest.start();
        assertTrue(LauncherTest.itemAt(launcher, 2, 1, 1).getTag() instanceof ApplicationInfo);
        assertNull(LauncherTest.itemAt(launcher, 3, 1, 1));
    }

    @Test
    public void noPlusTileOnceNineScreensAreThere() {
        // Both preferences are written before the launch: a saved count of eight screens and the
        // first-loaded flag set to true.
        MxSettingHelper.setPreferenceStringValue(
                org.robolectric.RuntimeEnvironment.getApplication().getString(
                        R.string.key_mx_list_screennum), "8",
                org.robolectric.RuntimeEnvironment.getApplication(),
                MxSettingHelper.MXHOME_PREFERENCE);
        MxSettingHelper.setPreferenceBooleanValue(
                org.robolectric.RuntimeEnvironment.getApplication().getString(
                        R.string.key_mx_nomenu_firstloaded), true,
                org.robolectric.RuntimeEnvironment.getApplication(),
                MxSettingHelper.MXHOME_PREFERENCE);
        Launcher launcher = LauncherTest.start();
        Preview preview = open(launcher);
        // Eight thumbnails plus the plus tile make nine children. After a tap on the plus tile
        // there are nine screens and no plus tile, so the count stays nine.
        assertEquals(9, preview.getChildCount());
        tap(launcher, slot(preview, 8));
        DockTest.settle(launcher);
        assertEquals(9, launcher.mWorkspace.getChildCount());
        assertEquals(9, preview.getChildCount());
    }

    @Test
    public void draggedThumbnailReordersTheScreensAndTheirItems() {
        Launcher launcher = LauncherTest.start();
        CellLayout first = (CellLayout) launcher.mWorkspace.getChildAt(0);
        CellLayout second = (CellLayout) launcher.mWorkspace.getChildAt(1);
        Preview preview = open(launcher);
        // A long press turns edit mode on; then a thumbnail can be picked up.
        float[] from = slot(preview, 0);
        longPress(launcher, from);
        assertTrue(preview.isEdit());

        float[] to = slot(preview, 1);
        LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1], 0);
        // Three moves onto slot 1, 20 ms apart, keep the finger resting there, then settle lets
        // the held thumbnail move over before the lift.
        LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1], 20);
        LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1], 40);
        // The thumbnail moves over once the finger rests there.
        LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1], 60);
        DockTest.settle(launcher);
        LauncherTest.touch(launcher, MotionEvent.ACTION_UP, to[0], to[1], 2100);
        DockTest.settle(launcher);
        launcher.onBackPressed();
        DockTest.settle(launcher);

        // The same CellLayout objects swap places, and screen 0's three rows are rewritten to
        // screen 1.
        assertSame(second, launcher.mWorkspace.getChildAt(0));
        assertSame(first, launcher.mWorkspace.getChildAt(1));
        assertEquals(3, rowsOnScreen(launcher, 1));
        assertEquals(0, rowsOnScreen(launcher, 0));
        // Both arguments are boxed into Integer cache values, so the check fails only when the
        // current screen is -1.
        assertNotSame(-1, launcher.mWorkspace.getCurrentScreen());
    }

    @Test
    public void barIndicatorFollowsTheScrollAlongTheFullWidth() {
        // One launch is run and finished before the style and mode preferences are written; the
        // second launch reads them.
        LauncherTest.start().finish();
        Context app = RuntimeEnvironment.getApplication();
        MxSettingHelper.getPreferences(app, MxSettingHelper.MXHOME_PREFERENCE).edit()
                .putString(app.getString(R.string.key_mx_page_indicator_style), "2")
                .putString(app.getString(R.string.key_mx_page_indicator), "1").commit();
        Launcher launcher = LauncherTest.start();
        launcher.mWorkspace.snapToScreen(2);
        DockTest.settle(launcher);
        assertEquals(View.VISIBLE, launcher.getDesktopIndicator().getVisibility());
        View bar = launcher.findViewById(R.id.indicator_progress);
        // The bar spans the drag layer's width less 120 px.
        assertEquals(launcher.mDragLayer.getWidth() - 120, bar.getWidth());
        Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(b));
        int thumb = 0;
        // The scan walks row 2 from the left edge until it reaches the first white pixel, which is
        // where the thumb begins.
        while (b.getPixel(thumb, 2) != Color.WHITE) {
            thumb++;
        }
        // Screen 3 of 5 is half way along; the white thumb is 16 px wide.
        assertEquals((bar.getWidth() - 16) / 2, thumb, 1);
    }

    @Test
    public void indicatorShowsAMarkPerScreenAndFollowsTheCurrentOne() {
        Launcher launcher = LauncherTest.start();
        PageIndicator indicator = launcher.getDesktopIndicator();
        // The indicator has one mark for each workspace screen.
        assertEquals(launcher.mWorkspace.getChildCount(), indicator.getChildCount());
        launcher.mWorkspace.snapToScreen(1);
        DockTest.settle(launcher);
        // Mode off, the default, keeps it hidden; the mode set on shows it on the running desktop.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        // The mode is changed while the launcher runs, and the next snap applies it without a
        // restart.
        MxSettingHelper.setPreferenceStringValue(launcher.getString(R.string.key_mx_page_indicator),
                "1", launcher, MxSettingHelper.MXHOME_PREFERENCE);
        launcher.mWorkspace.snapToScreen(3);
        DockTest.settle(launcher);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        for (int i = 0; i < indicator.getChildCount(); i++) {
            View dot = indicator.getChildAt(i);
            Bitmap b = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
            dot.draw(new Canvas(b));
            // The current screen's mark is the lit (white) one.
            assertEquals(i == 3, b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.WHITE);
        }
    }
}
