package com.alsato.boost.notificationclean.db;

import android.database.Cursor;

import com.welvelix.common.database.CursorHolder;

/**
 * Reads the current row of a notification_clean_config cursor.
 */
public final class NotificationConfigCursor extends CursorHolder<Object> {

    private final int packageNameIndex;
    private final int interceptTypeIndex;

    public NotificationConfigCursor(Cursor rawCursor) {
        super(rawCursor);
        packageNameIndex = rawCursor.getColumnIndex("package_name");
        interceptTypeIndex = rawCursor.getColumnIndex("intercept_type");
    }

    public final String getPackageName() {
        return cursor.getString(packageNameIndex);
    }

    public final int getInterceptType() {
        return cursor.getInt(interceptTypeIndex);
    }
}
