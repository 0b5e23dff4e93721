/*
 * Gives the app one shared helper for notification_clean.db, built on the first getInstance call,
 * which registers two table definitions with the base helper in onInit.
 */
package com.alsato.boost.notificationclean.db;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class NotificationCleanDatabase extends DatabaseHelper {
    private static NotificationCleanDatabase instance;

    private NotificationCleanDatabase(Context context, String name) {
        super(context, name, 1);
    }

    /**
     * Only the first caller's context is used, and later calls get the existing helper whatever
     * context they pass. The second null check inside the lock stops two threads that both saw
     * null from each building a helper.
     */
    public static NotificationCleanDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationCleanDatabase.class) {
                if (instance == null) {
                    instance = new NotificationCleanDatabase(context, "notification_clean.db");
                }
            }
        }
        return instance;
    }

    @Override
    public final void onInit() {
        addCallback(new NotificationCleanConfigTable());
        addCallback(new NotificationManageTable());
    }
}
