/*
 * Wraps a cursor over notification_manage rows and turns the current row into a NotificationInfo.
 * Column indexes are looked up once in the constructor. Each getter then reads those columns from
 * whatever row the wrapped cursor points at, so callers move the cursor before reading.
 */
package com.alsato.boost.notificationclean.db;

import android.database.Cursor;

import com.alsato.boost.notificationclean.model.NotificationInfo;
import com.welvelix.common.database.CursorHolder;

public final class NotificationInfoCursor extends CursorHolder<NotificationInfo> {

    private int packageIndex;
    private int notificationIdIndex;
    private int titleIndex;
    private int descriptionIndex;
    private int timeIndex;
    private int haveBmpIndex;
    private int bmpWidthIndex;
    private int bmpHeightIndex;

    /**
     * getColumnIndex yields -1 for any column the query did not select. The query behind rawCursor
     * must therefore include every column named here before the matching getter is used.
     */
    public NotificationInfoCursor(Cursor rawCursor) {
        super(rawCursor);

        packageIndex = rawCursor.getColumnIndex("pkg");
        titleIndex = rawCursor.getColumnIndex("title");
        descriptionIndex = rawCursor.getColumnIndex("des");
        notificationIdIndex = rawCursor.getColumnIndex("notification_id");
        haveBmpIndex = rawCursor.getColumnIndex("have_bmp");
        bmpHeightIndex = rawCursor.getColumnIndex("bmp_h");
        bmpWidthIndex = rawCursor.getColumnIndex("bmp_w");
        timeIndex = rawCursor.getColumnIndex("time");
    }

    /**
     * Copies all eight columns of the current row into a fresh NotificationInfo. The cursor must
     * already be on a row, for example after moveToFirst returned true.
     */
    public final NotificationInfo toNotificationInfo() {
        NotificationInfo info = new NotificationInfo(getPackageName());
        info.notificationId = getNotificationId();
        info.description = getDescription();
        info.title = getTitle();
        info.time = getTime();
        info.haveBmp = getHaveBmp();
        info.bmpWidth = getBmpWidth();
        info.bmpHeight = getBmpHeight();
        return info;
    }

    /**
     * Public so the package can be read from the current row without building a full
     * NotificationInfo.
     */
    public final String getPackageName() {
        return cursor.getString(packageIndex);
    }

    /**
     * Public like getPackageName, for reading the id alone from the current row.
     */
    public final int getNotificationId() {
        return cursor.getInt(notificationIdIndex);
    }

    private String getDescription() {
        return cursor.getString(descriptionIndex);
    }

    private String getTitle() {
        return cursor.getString(titleIndex);
    }

    private long getTime() {
        return cursor.getLong(timeIndex);
    }

    private int getHaveBmp() {
        return cursor.getInt(haveBmpIndex);
    }

    private int getBmpWidth() {
        return cursor.getInt(bmpWidthIndex);
    }

    private int getBmpHeight() {
        return cursor.getInt(bmpHeightIndex);
    }
}
