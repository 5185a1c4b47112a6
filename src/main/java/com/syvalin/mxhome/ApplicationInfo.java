/*
 * Launcher item for one app or shortcut, holding its title, launch intent, icon data and grouping
 * fields. setActivity turns an entry into an application that starts a component through a
 * MAIN/LAUNCHER intent. The copy constructor duplicates an entry, and onAddToDatabase writes it
 * into ContentValues, choosing how the icon is stored. AllProgramsInfo reads title, date and
 * usergroup and writes groupidx.
 */
package com.syvalin.mxhome;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Represents an app
 */
public class ApplicationInfo extends ItemInfo {

    // MX 개인화
    public boolean multilayertext = false;
    public String label_1;
    public String label_2;
    public Bitmap iconBitmap;
    public int icon_address = 0; 

    public int iconback = -1;
    public int iconfront = -1;
    public boolean newicon = false; 

    public int animation = 0;
    boolean needadd;
    public boolean sisIcon = false;
    public boolean userIcon;
    public byte[] sis;

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    Bitmap drawingcache;

    public static final int FOLDER_POSITION_DEFAULT = -1;
    public int mFolderPosition = FOLDER_POSITION_DEFAULT;

    public static final int APP_INDEX_DEFAULT = -1;
    public int mIndexing = APP_INDEX_DEFAULT;

    Intent.ShortcutIconResource iconResource;
    public Drawable icon;
    int iconloadstate;
    public CharSequence title;
    public boolean filtered;
    public boolean customIcon;
    public CharSequence packageName;
    public int measuredata;
    public int measuredata1;
    public int measuredata2;

    /**
     * Values for iconloadstate: not loaded, default icon loaded, loaded and force-loaded.
     */
    static final int ICONSTATE_NOTLOAD = 0;
    static final int ICONSTATE_DEFAULTLOAD = 1;
    static final int ICONSTATE_LOADED = 2;
    static final int ICONSTATE_FORCELOADED = 3;

    /**
     * AllProgramsInfo reads date as year in characters 0-3 and month in 4-5, uses usergroup as an
     * index into the user group names, and stores the assigned display group in groupidx.
     */
    CharSequence date;
    int usergroup;
    int groupidx;

    public boolean mResizeUserIcon;
    public boolean mTileIcon;

    public ApplicationInfo() {
        // Plain app entries are shortcuts; setActivity makes them applications.
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        mFolderPosition = FOLDER_POSITION_DEFAULT;
        mIndexing = APP_INDEX_DEFAULT;
    }

    public ApplicationInfo(ApplicationInfo info) {
        super(info);
        // title must be non-null here or this throws NullPointerException. The intent is copied
        // and the icon resource is duplicated field by field, while icon and the sis array are
        // shared with the source.
        title = info.title.toString();
        intent = new Intent(info.intent);
        animation = info.animation;
        sisIcon = info.sisIcon;
        sis = info.sis;
        userIcon = info.userIcon;
        if (info.iconResource != null) {
            iconResource = new Intent.ShortcutIconResource();
            iconResource.packageName = info.iconResource.packageName;
            iconResource.resourceName = info.iconResource.resourceName;
        }
        icon = info.icon;
        filtered = info.filtered;
        customIcon = info.customIcon;
        packageName = info.packageName;
        newicon = info.newicon;
        mResizeUserIcon = info.mResizeUserIcon;
        mTileIcon = info.mTileIcon;
        // Folder position is reset to the default -1 rather than copied, while mIndexing is kept.
        mFolderPosition = FOLDER_POSITION_DEFAULT;
        mIndexing = info.mIndexing;
    }

    final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);

        // A null title or intent is stored as a null value rather than skipped.
        String titleStr = title != null ? title.toString() : null;
        values.put("title", titleStr);

        String uri = intent != null ? intent.toUri(0) : null;
        values.put("intent", uri);

        values.put("animation", animation);
        values.put("iconViewType", mTileIcon ? 1 : 0);

        // iconType codes: 0 for no icon data, 1 for a package resource, 2 for a stored bitmap and
        // 4 for a stored bitmap marked for resizing. Code 3 overrides 2 or 4 when sisIcon is set,
        // and the sis bytes are then written too. A custom icon must be a FastBitmapDrawable, or
        // the cast throws.
        if (customIcon) {
            values.put("iconType", mResizeUserIcon ? 4 : 2);
            Bitmap bitmap = ((FastBitmapDrawable) icon).getBitmap();
            writeBitmap(values, bitmap);
            if (sisIcon == true) {
                values.put("iconType", 3);

                writeSIS(values, sis);
            }
        } else if (iconResource != null) {
            values.put("iconType", 1);
            values.put("iconPackage", iconResource.packageName);
            values.put("iconResource", iconResource.resourceName);
        } else {
            values.put("iconType", 0);
        }
        values.put("folderPosition", mFolderPosition);
    }

    public static void dumpApplicationInfoList(String tag, String label,
            ArrayList<ApplicationInfo> list) {
        for (ApplicationInfo info : list) {
        }
    }

    @Override
    public String toString() {
        // A missing title prints as an empty string.
        return title != null ? title.toString() : "";
    }
}
