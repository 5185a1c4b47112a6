/*
 * Robolectric tests of the dock, mUserIconBar: swiping between its rows, dropping desktop
 * shortcuts on its slots, dragging slots out, which item types a slot accepts, what each slot's
 * action starts, the missed-call badge and the saved background style. slot and centre locate
 * views for the touch helpers, and settle draws the window a few times so started animations can
 * finish before a test checks positions.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syvalin.mxhome.desktop.DynamicMenuBar;
import com.syvalin.mxhome.desktop.IconView;
import com.syvalin.mxhome.desktop.MusicMenuBar;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.setting.theme.ThemeChangeActivity;
import com.syvalin.mxhome.task.TaskKiller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.StoreProvider;

@RunWith(RobolectricTestRunner.class)
public class DockTest {

    static IconView slot(Launcher launcher, int row, int cellX) {
        // A slot is the cellX-th child of the given row of the dock; the cast assumes each child
        // there is an IconView.
        return (IconView) ((ViewGroup) launcher.mUserIconBar.getChildAt(row)).getChildAt(cellX);
    }

    /** The centre of a view, in window coordinates. */
    static float[] centre(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // Example: a view at window position (100, 700) that is 80 x 60 has its centre at (140.0,
        // 730.0); dividing by 2f keeps half pixels.
        return new float[] { loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f };
    }

    /**
     * Draws the window as the display's frames do: a frame that starts the animations, a second
     * after they have run out, and a last one for what the second started.
     */
    static void settle(android.app.Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The frame bitmap matches the decor view's size, so the window must already be laid out
        // with non-zero width and height.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            // Each pass moves the main looper's clock on by one second before drawing, so
            // animations that started in one frame have run out by the next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            window.draw(new Canvas(frame));
        }
        LauncherTest.idle();
    }

    @Test
    public void dockShowsItsRowsAndAFlingChangesAndWrapsTheRow() {
        Launcher launcher = LauncherTest.start();
        // The dock holds two rows, with the dynamic row first.
        assertEquals(2, launcher.mUserIconBar.getChildCount());
        assertTrue(launcher.mUserIconBar.getChildAt(0) instanceof DynamicMenuBar);
        float x = launcher.mUserIconBar.getWidth() / 2f;
        float y = centre(launcher.mUserIconBar)[1];
        // The first upward swipe moves to row 1, and the second goes past the last row and wraps
        // back to row 0.
        for (int expected : new int[] { 1, 0 }) {
            LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, x, y, 0);
            // The finger moves 10 px up every 10 ms to 50 px, a steady upward swipe at about 1 px
            // per ms.
            for (int t = 10; t <= 50; t += 10) {
                LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, x, y - t, t);
            }
            LauncherTest.touch(launcher, MotionEvent.ACTION_UP, x, y - 50, 50);
            settle(launcher);
            assertEquals(expected, launcher.mUserIconBar.getCurrentPosition());
        }
    }

    @Test
    public void shortcutDroppedOnSlotTakesItsPlaceAndStartsItsApp() {
        Launcher launcher = LauncherTest.start();
        // The settings shortcut sits on screen 0 at cell (3, 3) in the default layout.
        ApplicationInfo settings = (ApplicationInfo) LauncherTest.itemAt(launcher, 0, 3, 3).getTag();
        float[] to = centre(slot(launcher, 0, 1));
        LauncherTest.drag(launcher, 3, 3, to[0], to[1]);
        assertEquals(settings, slot(launcher, 0, 1).getTag());
        assertNull(LauncherTest.itemAt(launcher, 0, 3, 3));
        Cursor c = LauncherTest.favorite(launcher, settings.id);
        // The database row must show the same dock container value that
        // slotDroppedOnAnOccupiedCellGoesBackToItsSlot checks, and cellX 1, the slot it was
        // dropped on.
        assertEquals(-200, c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER)));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX)));
        c.close();

        // The dropped shortcut's slot now starts the settings activity.
        slot(launcher, 0, 1).performClick();
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings"),
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void longPressedSlotIsDraggedLeavingAnEmptySlot() {
        Launcher launcher = LauncherTest.start();
        float[] from = centre(slot(launcher, 0, 0));
        // The finger is held still for one second of looper time, which is long enough to start a
        // drag from the slot.
        LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1], 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.mDragLayer.isDrag());
        // Once the drag starts, the slot's tag reports action 0, while the item carried away keeps
        // action 1 and lands on the desktop as checked below.
        assertEquals(0, com.syvalin.mxhome.desktop.ActionController.getAction(
                (ItemInfo) slot(launcher, 0, 0).getTag()));
        float[] to = LauncherTest.cellCentre(launcher, 1, 1);
        // The move and release come after the one-second hold, at 1100 and 1200 ms.
        LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1], 1100);
        LauncherTest.touch(launcher, MotionEvent.ACTION_UP, to[0], to[1], 1200);
        ItemInfo call = (ItemInfo) LauncherTest.itemAt(launcher, 0, 1, 1).getTag();
        assertEquals(1, com.syvalin.mxhome.desktop.ActionController.getAction(call));
    }

    @Test
    public void slotDroppedOnAnOccupiedCellGoesBackToItsSlot() {
        Launcher launcher = LauncherTest.start();
        // The item is kept so it can be checked, with assertSame, as the very same object that
        // returns to the slot.
        ItemInfo call = (ItemInfo) slot(launcher, 0, 0).getTag();
        // Cell (3, 3) already holds the settings shortcut, so the drop there cannot take place.
        float[] to = LauncherTest.cellCentre(launcher, 3, 3);
        LauncherTest.drag(launcher, centre(slot(launcher, 0, 0)), to[0], to[1]);
        assertSame(call, slot(launcher, 0, 0).getTag());
        assertEquals(-200, call.container);
        assertTrue(Launcher.getModel().getDesktopItems().contains(call));
    }

    @Test
    public void slotsAcceptAppsShortcutsFoldersAndActionsOnly() {
        Launcher launcher = LauncherTest.start();
        IconView slot = slot(launcher, 0, 0);
        // These four item types must each be accepted; the widget type and an object that is not
        // an ItemInfo must be refused.
        for (int type : new int[] { 0, 1, 2, 2000 }) {
            ItemInfo info = new ItemInfo();
            info.itemType = type;
            assertTrue(slot.acceptDrop(null, 0, 0, 0, 0, info));
        }
        ItemInfo widget = new ItemInfo();
        widget.itemType = LauncherSettings.Favorites.ITEM_TYPE_WIDGET_SMAXWIDGET;
        assertFalse(slot.acceptDrop(null, 0, 0, 0, 0, widget));
        assertFalse(slot.acceptDrop(null, 0, 0, 0, 0, "not an item"));
    }

    @Test
    public void actionsDoWhatTheyName() {
        Launcher launcher = LauncherTest.start();
        // The slots in the default layout start, in order: a dial, a view intent, the task killer,
        // and theme change from the second row; slot (0, 2) brings the drawer to the foreground.
        slot(launcher, 0, 0).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(launcher).getNextStartedActivity().getAction());
        slot(launcher, 0, 3).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(launcher).getNextStartedActivity().getAction());
        slot(launcher, 0, 4).performClick();
        assertEquals(TaskKiller.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        slot(launcher, 1, 0).performClick();
        assertEquals(ThemeChangeActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        slot(launcher, 0, 2).performClick();
        LauncherTest.idle();
        assertEquals(SmaxContent.STATE_FOREGROUND, launcher.mSmaxView.getContentAllPrograms().getState());

        // The first music action replaces row 0 with the music row, and a second one is refused
        // with the duplicate toast.
        launcher.onAction(null, LauncherSettings.Favorites.ACTION_TYPE_MUSIC_DOCKBAR);
        assertTrue(launcher.mUserIconBar.getChildAt(0) instanceof MusicMenuBar);
        launcher.onAction(null, LauncherSettings.Favorites.ACTION_TYPE_MUSIC_DOCKBAR);
        assertEquals(launcher.getString(R.string.mx_dockbar_widget_duplicate_add_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missedCallPutsItsCountOnTheCallSlot() {
        // A provider is registered for the call log authority before the launcher starts, so the
        // inserted call below has somewhere to go.
        Robolectric.setupContentProvider(StoreProvider.class, CallLog.AUTHORITY);
        Launcher launcher = LauncherTest.start();
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        call.put(CallLog.Calls.NEW, 1);
        // One new missed call is inserted, and idling lets the launcher pick up the change before
        // the slots are drawn.
        launcher.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        LauncherTest.idle();
        for (int cellX : new int[] { 0, 1 }) {
            IconView slot = slot(launcher, 0, cellX);
            Bitmap b = Bitmap.createBitmap(slot.getWidth(), slot.getHeight(), Bitmap.Config.ARGB_8888);
            slot.draw(new Canvas(b));
            // The badge is sampled 10 px in from the slot's top right corner.
            int badge = b.getPixel(b.getWidth() - 10, 10);
            // Only the call slot (0) shows the red badge; the message slot (1) has none.
            assertEquals(cellX == 0, Color.red(badge) > 200 && Color.green(badge) < 100);
        }
    }

    @Test
    public void dockShowsTheSavedBackgroundStyle() {
        Launcher launcher = LauncherTest.start();
        // Style "1" must show the dockbar_prev2 drawable as the dock background.
        MxSettingHelper.setPreferenceStringValue(
                launcher.getString(R.string.key_mx_dockbar_background_style2), "1", launcher,
                MxSettingHelper.MXHOME_PREFERENCE);
        LauncherTest.idle();
        assertEquals(R.drawable.dockbar_prev2,
                shadowOf(launcher.mUserIconBar.getBackground()).getCreatedFromResId());

        Bitmap image = Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888);
        // A 7 x 3 bitmap is stored for index 1; style "4" must then show it, and the width of 7
        // identifies it.
        LauncherModel.dockbarResourceInDatabase(launcher, image, 1);
        MxSettingHelper.setPreferenceStringValue(
                launcher.getString(R.string.key_mx_dockbar_background_style2), "4", launcher,
                MxSettingHelper.MXHOME_PREFERENCE);
        LauncherTest.idle();
        assertEquals(7, ((BitmapDrawable) launcher.mUserIconBar.getBackground()).getBitmap().getWidth());

        // Style "-1" leaves the dock with no background at all.
        MxSettingHelper.setPreferenceStringValue(
                launcher.getString(R.string.key_mx_dockbar_background_style2), "-1", launcher,
                MxSettingHelper.MXHOME_PREFERENCE);
        LauncherTest.idle();
        assertNull(launcher.mUserIconBar.getBackground());
    }
}
