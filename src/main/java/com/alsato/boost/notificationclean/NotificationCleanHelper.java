/*
 * Lazily creates one shared holder for the NotificationCleanManager singleton, using a
 * double-checked lock on the class.
 */
package com.alsato.boost.notificationclean;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.notificationclean.a.NotificationCleanManager;

public class NotificationCleanHelper {

    @SuppressLint("StaticFieldLeak")
    private static NotificationCleanHelper sInstance;
    /**
     * Public, so callers reach the manager directly through the helper.
     */
    public NotificationCleanManager manager;

    private NotificationCleanHelper(Context context) {
        manager = NotificationCleanManager.getInstance(context);
    }

    /**
     * Only the first caller's context is used; later context arguments are ignored.
     */
    public static NotificationCleanHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NotificationCleanHelper.class) {
                if (sInstance == null) {
                    sInstance = new NotificationCleanHelper(context);
                }
            }
        }
        return sInstance;
    }
}
