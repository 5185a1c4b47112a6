/*
 * Keeps in memory the desktop items and an adapter of installed applications, and mirrors changes
 * into the provider's favorites, applications and dock-resource tables. loadUserItems rebuilds the
 * desktop list from favorites and fills the folders; loadApplications builds the adapter with
 * default icons in group order, and startApplicationLoader then works out each real icon on a
 * background thread and hands it to the UI thread. addPackage and removePackage keep the adapter,
 * the desktop and the database in step with installs and removals. setIconpackManager must run
 * before any icon lookup, and the adapter must exist before the package methods.
 */
package com.syvalin.mxhome;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.syvalin.mxhome.iconpack.IconpackManager;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The launcher's items: the desktop and dock items of the favorites table, and the installed
 * applications, listed first with the default icon and then given their own icons by a loader
 * thread.
 */
public class LauncherModel {
    /**
     * Items with a negative container only; apps in folders live in their folder's contents.
     */
    private final ArrayList<ItemInfo> mDesktopItems = new ArrayList<ItemInfo>();
    /**
     * Null until loadApplications runs; addPackage, removePackage and startApplicationLoader read
     * it.
     */
    private ApplicationsAdapter mApplicationsAdapter;
    /**
     * Set true at the end of loadApplications and never cleared here.
     */
    private boolean mApplicationsLoaded;
    private boolean mDefaultIconLoaded;
    /**
     * The last loader thread started; it is alive only while icons are still being worked out.
     */
    private Thread mApplicationsLoader;
    private IconpackManager mIconpackManager;
    private Context mContext;

    public ArrayList<ItemInfo> getDesktopItems() {
        return mDesktopItems;
    }

    public void addDesktopItem(ItemInfo info) {
        mDesktopItems.add(info);
    }

    public void removeDesktopItem(ItemInfo info) {
        mDesktopItems.remove(info);
    }

    ApplicationsAdapter getApplicationsAdapter() {
        return mApplicationsAdapter;
    }

    boolean isApplicationsLoaded() {
        return mApplicationsLoaded;
    }

    boolean isDefaultIconLoaded() {
        return mDefaultIconLoaded;
    }

    void setDefaultIconLoaded(boolean loaded) {
        mDefaultIconLoaded = loaded;
    }

    boolean isRunningApplicationsLoader() {
        return mApplicationsLoader != null && mApplicationsLoader.isAlive();
    }

    /** The icon pack that draws the apps' icons. */
    void setIconpackManager(Context context, IconpackManager iconpackManager) {
        mContext = context;
        mIconpackManager = iconpackManager;
    }

    /** An app's icon as the icon pack draws it: the pack's own, or the app's in its frame. */
    public Drawable getApplicationInfoIcon(PackageManager pm, ApplicationInfo info) {
        // An intent that resolves to no activity gets the platform's default icon, without the
        // icon pack.
        ResolveInfo ri = pm.resolveActivity(info.intent, 0);
        if (ri == null) {
            return pm.getDefaultActivityIcon();
        }
        Drawable icon = mIconpackManager.getIcon(pm, ri.activityInfo, info, true);
        // The pack may supply its own icon; the thumbnail step then frames it using the context
        // given to setIconpackManager.
        return mIconpackManager.createIconThumbnail(icon, mContext, info);
    }

    /** Reads the desktop, dock and folder items of the favorites table. */
    void loadUserItems(Context context) {
        // Cleared first, so a reload does not list items twice.
        mDesktopItems.clear();
        // Folders are collected by id and filled after the read, since a folder's row may come
        // after its apps' rows.
        HashMap<Long, UserFolderInfo> folders = new HashMap<Long, UserFolderInfo>();
        ArrayList<ApplicationInfo> folderItems = new ArrayList<ApplicationInfo>();
        Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, null, null, null);
        try {
            while (c.moveToNext()) {
                int itemType = c.getInt(c.getColumnIndexOrThrow(
                        LauncherSettings.BaseLauncherColumns.ITEM_TYPE));
                ItemInfo item;
                // A folder starts with an empty adapter; its apps are added after the cursor is
                // read.
                if (itemType == LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER) {
                    UserFolderInfo folder = new UserFolderInfo();
                    folder.title = c.getString(c.getColumnIndexOrThrow(
                            LauncherSettings.BaseLauncherColumns.TITLE));
                    folder.contents = new ApplicationsAdapter(context,
                            new ArrayList<ApplicationInfo>());
                    item = folder;
                } else {
                    ApplicationInfo info = new ApplicationInfo();
                    info.title = c.getString(c.getColumnIndexOrThrow(
                            LauncherSettings.BaseLauncherColumns.TITLE));
                    try {
                        info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow(
                                LauncherSettings.BaseLauncherColumns.INTENT)), 0);
                    } catch (URISyntaxException e) {
                        // A row whose intent does not parse is skipped: neither listed nor
                        // deleted.
                        continue;
                    }
                    info.mTileIcon = c.getInt(c.getColumnIndexOrThrow(
                            LauncherSettings.BaseLauncherColumns.ICON_VIEW_TYPE))
                            == LauncherSettings.BaseLauncherColumns.ICON_VIEW_TYPE_TILE;
                    if (info.intent.getComponent() != null) {
                        info.packageName = info.intent.getComponent().getPackageName();
                    }
                    byte[] icon = c.getBlob(c.getColumnIndexOrThrow(
                            LauncherSettings.BaseLauncherColumns.ICON));
                    // A stored icon blob marks a custom icon; without one the icon stays null
                    // here.
                    if (icon != null) {
                        info.icon = new FastBitmapDrawable(
                                BitmapFactory.decodeByteArray(icon, 0, icon.length));
                        info.customIcon = true;
                    }
                    item = info;
                }
                item.id = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID));
                item.itemType = itemType;
                item.container = c.getLong(c.getColumnIndexOrThrow(
                        LauncherSettings.Favorites.CONTAINER));
                item.screen = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN));
                item.cellX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX));
                item.cellY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY));
                item.spanX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX));
                item.spanY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY));
                if (item instanceof UserFolderInfo) {
                    folders.put(item.id, (UserFolderInfo) item);
                }
                // A container of zero or more means a folder item; everything else goes straight
                // to the desktop list.
                if (item.container >= 0) {
                    folderItems.add((ApplicationInfo) item);
                } else {
                    mDesktopItems.add(item);
                }
            }
        } finally {
            // Closed in finally, so a column that is missing (getColumnIndexOrThrow) still
            // releases the cursor.
            c.close();
        }
        for (ApplicationInfo info : folderItems) {
            // Apps whose folder id matches no folder row are dropped from the model.
            UserFolderInfo folder = folders.get(info.container);
            if (folder != null) {
                // The folder's image is made from its apps' icons.
                if (info.icon == null) {
                    info.icon = getApplicationInfoIcon(context.getPackageManager(), info);
                }
                folder.add(info);
            }
        }
    }

    /**
     * Lists the launchable activities with the default icon, labels taken from the backup where
     * it has them, sorted by title within each group. The first change notified then starts the
     * icon loader.
     */
    void loadApplications(Context context) {
        PackageManager pm = context.getPackageManager();
        // Saved labels by component, used before the package manager's label.
        HashMap<ComponentName, ApplicationBackupInfo> backup =
                LauncherModelBackup.restoreAllApplicationBackupInfo(context);
        ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        // A null package queries every launchable activity.
        for (ResolveInfo ri : queryLauncherActivities(pm, null)) {
            apps.add(makeApplicationInfo(context, pm, ri, backup));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<ApplicationInfo>() {
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                // Titles compare with the locale's collator; ArrayAdapter.sort is stable, so the
                // later group sort keeps this title order inside each group.
                return collator.compare(a.title.toString(), b.title.toString());
            }
        });
        mApplicationsAdapter = new ApplicationsAdapter(context, apps,
                new AllProgramsInfo(context));
        sortAllprograms(mApplicationsAdapter, AllProgramsInfo.SORT_DEFAILT);
        mApplicationsAdapter.setAllProgramsInfo();
        // The backup is rewritten from the fresh list at once.
        LauncherModelBackup.storeAllApplicationBackupInfo(context, mApplicationsAdapter);
        // The adapter now holds default icons only.
        mDefaultIconLoaded = false;
        mApplicationsLoaded = true;
    }

    /**
     * With pkg null the query is not limited to one package.
     */
    private static List<ResolveInfo> queryLauncherActivities(PackageManager pm, String pkg) {
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setPackage(pkg);
        return pm.queryIntentActivities(main, 0);
    }

    private static ApplicationInfo makeApplicationInfo(Context context, PackageManager pm,
            ResolveInfo ri, HashMap<ComponentName, ApplicationBackupInfo> backup) {
        ComponentName cn = new ComponentName(ri.activityInfo.applicationInfo.packageName,
                ri.activityInfo.name);
        ApplicationInfo info = new ApplicationInfo();
        info.container = -1;
        // Launched into a new task, or brought to the front of an existing one, as a home screen
        // launch does.
        info.setActivity(cn, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // addPackage passes no backup, so new apps take the package manager's label.
        ApplicationBackupInfo saved = backup != null ? backup.get(cn) : null;
        info.title = saved != null ? saved.getTitle() : ri.loadLabel(pm);
        // A null label falls back to the activity's class name.
        if (info.title == null) {
            info.title = ri.activityInfo.name;
        }
        info.packageName = cn.getPackageName();
        info.mIndexing = ApplicationsAdapter.getUniqueCount();
        // The default icon and state mark the app for the loader thread.
        info.icon = pm.getDefaultActivityIcon();
        info.iconloadstate = ApplicationInfo.ICONSTATE_DEFAULTLOAD;
        long installed = 0;
        // A package that cannot be found gives time 0, the start of the epoch.
        try {
            installed = pm.getPackageInfo(cn.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Fourteen digits, year first, in local time, so comparing the strings orders by install
        // time.
        info.date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(installed));
        // A group stored for the component wins; otherwise system apps go to the system group and
        // the rest to the application group.
        info.usergroup = getApplicationGroup(context, cn.toString(),
                (ri.activityInfo.applicationInfo.flags
                        & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0
                        ? AllProgramsInfo.GROUP_SYSTEM : AllProgramsInfo.GROUP_APPLICATION);
        return info;
    }

    /** Gives each listed application its own icon, one by one, off the UI thread. */
    void startApplicationLoader(final Launcher launcher) {
        // The adapter is captured now, so a later loadApplications replacing it does not change
        // what this run fills.
        final ApplicationsAdapter adapter = mApplicationsAdapter;
        final PackageManager pm = launcher.getPackageManager();
        mApplicationsLoader = new Thread("ApplicationsLoader") {
            public void run() {
                for (int i = 0; i < adapter.getCount(); i++) {
                    final ApplicationInfo info = adapter.getItem(i);
                    // Apps already given their icon, such as those added by addPackage, are
                    // skipped.
                    if (info.iconloadstate != ApplicationInfo.ICONSTATE_DEFAULTLOAD) {
                        continue;
                    }
                    // The icon is worked out on this thread; only the assignment and the notify
                    // run on the UI thread.
                    final Drawable icon = getApplicationInfoIcon(pm, info);
                    // The index is the one read on this thread, handed to the adapter with the
                    // info.
                    final int idx = i;
                    launcher.runOnUiThread(new Runnable() {
                        public void run() {
                            info.icon = icon;
                            info.filtered = false;
                            info.iconloadstate = ApplicationInfo.ICONSTATE_LOADED;
                            adapter.setCurApplicationInfo(info, idx);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        mApplicationsLoader.start();
    }

    /** Adds a newly installed package's activities to the app list, marked new. */
    void addPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo ri : queryLauncherActivities(pm, packageName)) {
            ApplicationInfo info = makeApplicationInfo(context, pm, ri, null);
            // A new package's icons are worked out at once rather than by the loader.
            info.icon = getApplicationInfoIcon(pm, info);
            info.iconloadstate = ApplicationInfo.ICONSTATE_LOADED;
            info.newicon = true;
            mApplicationsAdapter.add(info);
        }
        // Sorted again in the mode currently in use, so new apps land in their group.
        sortAllprograms(mApplicationsAdapter, mApplicationsAdapter.getAllprogramsInfo().mMode);
        mApplicationsAdapter.setAllProgramsInfo();
        mApplicationsAdapter.notifyDataSetChanged();
    }

    /**
     * Takes a removed package out of the app list, and its shortcuts out of the desktop and the
     * database; returns the desktop items removed.
     */
    ArrayList<ItemInfo> removePackage(Context context, String packageName) {
        // Walks backwards, so removing an app does not shift the positions still to visit.
        for (int i = mApplicationsAdapter.getCount() - 1; i >= 0; i--) {
            ApplicationInfo info = mApplicationsAdapter.getItem(i);
            // String.valueOf turns a null packageName into text rather than throwing.
            if (packageName.equals(String.valueOf(info.packageName))) {
                mApplicationsAdapter.remove(info);
            }
        }
        mApplicationsAdapter.setAllProgramsInfo();
        ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
        // The iterator's remove keeps the loop valid while the list shrinks.
        for (Iterator<ItemInfo> it = mDesktopItems.iterator(); it.hasNext();) {
            ItemInfo item = it.next();
            // Matching desktop shortcuts are removed with their rows and returned; folders stay,
            // losing only matching apps, which are not in the returned list.
            if (isOfPackage(item, packageName)) {
                it.remove();
                deleteItemFromDatabase(context, item);
                removed.add(item);
            } else if (item instanceof UserFolderInfo) {
                ApplicationsAdapter contents = ((UserFolderInfo) item).contents;
                // Backwards again; each row is deleted before its app leaves the adapter.
                for (int i = contents.getCount() - 1; i >= 0; i--) {
                    if (isOfPackage(contents.getItem(i), packageName)) {
                        deleteItemFromDatabase(context, contents.getItem(i));
                        contents.remove(contents.getItem(i));
                    }
                }
            }
        }
        return removed;
    }

    /**
     * Matches by the intent's component package, not by the packageName field.
     */
    private static boolean isOfPackage(ItemInfo item, String packageName) {
        return item instanceof ApplicationInfo && ((ApplicationInfo) item).intent != null
                && ((ApplicationInfo) item).intent.getComponent() != null
                && packageName.equals(((ApplicationInfo) item).intent.getComponent()
                        .getPackageName());
    }

    public static void sortAllprograms(ApplicationsAdapter adapter, final int mode) {
        adapter.sort(new Comparator<ApplicationInfo>() {
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                return AllProgramsInfo.compareGroup(a, b, mode);
            }
        });
    }

    /**
     * The fields are set first so onAddToDatabase writes the new place. The id is the returned
     * URI's second path segment: segments [table, 42] give id 42.
     */
    static void addItemToDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        android.net.Uri result = context.getContentResolver().insert(
                LauncherSettings.Favorites.CONTENT_URI, values);
        // A failed insert leaves the id at -1.
        if (result != null) {
            item.id = Long.parseLong(result.getPathSegments().get(1));
        }
    }

    /**
     * Updates only the four place columns; the item's fields change even when no row matches its
     * id.
     */
    public static void moveItemInDatabase(Context context, ItemInfo item, long container,
            int screen, int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screen);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        context.getContentResolver().update(
                LauncherSettings.Favorites.getContentUri(item.id, false), values, null, null);
    }

    /** Moves a stored item, or stores a new one (id -1). */
    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container,
            int screen, int cellX, int cellY) {
        // -1 means the item has never been stored, so it is inserted.
        if (item.id == -1) {
            addItemToDatabase(context, item, container, screen, cellX, cellY);
        } else {
            moveItemInDatabase(context, item, container, screen, cellX, cellY);
        }
    }

    /** Deletes an item's row; a folder's apps go with it. */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(
                LauncherSettings.Favorites.getContentUri(item.id, false), null, null);
        // A folder's apps are rows whose container is the folder's id, and they are deleted with
        // it.
        if (item instanceof UserFolderInfo) {
            context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI,
                    LauncherSettings.Favorites.CONTAINER + "=?",
                    new String[] { String.valueOf(item.id) });
        }
    }

    /** The stored group of an application, or the given default when it has none. */
    private static int getApplicationGroup(Context context, String component, int defaultGroup) {
        // Looks the component up in the applications table and reads only its group column.
        Cursor c = context.getContentResolver().query(
                LauncherSettings.Applications.CONTENT_URI,
                new String[] { LauncherSettings.Applications.GROUP },
                LauncherSettings.Applications.COMPONENT + "=?", new String[] { component }, null);
        try {
            // No row gives the default; the cursor is closed either way.
            return c.moveToFirst() ? c.getInt(0) : defaultGroup;
        } finally {
            c.close();
        }
    }

    public static boolean containApplicationInfoInDatabase(Context context, String component) {
        // -1 is the not-found marker, so a stored group of -1 also reads as absent.
        return getApplicationGroup(context, component, -1) != -1;
    }

    public static void addApplicationInfoToDatabase(Context context, ApplicationInfo info,
            String component, int group) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Applications.COMPONENT, component);
        values.put(LauncherSettings.Applications.GROUP, group);
        values.put(LauncherSettings.Applications.PACKAGENAME, String.valueOf(info.packageName));
        context.getContentResolver().insert(LauncherSettings.Applications.CONTENT_URI, values);
    }

    public static void updateApplicationInfoToDatabase(Context context, ApplicationInfo info,
            int group) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Applications.GROUP, group);
        // Matches the component by ComponentName.toString, the same form makeApplicationInfo looks
        // up.
        context.getContentResolver().update(LauncherSettings.Applications.CONTENT_URI, values,
                LauncherSettings.Applications.COMPONENT + "=?",
                new String[] { info.intent.getComponent().toString() });
    }

    /** Fills in the stored dock background, if there is one. */
    public static void dockbarResourceLoadDatabase(Context context, DockBarResourceInfo info) {
        Cursor c = context.getContentResolver().query(
                LauncherSettings.DockBarResource.CONTENT_URI, null, null, null, null);
        try {
            // Only the first row is read; with no rows the info is left as it was.
            if (c.moveToFirst()) {
                byte[] data = c.getBlob(c.getColumnIndexOrThrow(
                        LauncherSettings.DockBarResource.RESOURCE));
                info.set_Id(c.getInt(c.getColumnIndexOrThrow(LauncherSettings.DockBarResource._ID)));
                info.set_Resource(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        } finally {
            c.close();
        }
    }

    /** Stores the dock background image as the row of the given id. */
    public static void dockbarResourceInDatabase(Context context, Bitmap bitmap, int id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stored as PNG bytes, lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.DockBarResource.RESOURCE, out.toByteArray());
        ContentResolver cr = context.getContentResolver();
        // An update that changes no row means there is no row of that id yet, so a new one is
        // inserted and the provider picks its id.
        if (cr.update(LauncherSettings.DockBarResource.getContentUri(id, false), values, null,
                null) == 0) {
            cr.insert(LauncherSettings.DockBarResource.CONTENT_URI, values);
        }
    }
}
