package com.alsato.boost.notificationclean.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

/**
 * The per-app notification config table: one row per package with its intercept type.
 */
public final class NotificationCleanConfigTable extends DatabaseHelper.EmptyCallback {
    @Override
    public final void onCreate2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `notification_clean_config` (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL UNIQUE, intercept_type INTEGER NOT NULL DEFAULT 1 )");
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {
    }
}
