/*
 * Serves the launcher's SQLite database through the ContentProvider calls. Each call first turns
 * its uri into a table name plus a WHERE clause and arguments through SqlArguments, and then runs
 * the matching SQLiteDatabase operation. Inserts, and any update or delete that changes rows,
 * notify observers of the uri unless it carries notify with a value other than "true". On first
 * open, DatabaseHelper creates three tables and fills favorites from the default workspace XML, so
 * the seeding happens at the first query or write and not in onCreate.
 */
package com.syvalin.mxhome;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.syvalin.mxhome.desktop.ActionController;

import org.xmlpull.v1.XmlPullParser;

/**
 * The launcher's database (authority com.syvalin.mxhome.launcher.settings): the desktop and dock
 * items (favorites), the app groups (applications) and the dock background (dockbar_resource).
 * Created on first run with the items of res/xml/default_workspace.xml.
 */
public class LauncherProvider extends ContentProvider {
    static final String AUTHORITY = "com.syvalin.mxhome.launcher.settings";
    static final String TABLE_FAVORITES = "favorites";
    /**
     * Query parameter read by sendNotify: observers are told of a change only when it is absent or
     * exactly "true".
     */
    static final String PARAMETER_NOTIFY = "notify";
    private static final String DATABASE_NAME = "launcher.db";
    /**
     * onUpgrade does nothing, so raising this version leaves an existing database's tables and
     * rows as they are.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Opens the database lazily: constructing it touches no file, and the first
     * getReadableDatabase or getWritableDatabase call runs DatabaseHelper.onCreate when the file
     * is new.
     */
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        SqlArguments args = new SqlArguments(uri, null, null);
        return TextUtils.isEmpty(args.where) ? "vnd.android.cursor.dir/" + args.table
                : "vnd.android.cursor.item/" + args.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        Cursor c = mOpenHelper.getReadableDatabase().query(args.table, projection, args.where,
                args.args, null, null, sortOrder);
        // Ties the cursor to the requested uri, so a notifyChange from sendNotify on that uri can
        // tell the cursor's observers to requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SqlArguments args = new SqlArguments(uri, null, null);
        long rowId = mOpenHelper.getWritableDatabase().insert(args.table, null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no
        // notification is sent.
        if (rowId <= 0) {
            return null;
        }
        // The new row's id is appended, e.g. …/favorites with id 12 becomes …/favorites/12, and
        // that row uri is both notified and returned.
        uri = ContentUris.withAppendedId(uri, rowId);
        sendNotify(uri);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count = mOpenHelper.getWritableDatabase().delete(args.table, args.where, args.args);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count = mOpenHelper.getWritableDatabase().update(args.table, values, args.where,
                args.args);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    private void sendNotify(Uri uri) {
        String notify = uri.getQueryParameter(PARAMETER_NOTIFY);
        // For example ?notify=false, or any value such as "1", suppresses the notification.
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // appWidgetId is the one column with a default, -1, so rows inserted without it still
            // satisfy NOT NULL.
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                    + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                    + " spanX INTEGER, spanY INTEGER, itemType INTEGER,"
                    + " appWidgetId INTEGER NOT NULL DEFAULT -1, isShortcut INTEGER,"
                    + " iconType INTEGER, iconPackage TEXT, iconResource TEXT, icon BLOB,"
                    + " uri TEXT, displayMode INTEGER, animation INTEGER, sis BLOB,"
                    + " iconViewType INTEGER, folderPosition INTEGER)");
            db.execSQL("CREATE TABLE applications (_id INTEGER PRIMARY KEY, component TEXT,"
                    + " groupid INTEGER, packageName TEXT)");
            db.execSQL("CREATE TABLE dockbar_resource (_id INTEGER PRIMARY KEY, resource BLOB)");
            // Runs inside the transaction SQLiteOpenHelper opens for onCreate; because
            // loadFavorites catches its own exceptions, the tables are still created when the XML
            // fails to load.
            loadFavorites(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Adds the default desktop apps, folders and dock actions; apps not installed are left
         * out. A folder's favorites are its apps.
         */
        private void loadFavorites(SQLiteDatabase db) {
            PackageManager pm = mContext.getPackageManager();
            ContentValues values = new ContentValues();
            // Row id of the most recent folder; items nested in a folder take it as their
            // container. It stays -1 before any folder, and becomes -1 again if a folder insert
            // fails.
            long folderId = -1;
            try {
                XmlResourceParser parser = mContext.getResources().getXml(R.xml.default_workspace);
                AttributeSet attrs = Xml.asAttributeSet(parser);
                for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT;) {
                    // Depth 1 is the root element, depth 2 a top-level item and depth 3 an item
                    // nested in a folder; end tags and text are skipped.
                    if (type != XmlPullParser.START_TAG || parser.getDepth() < 2) {
                        continue;
                    }
                    TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.Favorite);
                    boolean inFolder = parser.getDepth() == 3;
                    // One ContentValues is reused for every element, so it is cleared first to
                    // keep the previous element's title or type out of this row.
                    values.clear();
                    values.put(LauncherSettings.Favorites.CONTAINER, inFolder ? folderId
                            : a.getInt(R.styleable.Favorite_container,
                                    LauncherSettings.Favorites.CONTAINER_DESKTOP));
                    values.put(LauncherSettings.Favorites.SCREEN,
                            a.getInt(R.styleable.Favorite_screen, 0));
                    values.put(LauncherSettings.Favorites.CELLX, a.getInt(R.styleable.Favorite_x, 0));
                    values.put(LauncherSettings.Favorites.CELLY, a.getInt(R.styleable.Favorite_y, 0));
                    // Every seeded item occupies a single cell.
                    values.put(LauncherSettings.Favorites.SPANX, 1);
                    values.put(LauncherSettings.Favorites.SPANY, 1);
                    Intent intent = null;
                    if ("folder".equals(parser.getName())) {
                        values.put(LauncherSettings.Favorites.TITLE,
                                a.getString(R.styleable.Favorite_title));
                        values.put(LauncherSettings.Favorites.ITEM_TYPE,
                                LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER);
                        // A folder is written here directly and has no intent, so the insert below
                        // skips it; its id becomes the container for the depth-3 items after it.
                        folderId = db.insert(TABLE_FAVORITES, null, values);
                    } else if ("favorite".equals(parser.getName())) {
                        ComponentName cn = new ComponentName(
                                a.getString(R.styleable.Favorite_packageName),
                                a.getString(R.styleable.Favorite_className));
                        // getActivityInfo throws before the title is stored when the app is
                        // absent; intent stays null and the item is not inserted.
                        try {
                            values.put(LauncherSettings.Favorites.TITLE,
                                    pm.getActivityInfo(cn, 0).loadLabel(pm).toString());
                            intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setComponent(cn);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            values.put(LauncherSettings.Favorites.ITEM_TYPE,
                                    LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
                        } catch (PackageManager.NameNotFoundException e) {
                            intent = null;
                        }
                    } else if ("action".equals(parser.getName())) {
                        // Actions are not checked against installed packages; the item's uri
                        // attribute becomes the intent's data.
                        intent = new Intent(ActionController.ACTION_CUSTOMACTION,
                                Uri.parse(a.getString(R.styleable.Favorite_uri)));
                        values.put(LauncherSettings.Favorites.ITEM_TYPE,
                                LauncherSettings.Favorites.ITEM_TYPE_ACTION);
                    }
                    // The attribute values have already been copied into values, so the TypedArray
                    // can be returned before the insert.
                    a.recycle();
                    // A tag other than folder, favorite or action also leaves intent null and
                    // writes nothing.
                    if (intent != null) {
                        // The intent is stored in its string uri form.
                        values.put(LauncherSettings.Favorites.INTENT, intent.toUri(0));
                        db.insert(TABLE_FAVORITES, null, values);
                    }
                }
            } catch (Exception e) {
                // An exception stops loading at that element; the rows inserted before it stay.
                e.printStackTrace();
            }
        }
    }

    /** The table named by the uri's first segment, and the row its second segment names. */
    static class SqlArguments {
        final String table;
        final String where;
        final String[] args;

        SqlArguments(Uri url, String where, String[] args) {
            // The first path segment is passed to SQLite as the table name without any check.
            table = url.getPathSegments().get(0);
            // With one segment the caller's selection is used as given; with two or more, the
            // second segment is the row id, e.g. favorites/7 gives "_id=?" with ["7"], and any
            // further segments are ignored.
            if (url.getPathSegments().size() == 1) {
                this.where = where;
                this.args = args;
            } else if (TextUtils.isEmpty(where)) {
                this.where = "_id=?";
                this.args = new String[] { url.getPathSegments().get(1) };
            } else {
                // A row uri combined with its own selection is rejected instead of being merged
                // with the id clause.
                throw new UnsupportedOperationException("WHERE clause not supported: " + url);
            }
        }
    }
}
