/*
 * Creates the browser_history table when the database callback runs onCreate2, holding one row per
 * url with its host, optional title and last visit time, plus a unique index on url. onUpgrade2 is
 * empty, so version upgrades leave this table as it is.
 */
package com.alsato.boost.securebrowser.database;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class BrowserHistoryTable extends DatabaseHelper.EmptyCallback {
    @Override
    public final void onCreate2(SQLiteDatabase db) {
        StringBuilder sqlBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append("browser_history");
        sqlBuilder.append(" (");
        sqlBuilder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // UNIQUE means a plain insert of an already stored url fails.
        sqlBuilder.append("url").append(" TEXT NOT NULL UNIQUE, ");
        sqlBuilder.append("host").append(" TEXT NOT NULL, ");
        sqlBuilder.append("title").append(" TEXT, ");
        sqlBuilder.append("last_visit_time_utc").append(" INTEGER NOT NULL");
        sqlBuilder.append(");");
        db.execSQL(sqlBuilder.toString());

        // Clears the table statement so the index statement starts from an empty builder instead
        // of being appended to it.
        sqlBuilder.setLength(0);
        sqlBuilder.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
        // Yields the index name browserHistoryUrlIdIndex.
        sqlBuilder.append("browserHistory").append("UrlIdIndex ON ");
        sqlBuilder.append("browser_history");
        sqlBuilder.append(" (");
        sqlBuilder.append("url").append(");");
        db.execSQL(sqlBuilder.toString());
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {

    }
}
