/*
 * Keeps recently launched apps in the recent table of the quick database, one intent URI, time and
 * package per row. addDBIntent inserts a package on its first launch and afterwards only refreshes
 * the time on its rows. readDBIntent returns the newest intents and deletes the packages beyond
 * the limit. The delete methods drop every row whose package matches, taken from the intent's
 * component or, after an uninstall, from its data URI.
 */
package com.syvalin.mxhome.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.syvalin.mxhome.task.QuickTable.RecentTable;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class DataManager {

    private QuickDB db;
    private static final String LOG_TAG = "MXHome";
    /**
     * Most intents readDBIntent returns; packages of rows past this count are deleted.
     */
    private static final int MAX_DB = 50;

    public DataManager(Context context) {
        db = new QuickDB(context);
    }

    public void open() {
        db.open();
    }

    public void close() {
        db.close();
    }

    public void addDBIntent(Intent intent) {
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        try {
            // A package already stored gets only a newer time, so it is inserted once and later
            // launches just renew its time.
            if (!getSearchUri(intent)) {
                try {
                    cv.put(RecentTable.RECENT_INTENT, intent.toUri(0));
                    cv.put(RecentTable.RECENT_TIME, Long.valueOf(UtilsSystemTime.getMilliSecond()));
                    cv.put(RecentTable.RECENT_PACKAGE, intent.getComponent().getPackageName());
                    db.insert(RecentTable.TABLE_NAME, null, cv);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "BadParcelableException error");
                }
            } else {
                cv.put(RecentTable.RECENT_TIME, Long.valueOf(UtilsSystemTime.getMilliSecond()));
                String whereClause = RecentTable.RECENT_PACKAGE + " like ?";
                String[] whereArgs = {intent.getComponent().getPackageName()};
                db.update(RecentTable.TABLE_NAME, cv, whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            // Ends the transaction however the body ends, even when an intent has no component.
            db.endTransaction();
        }
    }

    public List<Intent> readDBIntent() {
        List<Intent> intentList = new ArrayList<Intent>();
        Intent i;
        String[] ProjectionA =  new String[] {
            RecentTable.RECENT_INTENT,
            RecentTable.RECENT_TIME,
            RecentTable.RECENT_PACKAGE
        };
        // Newest first by the time column, so the limit keeps the latest launches.
        String qtOrderBy = ProjectionA[1] + " desc";
        Cursor c = db.query(RecentTable.TABLE_NAME, ProjectionA, null, null, null, null, qtOrderBy);
        if (c != null) {
            int intCount = 0;
            if (c.moveToFirst()) {
                do {
                    intCount = intCount + 1;
                    // Rows past the limit are parsed only to get their package for deleteIntent:
                    // with 53 rows, up to 50 intents come back and the packages of rows 51 to 53
                    // are deleted.
                    if (intCount > MAX_DB) {
                        i = new Intent();
                        try {
                            i = Intent.parseUri(c.getString(0), 0);
                            deleteIntent(i);
                        } catch (URISyntaxException e) {
                            Log.e(LOG_TAG, "Intent Uri parser error!");
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "Intent Uri parser error! exception");
                        }
                    } else {
                        i = new Intent();
                        try {
                            i = Intent.parseUri(c.getString(0), 0);
                            intentList.add(i);
                        } catch (URISyntaxException e) {
                            // A row whose URI fails to parse is left out of the list and stays in
                            // the table.
                            Log.e(LOG_TAG, "Intent Uri parser error!");
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "Intent Uri parser error! exception");
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        return intentList;
    }

    /**
     * True when at least one row has the component's package; a null cursor counts as none.
     */
    public boolean getSearchUri(Intent intent) {
        String whereClause = RecentTable.RECENT_PACKAGE + " like ?";
        String[] whereArgs = {intent.getComponent().getPackageName()};
        Cursor cursor =  db.query(RecentTable.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count < 1) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
    /**
     * The same check, used by deleteIntent.
     */
    public boolean getDeleteSearchIntent(Intent intent) {
        String whereClause = RecentTable.RECENT_PACKAGE + " like ?";
        String[] whereArgs = {intent.getComponent().getPackageName()};
        Cursor cursor = db.query(RecentTable.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count < 1) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
    /**
     * Removes every row whose package matches the intent's component, once the check finds one.
     */
    public void deleteIntent(Intent intent) {
        if (getDeleteSearchIntent(intent)) {
            String whereClause = RecentTable.RECENT_PACKAGE + " like ?";
            String[] whereArgs = {intent.getComponent().getPackageName()};
            db.delete(RecentTable.TABLE_NAME, whereClause, whereArgs);
        }
    }
    /**
     * For a package-removal broadcast the data URI is package:<name>, so the scheme-specific part
     * is the bare name, e.g. com.example.app.
     */
    public boolean getUninstallDeleteSearchIntent(Intent intent) {
        String whereClause = RecentTable.RECENT_PACKAGE + " like ?";
        String[] whereArgs = {intent.getData().getSchemeSpecificPart()};
        Cursor cursor = db.query(RecentTable.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count < 1) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
    public void unInstallDeleteIntent(Intent intent) {
        if (getUninstallDeleteSearchIntent(intent)) {
            String whereClause = RecentTable.RECENT_PACKAGE + " like ?";
            String[] whereArgs = {intent.getData().getSchemeSpecificPart()};
            db.delete(RecentTable.TABLE_NAME, whereClause, whereArgs);
        }
    }
}
