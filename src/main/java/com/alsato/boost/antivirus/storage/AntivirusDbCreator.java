/*
 * Creates the ignored-app table, with a unique package_name and a timestamp per row. IF NOT EXISTS
 * keeps a repeated create from failing, and upgrade does nothing at schema version 1.
 */
package com.alsato.boost.antivirus.storage;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class AntivirusDbCreator extends DatabaseHelper.EmptyCallback {

    @Override
    public final void onCreate2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `antivirus_ignore_app` (_id INTEGER PRIMARY KEY " +
                "AUTOINCREMENT, timestamp INTEGER NOT NULL, package_name TEXT NOT NULL UNIQUE" +
                ");");
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {

    }
}
