/*
 * Creates the clip_content table with an autoincrement id, a required timestamp, the clip text and
 * a viewed flag that starts at 0.
 */
package com.alsato.boost.clipboardmanager.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class ClipDatabaseCreator extends DatabaseHelper.EmptyCallback {
    @Override
    public final void onCreate2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `clip_content` (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER NOT NULL, text TEXT, isviewed INTEGER DEFAULT 0)");
    }

    /**
     * Left empty, so a version change alters no tables.
     */
    @Override
    public final void onUpgrade2(SQLiteDatabase sqLiteDatabase, int i) {
    }
}
