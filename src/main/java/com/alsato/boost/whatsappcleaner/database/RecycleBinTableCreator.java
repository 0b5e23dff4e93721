/*
 * Builds the file_recycle_bin schema: a table keyed by an autoincrement _id plus an index on uuid.
 * Both statements use IF NOT EXISTS, so running onCreate2 on a database that already has them
 * leaves it unchanged.
 */
package com.alsato.boost.whatsappcleaner.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welvelix.common.database.DatabaseHelper;

public final class RecycleBinTableCreator implements DatabaseHelper.Callback {
    @Override
    public final void onCreate2(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS `").append("file_recycle_bin").append("` (");
        sb.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // UNIQUE on source_path and on uuid means a second record for the same original path, or
        // reusing a uuid, makes the insert fail.
        sb.append("source_path").append(" TEXT NOT NULL UNIQUE, ");
        sb.append("uuid").append(" TEXT NOT NULL UNIQUE, ");
        sb.append("type").append(" INTEGER NOT NULL, ");
        sb.append("deleted_time").append(" INTEGER NOT NULL ");
        sb.append(")");
        db.execSQL(sb.toString());
        // Empties the builder so the same instance can hold the index statement.
        sb.setLength(0);
        sb.append("CREATE INDEX IF NOT EXISTS ").append("photoRecycleBinUUIDIndex").append(" ON ").append("file_recycle_bin").append(" (").append("uuid").append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {
    }
}
