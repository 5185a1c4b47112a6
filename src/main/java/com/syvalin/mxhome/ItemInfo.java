/*
 * Holds an item's row in the favorites table: its id, type, container, screen, cell and span. -1
 * marks an id, container, screen or cell not yet set. onAddToDatabase writes every column but the
 * id, which the provider assigns on insert; the static helpers add an icon or sis bytes only when
 * they are present.
 */
package com.syvalin.mxhome;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * An item on the desktop, the dock or in a folder, as the favorites table stores it.
 */
public class ItemInfo {
    /**
     * -1 until the row is inserted; LauncherModel sets it from the insert result, and DeleteZone
     * skips items still at -1.
     */
    public long id = -1;
    public int itemType;
    /**
     * Negative places the item on the desktop list when loaded; zero or more is the id of the
     * folder holding it.
     */
    public long container = -1;
    public int screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public boolean dockiconbeforelongclick;

    public ItemInfo() {
    }

    /**
     * Copies placement and type; dockiconbeforelongclick is not copied and stays false.
     */
    public ItemInfo(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
    }

    void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.BaseLauncherColumns.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screen);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
    }

    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put(LauncherSettings.BaseLauncherColumns.ICON, out.toByteArray());
        }
    }

    static void writeSIS(ContentValues values, byte[] sis) {
        if (sis != null) {
            values.put(LauncherSettings.BaseLauncherColumns.SIS, sis);
        }
    }
}
