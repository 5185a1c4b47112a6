/*
 * Tests the favorites content provider through the resolver: the rows the first run stores, and
 * the adding, moving and deleting of one item through LauncherModel. Each check is a count of rows
 * matching a raw SQL selection over the favorites table.
 */
package com.syvalin.mxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {

    private static int count(String where) {
        // The selection text is passed with no arguments; the cursor is closed before the count is
        // returned.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void firstRunLoadsInstalledAppsAndDockActions() {
        // No launcher is started in this test, so the rows counted come from the provider itself,
        // with only settings installed.
        LauncherTest.install("com.android.settings", "com.android.settings.Settings");
        // The browser, camera and calculator of the default workspace are not installed.
        assertEquals(2, count("container=-100"));
        // Of the two desktop rows, one has item type 2 and the other is the settings shortcut of
        // type 0; container >= 0 matches rows inside a folder.
        assertEquals(1, count("container=-100 AND itemType=2"));
        assertEquals(1, count("container>=0 AND intent LIKE '%com.android.settings%'"));
        assertEquals(1, count("container=-100 AND itemType=0 AND intent LIKE '%com.android.settings%'"));
        assertEquals(7, count("container=-200 AND itemType=2000"));
        assertEquals(1, count("container=-200 AND screen=1 AND cellX=1 AND intent LIKE '%action:9%'"));
    }

    @Test
    public void itemsAreAddedMovedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = new ApplicationInfo();
        info.title = "Notes";
        info.intent = new android.content.Intent("notes");
        LauncherModel.addOrMoveItemInDatabase(context, info,
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 2, 1, 1);
        // Adding the item writes the new row's id back into info, which the later calls use.
        assertTrue(info.id > 0);
        assertEquals(1, count("_id=" + info.id + " AND screen=2 AND cellX=1 AND cellY=1"));

        // The second call with the same info moves its row instead of adding one, so exactly one
        // row titled Notes remains.
        LauncherModel.addOrMoveItemInDatabase(context, info,
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 3, 0, 2);
        assertEquals(1, count("_id=" + info.id + " AND screen=3 AND cellX=0 AND cellY=2"));
        assertEquals(1, count("title='Notes'"));

        LauncherModel.deleteItemFromDatabase(context, info);
        assertEquals(0, count("title='Notes'"));
        ContentResolver cr = context.getContentResolver();
        // A second delete through the item's own URI affects 0 rows, which confirms the row is
        // gone.
        assertEquals(0, cr.delete(LauncherSettings.Favorites.getContentUri(info.id, false),
                null, null));
    }
}
