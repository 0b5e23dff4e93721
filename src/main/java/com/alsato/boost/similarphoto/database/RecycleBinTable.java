package com.alsato.boost.similarphoto.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welvelix.common.database.DatabaseHelper;

/**
 * Creates photo_recycle_bin in similar_photo.db: one row per photo moved to the recycle bin, with
 * the path it came from, the uuid of its copy in the bin, and when it was moved.
 */
public final class RecycleBinTable implements DatabaseHelper.Callback {
    @Override
    public final void onCreate2(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS `").append("photo_recycle_bin").append("` (");
        sb.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("source_path").append(" TEXT NOT NULL, ");
        sb.append("uuid").append(" TEXT NOT NULL UNIQUE, ");
        sb.append("deleted_time").append(" INTEGER NOT NULL ");
        sb.append(")");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX IF NOT EXISTS ").append("photoRecycleBinUUIDIndex").append(" ON ").append("photo_recycle_bin").append(" (").append("uuid").append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {
    }
}
