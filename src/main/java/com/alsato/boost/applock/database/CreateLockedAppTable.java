/*
 * Creates locked_app with an index on package_name. On an upgrade from below version 2 it adds the
 * disguise_lock column.
 */
package com.alsato.boost.applock.database;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class CreateLockedAppTable extends DatabaseHelper.EmptyCallback {

    @Override
    public final void onCreate2(SQLiteDatabase db) {
        // package_name is UNIQUE, so each package appears at most once and a duplicate insert
        // fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `locked_app` (_id INTEGER PRIMARY KEY " +
                "AUTOINCREMENT, disguise_lock INTEGER DEFAULT 0, package_name TEXT NOT NULL UNIQUE " +
                ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "lockedAppsPackageNameIndex" + " ON " +
                "locked_app (package_name);");
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 2) {
            // Existing rows get 0 from the column default.
            db.execSQL("ALTER TABLE locked_app ADD COLUMN disguise_lock INTEGER DEFAULT 0");
        }
    }

}
