package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    static Preview open(Launcher launcher) {
        shadowOf(launcher).clickMenuItem(R.id.menu_edit);
        DockTest.settle(launcher);
        return (Preview) launcher.findViewById(R.id.preview);
    }

    /** The centre of the thumbnail in slot pos, in window coordinates. */
    static float[] slot(Preview preview, int pos) {
        View tile = preview.getScreenPosView(pos);
        return new float[] { tile.getLeft() + tile.getWidth() / 2f,
                tile.getTop() + tile.getHeight() / 2f };
    }

    static void tap(Launcher launcher, float[] at) {
        LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        LauncherTest.touch(launcher, MotionEvent.ACTION_UP, at[0], at[1], 50);
    }

    static int rowsOnScreen(Launcher launcher, int screen) {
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
        assertEquals(launcher.mWorkspace.getChildCount() + 1, preview.getChildCount());
        assertEquals(Preview.SENSE_OPEN, preview.getStatus());
    }

    @Test
    public void tapOnAThumbnailClosesOnThatScreen() {
        Launcher launcher = LauncherTest.start();
        Preview preview = open(launcher);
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
        tap(launcher, slot(preview, preview.getChildCount() - 1));
        DockTest.settle(launcher);
        assertEquals(6, launcher.mWorkspace.getChildCount());
        assertTrue(preview.isEdit());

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

        launcher.onBackPressed();
        DockTest.settle(launcher);
        assertEquals("5", MxSettingHelper.getPreferenceStringValue(
                launcher.getString(R.string.key_mx_list_screennum), launcher,
                MxSettingHelper.MXHOME_PREFERENCE, ""));
    }

    @Test
    public void noPlusTileOnceNineScreensAreThere() {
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
        LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1], 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LauncherTest.touch(launcher, MotionEvent.ACTION_UP, from[0], from[1], 1000);
        DockTest.settle(launcher);
        assertTrue(preview.isEdit());

        float[] to = slot(preview, 1);
        LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1], 0);
        LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1], 20);
        LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1], 40);
        // The thumbnail moves over once the finger rests there.
        LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1], 60);
        DockTest.settle(launcher);
        LauncherTest.touch(launcher, MotionEvent.ACTION_UP, to[0], to[1], 2100);
        DockTest.settle(launcher);
        launcher.onBackPressed();
        DockTest.settle(launcher);

        assertSame(second, launcher.mWorkspace.getChildAt(0));
        assertSame(first, launcher.mWorkspace.getChildAt(1));
        assertEquals(3, rowsOnScreen(launcher, 1));
        assertEquals(0, rowsOnScreen(launcher, 0));
        assertNotSame(-1, launcher.mWorkspace.getCurrentScreen());
    }

    @Test
    public void indicatorShowsAMarkPerScreenAndFollowsTheCurrentOne() {
        Launcher launcher = LauncherTest.start();
        PageIndicator indicator = launcher.getDesktopIndicator();
        assertEquals(launcher.mWorkspace.getChildCount(), indicator.getChildCount());
        launcher.mWorkspace.snapToScreen(3);
        DockTest.settle(launcher);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            View dot = indicator.getChildAt(i);
            Bitmap b = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
            dot.draw(new Canvas(b));
            // The current screen's mark is the lit (white) one.
            assertEquals(i == 3, b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.WHITE);
        }
    }
}
