/*
 * Describes the quick database's schema: getTables yields one RecentTable, whose createTable runs
 * the SQL that getCreateTableString builds from its three text columns.
 */
package com.syvalin.mxhome.task;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class QuickTable extends BaseDB {

    private Set<RecentTable> members = new HashSet<RecentTable>();

    public QuickTable() {
        members.add(new RecentTable());
    }

    public interface RecentColumns {
        String RECENT_INTENT = "_recent_intent";
        String RECENT_TIME = "_recent_time";
        String RECENT_PACKAGE = "_recent_package";
    }

    public final class RecentTable extends Table implements RecentColumns {
        public static final String TABLE_NAME = "recent_table";
        /**
         * Builds CREATE TABLE recent_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,_recent_intent
         * TEXT ,_recent_time TEXT ,_recent_package TEXT); the last type's trailing space is
         * trimmed.
         */
        String[][] recent_columns = {
                {"_recent_intent", " TEXT ,"},
                {"_recent_time", " TEXT ,"},
                {"_recent_package", " TEXT "},
        };

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(getCreateTableString(TABLE_NAME, recent_columns));
        }
    }
    public Set<RecentTable> getTables() {
        return members;
    }

    /**
     * Holds column values by name in a map; each table class supplies its own createTable.
     */
    public abstract class Table {
        private HashMap<String, Object> map = new HashMap<String, Object>();

        public void put(String columnName, String val) {
            map.put(columnName, val);
        }

        public Object get(String columnName){
            return map.get(columnName);
        }

        public HashMap<String, Object> getMap(){
            return map;
        }

        public abstract void createTable(SQLiteDatabase db);
    }

}
