/*
 * Creates break_in_report on a new database, and again on an upgrade from below version 2.
 */
package com.alsato.boost.applock.database;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class CreateBreakInReportTable extends DatabaseHelper.EmptyCallback {

    @Override
    public final void onCreate2(SQLiteDatabase db) {
        // photo_path is UNIQUE, so a second report with the same path is rejected; is_new defaults
        // to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `break_in_report` (_id INTEGER PRIMARY KEY " +
                "AUTOINCREMENT, timestamp INTEGER NOT NULL, photo_path TEXT NOT NULL UNIQUE, locking_type " +
                "INTEGER NOT NULL, wrongly_attempt_code TEXT NOT NULL, is_new INTEGER DEFAULT 0,package_name " +
                "TEXT NOT NULL);");
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 2) {
            // IF NOT EXISTS makes rerunning the create statement harmless.
            onCreate2(db);
        }
    }
}
