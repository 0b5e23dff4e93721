package com.alsato.boost.notificationclean.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

/**
 * The intercepted notifications table, read through NotificationInfoCursor.
 */
public final class NotificationManageTable extends DatabaseHelper.EmptyCallback {
    @Override
    public final void onCreate2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `notification_manage` (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT NOT NULL, notification_id INTEGER NOT NULL, title TEXT, des TEXT, time INTEGER NOT NULL DEFAULT 0, have_bmp INTEGER NOT NULL DEFAULT 0, bmp_w INTEGER NOT NULL DEFAULT 0, bmp_h INTEGER NOT NULL DEFAULT 0 )");
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {
    }
}
