/*
 * Creates the game_boost_app table when the database is set up; upgrades change nothing.
 */
package com.alsato.boost.phoneboost.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class GameBoostSchema extends DatabaseHelper.EmptyCallback {
    @Override
    public final void onCreate2(SQLiteDatabase database) {
        // The UNIQUE package_name lets each package appear at most once.
        database.execSQL("CREATE TABLE IF NOT EXISTS `game_boost_app` (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER NOT NULL, package_name TEXT NOT NULL UNIQUE);");
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase database, int i) {
    }
}
