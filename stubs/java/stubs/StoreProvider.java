/*
 * Stand-in for another program's content provider (the phone's call log, the message store):
 * one table that stores what is inserted and answers queries over it. The tests register it
 * under the other program's authority, as Robolectric's host would hold that program.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Every Uri reaches this one table and an id appended to it is ignored, unlike the real stores,
 * which limit a row's Uri to that row.
 */
public class StoreProvider extends ContentProvider {
    private static final String TABLE = "store";
    private SQLiteDatabase mDb;
    private final Set<String> mColumns = new HashSet<String>();

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY)");
        mColumns.add("_id");
        return true;
    }

    /** Columns come with the values that use them, numeric where a number is given. */
    private void addColumns(ContentValues values) {
        for (String key : values.keySet()) {
            if (mColumns.add(key)) {
                mDb.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN \"" + key + "\" NUMERIC");
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        addColumns(values);
        long id = mDb.insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        try {
            return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (RuntimeException e) {
            // A column nothing was stored under matches no row.
            return mDb.query(TABLE, projection, "0", null, null, null, null);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        addColumns(values);
        int count = mDb.update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
