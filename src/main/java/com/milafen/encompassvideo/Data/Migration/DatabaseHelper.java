package com.milafen.encompassvideo.Data.Migration;

import android.database.Cursor;
import android.database.SQLException;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.milafen.encompassvideo.Utility.Log;

import java.util.ArrayList;

public class DatabaseHelper {
    private static final String LOGGER_TAG = "[DatabaseHelper]";

    /**
     * Add a column to the database if it is not present
     *
     * @param database   the database connection
     * @param tableName  the name of the table to add the column to
     * @param columnName the name of the new column
     * @param whenType   examples: INTEGER NOT NULL,   TEXT DEFAULT NULL,   INTEGER DEFAULT 0,   DOUBLE DEFAULT 0.0
     */
    public static void addColumn(androidx.sqlite.db.SupportSQLiteDatabase database, String tableName, String columnName, String whenType) {
        // Checking first makes this safe to repeat: a column that already exists is skipped
        // instead of failing with a duplicate-column error.
        if (!hasColumn(database, columnName, tableName)) {
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s", tableName, columnName, whenType);

            try {
                database.execSQL(sql);
            } catch (SQLException exc) {
                // The error is logged and not rethrown, so the calling migration goes on.
                Log.e(LOGGER_TAG, "Error occurred", exc);
            }
        }
    }

    public static boolean hasColumn(androidx.sqlite.db.SupportSQLiteDatabase database, String columnName, String tableName) {
        // see if table contains a column by this name
        for (String col : getTableColumns(database, tableName)) {
            // The match ignores case, as SQLite does for column names.
            if (col.equalsIgnoreCase(columnName)) return true;
        }
        return false;
    }

    /**
     * Get the list of column names for a table
     *
     * @param tableName the name of the table
     * @return the list of column names
     */
    public static ArrayList<String> getTableColumns(androidx.sqlite.db.SupportSQLiteDatabase database, String tableName) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = database.query("Pragma table_info(" + tableName + ")", null);
        try {
            int index = c.getColumnIndex("name");
            // If the result has no "name" column, the list stays empty.
            if (index > -1) {
                while (c.moveToNext()) {
                    list.add(c.getString(index));
                }
            }
        } finally {
            c.close();
        }
        return list;
    }
}
