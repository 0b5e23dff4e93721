package com.alsato.boost.notificationclean.business.intercept;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import com.welvelix.common.ThinkLog;

/**
 * Opens the system's notification access settings so the user can grant the listener.
 */
public class NotificationAccessChecker {
    private static final ThinkLog LOG = ThinkLog.forTag("NotificationAccessChecker");

    /**
     * Starts the notification listener settings for result 101 and returns whether it started.
     */
    public static boolean isNotificationAccessGranted(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 101);
            return true;
        } catch (ActivityNotFoundException e) {
            LOG.error(e);
            return false;
        }
    }
}
