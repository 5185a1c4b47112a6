package com.syvalin.mxhome;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A folder the user made on the desktop, holding applications.
 */
public class UserFolderInfo extends FolderInfo {
    public ApplicationsAdapter contents;
    public Drawable icon;
    /** The folder image composed from its contents. */
    public Drawable icons;
    public boolean customIcon;
    public boolean mResizeUserIcon;
    public Drawable mIcon_Ori;
    Intent.ShortcutIconResource iconResource;

    /**
     * The item type marks the saved row as a user folder.
     */
    UserFolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER;
    }

    /**
     * contents must be assigned first; the constructor leaves it null.
     */
    public void add(ApplicationInfo item) {
        contents.add(item);
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // Stored as a String, or null when the folder has no title.
        values.put(LauncherSettings.Favorites.TITLE, title != null ? title.toString() : null);
    }
}
