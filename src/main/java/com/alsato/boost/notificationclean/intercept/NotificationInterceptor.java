/*
 * Decides whether a posted status-bar notification should be intercepted, and records
 * notifications in notification_manage. shouldIntercept turns away unclearable and
 * foreground-service notifications. It then reads the package's intercept type from
 * notification_clean_config; when no row exists, it takes the config returned by
 * NotificationCleanManager.addPackageConfig. storeNotification matches records by notification id:
 * it reads the newest row for that id, then either updates that id's text and time or inserts a
 * new row. Both methods build their own database wrappers on each call and close cursors in
 * finally blocks.
 */
package com.alsato.boost.notificationclean.intercept;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.db.NotificationConfigCursor;
import com.alsato.boost.notificationclean.db.NotificationConfigDatabase;
import com.alsato.boost.notificationclean.db.NotificationInfoCursor;
import com.alsato.boost.notificationclean.db.NotificationManageDatabase;
import com.alsato.boost.notificationclean.model.AppNotificationConfig;
import com.alsato.boost.notificationclean.model.NotificationInfo;
import com.welvelix.common.ThinkLog;

public class NotificationInterceptor {

    private static final ThinkLog LOG = ThinkLog.forTag(NotificationInterceptor.class.getSimpleName());

    /**
     * Keeps null as null rather than turning it into the text "null".
     */
    public static String toStringOrNull(CharSequence in) {
        return in != null ? in.toString() : null;
    }

    public static boolean shouldIntercept(Context context, StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        // The foreground test is a bitmask check, so the notification is skipped whenever
        // FLAG_FOREGROUND_SERVICE is among its flags, whatever other bits are set.
        if (!sbn.isClearable() || notification == null || (notification.flags & Notification.FLAG_FOREGROUND_SERVICE) == Notification.FLAG_FOREGROUND_SERVICE) {
            LOG.detail("No intercept due to unclearable or foreground");
            return false;
        }

        String pkg = sbn.getPackageName();
        NotificationConfigDatabase database = new NotificationConfigDatabase(context);
        NotificationConfigCursor cursor = null;
        try {
            // Queries by package name on the helper's database, so only this package's rows come
            // back. Only the first row is read.
            Cursor rawCursor = database.database.getReadableDatabase().query("notification_clean_config", null,
                    "package_name=?", new String[]{pkg}, null, null, null, null);
            cursor = new NotificationConfigCursor(rawCursor);

            // No stored config for the package, so the config from addPackageConfig decides. An
            // intercept type of 1 means intercept; any other value does not.
            if (!cursor.moveToFirst()) {
                LOG.detail("No info in db");
                AppNotificationConfig config = NotificationCleanManager.getInstance(context).addPackageConfig(pkg);
                return config.interceptType == 1;

            } else {
                // Only the stored value 1 intercepts. 0 or any other value falls through to the
                // final return false.
                if (cursor.getInterceptType() == 1) {
                    LOG.detail("Intercept due to InterceptType: 1 in db");
                    return true;
                }
                LOG.detail("No Intercept due to InterceptType: 0 in db");
            }
        } finally {
            // Runs on every path, including the returns inside the try and an exception thrown by
            // addPackageConfig.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Records are matched by notification id alone. On update, the stored row keeps its own
     * package, and the packageName argument is not used. The return value is always the id
     * argument, because the update branch reads a row whose notification_id equals id.
     */
    public static int storeNotification(Context context, String packageName, int id, String title, String text, long when) {
        LOG.detail("==> storeJunkNotification");
        NotificationManageDatabase database = new NotificationManageDatabase(context);
        // 先读出原记录
        NotificationInfo info = null;
        NotificationInfoCursor cursor = null;
        try {
            // Reads only the newest row for this id (time DESC, limit 1); whether one exists
            // decides between update and insert.
            Cursor rawCursor = database.database.getReadableDatabase().query("notification_manage", null,
                    "notification_id=?", new String[]{String.valueOf(id)},
                    null, null, "time DESC", "1");
            cursor = new NotificationInfoCursor(rawCursor);
            if (cursor.moveToFirst()) {
                info = cursor.toNotificationInfo();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (info != null) {
            info.title = title;
            info.description = text;
            info.time = when;
            NotificationManageDatabase.LOG.detail("=> updateInfo " + info.packageName);
            ContentValues values = new ContentValues();
            values.put("title", info.title);
            values.put("des", info.description);
            values.put("time", info.time);
            // Updates every row with this notification_id, not only the newest one read above. The
            // pkg and bitmap columns keep their stored values.
            database.database.getWritableDatabase().update("notification_manage", values,
                    "notification_id=?", new String[]{String.valueOf(info.notificationId)});
            LOG.detail("update info");

        } else {
            info = new NotificationInfo(packageName);
            info.notificationId = id;
            info.title = title;
            info.description = text;
            info.time = when;
            NotificationManageDatabase.LOG.detail("=> addInfo " + info.packageName);
            ContentValues values = new ContentValues();
            values.put("pkg", info.packageName);
            values.put("notification_id", info.notificationId);
            values.put("title", info.title);
            values.put("des", info.description);
            values.put("time", info.time);
            if (info.haveBmp == 1) {
                values.put("have_bmp", 1);
                values.put("bmp_w", info.bmpWidth);
                values.put("bmp_h", info.bmpHeight);
            }
            database.database.getWritableDatabase().insert("notification_manage", null, values);
            LOG.detail("insert new info");
        }
        return info.notificationId;
    }
}
