/*
 * Creates the block history table under the name call_block_hisotry, which every query against it
 * must spell the same way. phone_number has no UNIQUE constraint, so one number can be logged many
 * times, and the index on it speeds lookups by number.
 */
package com.alsato.boost.callassistant.database;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class BlockHistoryTable extends DatabaseHelper.EmptyCallback {
    @Override
    public final void onCreate2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `call_block_hisotry` (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_number TEXT NOT NULL, block_time TEXT NOT NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS callBlockHistoryPhoneNumberIndex ON call_block_hisotry (phone_number);");
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {
    }
}
