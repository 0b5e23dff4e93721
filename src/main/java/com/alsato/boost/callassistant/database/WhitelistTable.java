/*
 * Creates the call_block_whitelist table with unique, non-null phone_number and normalized_number
 * columns. Its layout is identical to the blacklist table.
 */
package com.alsato.boost.callassistant.database;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class WhitelistTable extends DatabaseHelper.EmptyCallback {
    @Override
    public final void onCreate2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `call_block_whitelist` (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_number TEXT NOT NULL UNIQUE, normalized_number TEXT NOT NULL UNIQUE, block_time TEXT NOT NULL )");
    }

    /**
     * Left empty because the database is still at version 1.
     */
    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {
    }
}
