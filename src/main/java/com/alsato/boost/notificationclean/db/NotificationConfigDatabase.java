/*
 * Reads and writes rows of the notification_clean_config table through the shared
 * notification_clean.db helper. Each row pairs a package name with an intercept type.
 */
package com.alsato.boost.notificationclean.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.notificationclean.model.AppNotificationConfig;

/**
 * 通知栏删除的配置数据库的操作方法
 */
public final class NotificationConfigDatabase extends BaseDatabaseHelper {
    public NotificationConfigDatabase(Context context) {
        super(context, NotificationCleanDatabase.getInstance(context));
    }

    /**
     * Returns every config row with all columns, sorted by package name ascending. The caller owns
     * the returned cursor and must close it.
     */
    public final Cursor getAllConfigs() {
        SQLiteDatabase database = this.database.getReadableDatabase();
        return database.query("notification_clean_config", null,
                null, null,
                null, null, "package_name ASC", null);
    }

    /**
     * Only the package name and intercept type are stored; the label is not saved. Returns the new
     * row id, or -1 if SQLiteDatabase.insert fails.
     */
    public final long insertConfig(AppNotificationConfig config) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("package_name", config.packageName);
        contentValues.put("intercept_type", config.interceptType);
        SQLiteDatabase database = this.database.getWritableDatabase();
        return database.insert("notification_clean_config", null, contentValues);
    }
}
