/*
 * Queries and deletes stored notification records in the notification_manage table of the shared
 * notification_clean.db helper.
 */
package com.alsato.boost.notificationclean.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.welvelix.common.ThinkLog;

public class NotificationManageDatabase extends BaseDatabaseHelper {
    public static final ThinkLog LOG = ThinkLog.getLogger(NotificationManageDatabase.class);

    public NotificationManageDatabase(Context context) {
        super(context, NotificationCleanDatabase.getInstance(context));
    }

    /**
     * Returns at most 500 rows, newest first by time. The limit goes to query as the string "500".
     */
    public final Cursor getRecentNotifications() {
        SQLiteDatabase database = this.database.getReadableDatabase();
        return database.query("notification_manage", null,
                null, null, null, null,
                "time DESC", 500 + "");
    }

    /**
     * Deletes every row whose notification_id matches id, passed as a string argument. Returns
     * true when at least one row was removed and false when none matched.
     */
    public final boolean deleteNotification(int id) {
        SQLiteDatabase database = this.database.getReadableDatabase();
        int result = database.delete("notification_manage",
                "notification_id=? ",
                new String[]{String.valueOf(id)});
        return result > 0;
    }
}
