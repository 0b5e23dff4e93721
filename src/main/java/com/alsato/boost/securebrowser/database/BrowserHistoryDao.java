/*
 * Reads the browser_history table through the shared SecureBrowserDatabase: whether a url exists,
 * how many rows share a host, and a cursor of rows last visited before a time. The first two close
 * their own cursor; getOlderThan hands its cursor to the caller, who must close it.
 */
package com.alsato.boost.securebrowser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;

public final class BrowserHistoryDao extends BaseDatabaseHelper {
    public BrowserHistoryDao(Context context) {
        super(context, SecureBrowserDatabase.getInstance(context));
    }

    public final boolean existsByUrl(String url) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("browser_history", new String[]{"_id"}, "url = ?", new String[]{url}, null, null, null);
            // Only _id is fetched because only the row count matters.
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final int countByHost(String host) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        try {
            // COUNT(*) returns one row even with no matches, giving 0; the alias lets the value be
            // found by column name.
            cursor = db.query("browser_history", new String[]{"COUNT(*) AS " + "host_count"}, "host = ?", new String[]{host}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("host_count"));
            } else {
                return 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final Cursor getOlderThan(String[] columns, long timeThreshold) {
        SQLiteDatabase db = database.getReadableDatabase();

        // Strict less-than keeps rows visited exactly at the threshold; results come newest first.
        return db.query("browser_history", columns, "last_visit_time_utc < ?", new String[]{String.valueOf(timeThreshold)}, null, null, "last_visit_time_utc DESC");
    }
}
