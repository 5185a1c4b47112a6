package com.syvalin.mxhome.task;

import android.provider.BaseColumns;

/**
 * Base for table definitions in quick.db; every table gets an autoincrement _id.
 */
public abstract class BaseDB implements BaseColumns {

    public static final String DB_NAME = "quick.db";
    public static final String CREATE_TABLE = "CREATE TABLE ";
    public static final String TEXT = " TEXT ,";

    public static final int DB_VERSION = 1;

    /**
     * @param tableName
     * @param columns
     *            name, type
     * @return create table sql string
     */
    public String getCreateTableString(String tableName, String[][] columns) {
        StringBuffer b = new StringBuffer();
        b.append(CREATE_TABLE).append(tableName).append(" (");
        b.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        for (int i =0 ; i< columns.length ; i++) {
            b.append(columns[i][0]).append(columns[i][1]);
        }
        // A last type that ends in a comma, as TEXT does, leaves none before the parenthesis.
        while (b.charAt(b.length() - 1) == ',' || b.charAt(b.length() - 1) == ' ') {
            b.setLength(b.length() - 1);
        }
        b.append(");");
        return b.toString();
    }

}
