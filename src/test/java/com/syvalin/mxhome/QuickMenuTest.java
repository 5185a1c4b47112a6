/*
 * Robolectric tests of the quick menu that a long press on a desktop item opens, and of the
 * icon-pack picker that its edit button starts. The helpers long-press a cell and lift in place,
 * check whether the menu's window is attached, and click a button in that window. The tests cover
 * closing the menu with back or a drag, keeping the fanned buttons inside the window, the info,
 * uninstall, remove and edit actions with their effect on the favourites table, and the results
 * the picker returns.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.syvalin.mxhome.desktop.NewQuickMenu;
import com.syvalin.mxhome.desktop.NewQuickMenuButton;
import com.syvalin.mxhome.iconpack.previewer.IconpackPreviewer;
import com.syvalin.mxhome.iconpack.previewer.ItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickMenuTest {

    /** Long-presses the settings shortcut (3, 3) and lifts the finger where it was. */
    static NewQuickMenu longPress(Launcher launcher) {
        return longPress(launcher, 3, 3);
    }

    /**
     * The press is held for one second before the lift, so the long-press fires. The menu is then
     * read from the launcher field it fills.
     */
    static NewQuickMenu longPress(Launcher launcher, int cellX, int cellY) {
        float[] at = LauncherTest.cellCentre(launcher, cellX, cellY);
        LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LauncherTest.touch(launcher, MotionEvent.ACTION_UP, at[0], at[1], 1000);
        return launcher.mDesktopQuickMenu;
    }

    static boolean showing(NewQuickMenu menu) {
        // The menu counts as showing while its decor view is among the windows attached through
        // WindowManagerGlobal.
        return WindowManagerGlobal.getInstance().getWindowViews().contains(menu.mWindow.getDecorView());
    }

    static void press(NewQuickMenu menu, int id) {
        menu.mWindow.findViewById(id).performClick();
        LauncherTest.idle();
    }

    @Test
    public void longPressOpensTheMenuAndBackOrADragClosesIt() {
        Launcher launcher = LauncherTest.start();
        NewQuickMenu menu = longPress(launcher);
        assertTrue(showing(menu));
        // A shortcut's menu has four buttons: info, uninstall, remove and edit.
        assertEquals(4, menu.buttons.size());
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        LauncherTest.idle();
        assertFalse(showing(menu));

        // This time the finger stays down. The menu opens after the one-second hold, a 5 px move
        // keeps it open, and moving to cell (1, 1) closes it as the drag begins.
        float[] at = LauncherTest.cellCentre(launcher, 3, 3);
        float[] away = LauncherTest.cellCentre(launcher, 1, 1);
        LauncherTest.touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu = launcher.mDesktopQuickMenu;
        assertTrue(showing(menu));
        LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, at[0], at[1] - 5, 1050);
        LauncherTest.touch(launcher, MotionEvent.ACTION_MOVE, away[0], away[1], 1100);
        assertFalse(showing(menu));
        LauncherTest.touch(launcher, MotionEvent.ACTION_UP, away[0], away[1], 1200);
    }

    /** Each button of the fan ends its opening animation inside the menu's window. */
    static void assertFanShows(NewQuickMenu menu) {
        View area = menu.mWindow.findViewById(R.id.quickmenu_menu_bottom);
        View decor = menu.mWindow.getDecorView();
        // Drawing the decor once starts the buttons' view animations; the two-second idle then
        // lets them run to their end.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (NewQuickMenuButton b : menu.buttons) {
            Transformation t = new Transformation();
            // Mapping the corners through each button's animation matrix gives where it is drawn,
            // and all four must fall inside the bottom area's bounds.
            b.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
            float[] corners = { 0, 0, b.getWidth(), b.getHeight() };
            t.getMatrix().mapPoints(corners);
            assertTrue(b.getLeft() + corners[0] >= 0 && b.getTop() + corners[1] >= 0
                    && b.getLeft() + corners[2] <= area.getWidth()
                    && b.getTop() + corners[3] <= area.getHeight());
        }
    }

    @Test
    public void fanShowsOnAMiddleCellAndAFolderShowsItsOneButton() {
        Launcher launcher = LauncherTest.start();
        float[] to = LauncherTest.cellCentre(launcher, 1, 1);
        // The settings shortcut is moved to cell (1, 1), away from the screen edges, before it is
        // long-pressed there.
        LauncherTest.drag(launcher, 3, 3, to[0], to[1]);
        NewQuickMenu menu = longPress(launcher, 1, 1);
        assertEquals(4, menu.buttons.size());
        assertFanShows(menu);
        // Cell (0, 0) holds a folder, whose menu has a single button.
        menu = longPress(launcher, 0, 0);
        assertEquals(1, menu.buttons.size());
        assertFanShows(menu);
    }

    @Test
    public void buttonsShowInfoRemoveUninstall() {
        Launcher launcher = LauncherTest.start();
        press(longPress(launcher), R.id.info_button);
        Intent info = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        // The details intent carries the package as the scheme-specific part of its data URI.
        assertEquals("com.android.settings", info.getData().getSchemeSpecificPart());
        press(longPress(launcher), R.id.uninstall_button);
        assertEquals(Intent.ACTION_DELETE, shadowOf(launcher).getNextStartedActivity().getAction());

        // The item's tag is read before the removal, since its view is gone afterwards and its id
        // is needed to query the row.
        ItemInfo item = (ItemInfo) LauncherTest.itemAt(launcher, 0, 3, 3).getTag();
        press(longPress(launcher), R.id.remove_button);
        assertNull(LauncherTest.itemAt(launcher, 0, 3, 3));
        Cursor c = LauncherTest.favorite(launcher, item.id);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void editPicksAnIconForTheItem() {
        Launcher launcher = LauncherTest.start();
        ApplicationInfo item = (ApplicationInfo) LauncherTest.itemAt(launcher, 0, 3, 3).getTag();
        press(longPress(launcher), R.id.edit_button);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(IconpackPreviewer.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is started for a result and told which icon pack to show through the
        // "packagename" extra.
        assertEquals("com.syvalin.mxhome", pick.intent.getStringExtra("packagename"));

        // A 30 by 30 solid green PNG is returned under "data". The launcher must decode it into
        // the shortcut's top drawable and store it in the ICON column.
        Bitmap icon = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xff00ff00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent("inline-data").putExtra("data", png.toByteArray()));
        View shortcut = LauncherTest.itemAt(launcher, 0, 3, 3);
        assertEquals(0xff00ff00, IconpackTest.pixel(
                ((android.widget.TextView) shortcut).getCompoundDrawables()[1], 0.5f, 0.5f));
        Cursor c = LauncherTest.favorite(launcher, item.id);
        assertNotNull(c.getBlob(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON)));
        c.close();
    }

    @Test
    public void pickerShowsThePacksIconsAndReturnsThePickedOne() {
        // Opened for no pack, the picker has nothing to show and closes.
        assertTrue(Robolectric.buildActivity(IconpackPreviewer.class).setup().get().isFinishing());
        Intent open = new Intent().putExtra("packagename", "com.syvalin.mxhome");
        IconpackPreviewer picker = Robolectric.buildActivity(IconpackPreviewer.class, open)
                .setup().get();
        LauncherTest.idle();
        assertNotNull(((android.widget.ImageView) picker.findViewById(R.id.wallpaper)).getDrawable());
        ViewGroup page = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.pager)).getChildAt(0);
        // The first pager page shows five icons. Clicking one sets RESULT_OK with its image bytes
        // under "data".
        assertEquals(5, page.getChildCount());
        assertTrue(page.getChildAt(0) instanceof ItemView);
        page.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNotNull(shadowOf(picker).getResultIntent().getByteArrayExtra("data"));

        IconpackPreviewer back = Robolectric.buildActivity(IconpackPreviewer.class, open)
                .setup().get();
        // Leaving with back finishes the picker with RESULT_CANCELED, so no icon is returned.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
