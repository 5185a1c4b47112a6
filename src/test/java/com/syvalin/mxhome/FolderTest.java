/*
 * Tests the desktop folder under Robolectric: its icon at cell (0, 0) of screen 0, the flower view
 * a tap opens, apps dropped onto it, its ten-app limit, the picker that edits its apps, and its
 * rows in the favorites table. Most tests start the launcher through LauncherTest.start and then
 * use the helpers here to find views and count the stored rows whose container is the folder's id.
 * addCalculator writes to the database the launcher loads, so it must run before start.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.syvalin.mxhome.allprograms.AllProgramsView;
import com.syvalin.mxhome.allprograms.AllprogramsItemView;
import com.syvalin.mxhome.folder.FlowerChild;
import com.syvalin.mxhome.folder.FlowerFolder;
import com.syvalin.mxhome.folder.FlowerFolderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    /**
     * The default workspace puts the folder at cell (0, 0) of screen 0; the cast fails if anything
     * else is the view at that cell.
     */
    static FolderIcon folderIcon(Launcher launcher) {
        return (FolderIcon) LauncherTest.itemAt(launcher, 0, 0, 0);
    }

    static FlowerFolder openFolder(Launcher launcher) {
        // The click opens the flower through posted work, so the main looper is run before the
        // view is looked up in the drag layer; the result is null if nothing opened.
        folderIcon(launcher).performClick();
        LauncherTest.idle();
        return (FlowerFolder) launcher.mDragLayer.findViewById(R.id.flower_folder);
    }

    /**
     * Counts the favorites rows whose container column equals the given id, which for a folder's
     * id are the apps stored in it; the cursor is closed before the count is returned.
     */
    static int rowsIn(Launcher launcher, long container) {
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, "container=?", new String[] { String.valueOf(container) }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Puts the calculator on the first screen beside the folder before the launcher starts. */
    static void addCalculator() {
        // Start installs settings and the browser as well; the calculator must also be installed
        // so the shortcut row written below, at cell (1, 1) of screen 0, names an installed
        // activity.
        LauncherTest.install("com.android.settings", "com.android.settings.Settings");
        LauncherTest.install("com.android.browser", "com.android.browser.BrowserActivity");
        LauncherTest.install("com.android.calculator2", "com.android.calculator2.Calculator");
        LauncherTest.addShortcut(0, "Calculator",
                "#Intent;action=android.intent.action.MAIN;component=com.android.calculator2/.Calculator;end");
    }

    @Test
    public void folderShowsOnTheDesktopWithItsApps() {
        Launcher launcher = LauncherTest.start();
        FolderIcon icon = folderIcon(launcher);
        UserFolderInfo info = (UserFolderInfo) icon.getTag();
        // The default folder holds two apps, settings and the browser, and the counts in the later
        // tests start from that.
        assertEquals(2, info.contents.getCount());
        assertEquals(launcher.getString(R.string.folder_name), icon.getText().toString());
        // Index 1 of the compound drawables is the top one, where the icon image is set.
        assertNotNull(icon.getCompoundDrawables()[1]);
    }

    @Test
    public void tapOpensTheFlowerAndATapOnAnAppStartsIt() {
        Launcher launcher = LauncherTest.start();
        FlowerFolder flower = openFolder(launcher);
        // The two apps plus one more child; the last child is the one that opens the app picker in
        // the picker test.
        assertEquals(3, flower.getChildCount());
        View settings = null;
        // Finds the child whose tag is the settings app by its component's package; there is no
        // break, so the last match wins.
        for (int i = 0; i < flower.getChildCount(); i++) {
            Object tag = flower.getChildAt(i).getTag();
            if (tag instanceof FlowerFolderInfo && "com.android.settings".equals(
                    ((FlowerFolderInfo) tag).getAppInfo().intent.getComponent().getPackageName())) {
                settings = flower.getChildAt(i);
            }
        }
        // A NullPointerException here means no child carried the settings app.
        settings.performClick();
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings"),
                shadowOf(launcher).getNextStartedActivity().getComponent());
        // Starting an app also closes the flower.
        assertNull(launcher.mDragLayer.findViewById(R.id.flower_folder));

        // The close button and the back key each close the flower too, and each is tried from a
        // fresh open.
        openFolder(launcher);
        launcher.findViewById(R.id.flower_folder_close).performClick();
        assertNull(launcher.mDragLayer.findViewById(R.id.flower_folder));
        openFolder(launcher);
        launcher.onBackPressed();
        assertNull(launcher.mDragLayer.findViewById(R.id.flower_folder));
    }

    @Test
    public void appDroppedOnFolderJoinsItAndADuplicateIsRefused() {
        addCalculator();
        Launcher launcher = LauncherTest.start();
        UserFolderInfo folder = (UserFolderInfo) folderIcon(launcher).getTag();
        // The drop target is the centre of the folder's cell; the calculator that addCalculator
        // stored sits at (1, 1).
        float[] to = LauncherTest.cellCentre(launcher, 0, 0);
        LauncherTest.drag(launcher, 1, 1, to[0], to[1]);
        assertEquals(3, folder.contents.getCount());
        // The calculator's desktop cell is emptied once it joins the folder.
        assertNull(LauncherTest.itemAt(launcher, 0, 1, 1));

        // The database matches the model: three rows now carry the folder's id as their container.
        assertEquals(3, rowsIn(launcher, folder.id));

        // Cell (3, 3) holds the settings shortcut, which the folder already has, so the drop is
        // refused with a toast, the count stays at 3 and the shortcut keeps its cell.
        LauncherTest.drag(launcher, 3, 3, to[0], to[1]);
        assertEquals(launcher.getString(R.string.folder_not_drop), ShadowToast.getTextOfLatestToast());
        assertEquals(3, folder.contents.getCount());
        assertNotNull(LauncherTest.itemAt(launcher, 0, 3, 3));
    }

    @Test
    public void folderDroppedOnDeleteZoneTakesItsAppsRows() {
        Launcher launcher = LauncherTest.start();
        UserFolderInfo folder = (UserFolderInfo) folderIcon(launcher).getTag();
        // While an item is dragged the delete zone shows at the top of the window, so mid-width at
        // y = 10 lands inside it.
        LauncherTest.drag(launcher, 0, 0, launcher.mDragLayer.getWidth() / 2f, 10);
        assertNull(LauncherTest.itemAt(launcher, 0, 0, 0));
        // Deleting the folder removes the rows of the apps inside it, not only the folder's own
        // row.
        assertEquals(0, rowsIn(launcher, folder.id));
    }

    @Test
    public void folderHoldsAtMostTenApps() {
        Launcher launcher = LauncherTest.start();
        FolderIcon icon = folderIcon(launcher);
        UserFolderInfo folder = (UserFolderInfo) icon.getTag();
        // Fills the folder straight through the model, from its two apps up to ten.
        for (int i = folder.contents.getCount(); i < 10; i++) {
            ApplicationInfo app = new ApplicationInfo();
            app.title = "App " + i;
            app.intent = new android.content.Intent().setClassName("app" + i, "app" + i + ".Main");
            folder.add(app);
        }
        ApplicationInfo eleventh = new ApplicationInfo();
        eleventh.title = "Eleventh";
        eleventh.intent = new android.content.Intent().setClassName("app11", "app11.Main");
        // acceptDrop is called directly with a null source; the eleventh app is refused and the
        // limit toast shows.
        assertFalse(icon.acceptDrop(null, 0, 0, 0, 0, eleventh));
        assertEquals(launcher.getString(R.string.folder_selected_max_msg),
                ShadowToast.getTextOfLatestToast());
        // Removing the tenth app, at index 9, frees a place, so the same app is then accepted.
        folder.contents.remove(folder.contents.getItem(9));
        assertTrue(icon.acceptDrop(null, 0, 0, 0, 0, eleventh));
    }

    static AllProgramsView picker() {
        // The picker sits in a window of its own, not in the activity's view tree, so it is
        // searched for among all window views; the result is null when none is open.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof AllProgramsView) {
                return (AllProgramsView) v;
            }
        }
        return null;
    }

    /** A label reads well on its panel: a contrast ratio of 4.5 or more. */
    static void assertReadable(View panel, TextView label) {
        // The background must be a ColorDrawable or the cast fails. The ratio puts the lighter
        // luminance over the darker, each plus 0.05; for example, white text on black gives 1.05 /
        // 0.05 = 21, and mid-grey on grey sits near 1.
        float back = Color.luminance(((ColorDrawable) panel.getBackground().getCurrent()).getColor());
        float text = Color.luminance(label.getCurrentTextColor());
        assertTrue((Math.max(back, text) + 0.05f) / (Math.min(back, text) + 0.05f) >= 4.5f);
    }

    static void check(View page, String packageName) {
        // Clicks every item view on a picker page whose app has the given package, which toggles
        // its check; children that are not item views are skipped.
        for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
            View item = ((ViewGroup) page).getChildAt(i);
            if (item instanceof AllprogramsItemView && packageName.equals(
                    String.valueOf(((ApplicationInfo) item.getTag()).packageName))) {
                item.performClick();
            }
        }
    }

    @Test
    public void pickerAddsTheCheckedAppsOnOkAndCancelChangesNothing() {
        // The calculator is installed so the picker lists it and it can be checked.
        LauncherTest.install("com.android.calculator2", "com.android.calculator2.Calculator");
        Launcher launcher = LauncherTest.start();
        UserFolderInfo folder = (UserFolderInfo) folderIcon(launcher).getTag();
        FlowerFolder flower = openFolder(launcher);
        flower.getChildAt(flower.getChildCount() - 1).performClick();
        LauncherTest.idle();
        AllProgramsView picker = picker();
        ViewGroup pager = (ViewGroup) picker.findViewById(R.id.flower_allprograms_viewpager);
        // The readability check uses the first child of the first page against the picker's own
        // background.
        assertReadable(picker, (TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0));
        // The calculator gets checked. The browser starts checked because it is in the folder, so
        // the click unchecks it.
        check(pager.getChildAt(0), "com.android.calculator2");
        check(pager.getChildAt(0), "com.android.browser");
        picker.findViewById(R.id.flower_allprograms_folder_ok).performClick();
        LauncherTest.idle();
        // OK closes the picker window, so it can no longer be found among the window views.
        assertNull(picker());
        // Settings stays in and the calculator replaces the browser, so both the model and the
        // rows count two.
        assertEquals(2, folder.contents.getCount());
        assertEquals(2, rowsIn(launcher, folder.id));
        // The folder's apps start checked: settings stays, the browser was unchecked.
        java.util.Set<String> kept = new java.util.HashSet<String>();
        for (ApplicationInfo app : folder.contents.getItems(false)) {
            kept.add(app.intent.getComponent().getPackageName());
        }
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(
                "com.android.settings", "com.android.calculator2")), kept);

        // The flower is looked up again after OK, and its last child opens a fresh picker.
        flower = (FlowerFolder) launcher.mDragLayer.findViewById(R.id.flower_folder);
        flower.getChildAt(flower.getChildCount() - 1).performClick();
        LauncherTest.idle();
        // Settings is unchecked and then the picker is cancelled, so the folder must still hold
        // its two apps.
        check(((ViewGroup) picker().findViewById(R.id.flower_allprograms_viewpager)).getChildAt(0),
                "com.android.settings");
        picker().findViewById(R.id.flower_allprograms_folder_cancel).performClick();
        LauncherTest.idle();
        assertEquals(2, folder.contents.getCount());
    }

    @Test
    public void folderAppsAreSavedAndReadBack() {
        LauncherTest.start();
        // Loads the user items again through the model, then keeps the last folder found among its
        // desktop items.
        Launcher.getModel().loadUserItems(RuntimeEnvironment.getApplication());
        UserFolderInfo folder = null;
        for (ItemInfo item : Launcher.getModel().getDesktopItems()) {
            if (item instanceof UserFolderInfo) {
                folder = (UserFolderInfo) item;
            }
        }
        assertEquals(2, folder.contents.getCount());
        // A stored app belongs to the folder through its container, which equals the folder's id.
        assertEquals(folder.id, folder.contents.getItem(0).container);
    }
}
