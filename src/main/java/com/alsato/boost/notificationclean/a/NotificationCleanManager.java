/*
 * Process-wide manager for notification cleaning that holds the application context, the
 * notification record database and the per-app config database. It switches the feature on or off
 * through NotificationPrefs and announces each change on the default EventBus. It creates or
 * deletes per-package configs, whose intercept type depends on NotificationWhitelist. It also
 * deletes stored notification records one at a time or all at once, posting an event per deletion
 * unless the deletion is silent.
 */
package com.alsato.boost.notificationclean.a;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alsato.boost.notificationclean.db.NotificationConfigDatabase;
import com.alsato.boost.notificationclean.db.NotificationInfoCursor;
import com.alsato.boost.notificationclean.db.NotificationManageDatabase;
import com.alsato.boost.notificationclean.model.AppNotificationConfig;
import com.alsato.boost.notificationclean.model.event.JunkNotificationCleanedEvent;
import com.alsato.boost.notificationclean.model.event.NotificationCleanDisabledEvent;
import com.alsato.boost.notificationclean.model.event.NotificationCleanEnabledEvent;
import com.welvelix.common.ThinkLog;

import java.util.HashMap;
import java.util.UUID;

public class NotificationCleanManager {

    private static final ThinkLog log = ThinkLog.getLogger(NotificationCleanManager.class);

    @SuppressLint("StaticFieldLeak")
    private static NotificationCleanManager sInstance;
    public HashMap<String, PendingIntent> pendingIntents;
    public Context context;
    private NotificationManageDatabase notificationDb;
    private NotificationConfigDatabase configDb;

    private NotificationCleanManager(Context context) {
        // The application context is kept so this long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        notificationDb = new NotificationManageDatabase(this.context);
        configDb = new NotificationConfigDatabase(this.context);
        pendingIntents = new HashMap<>();

        // When the stored hash is null, a new one is built from a random UUID followed by the
        // current time in milliseconds and saved.
        if (NotificationPrefs.getInfoOpenSuccessHash(this.context) == null) {
            String hash = UUID.randomUUID().toString() + System.currentTimeMillis();
            NotificationPrefs.setInfoOpenSuccessHash(this.context, hash);
        }
    }

    /**
     * Double-checked lazy creation; once the instance exists, later context arguments are ignored.
     */
    public static NotificationCleanManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NotificationCleanManager.class) {
                if (sInstance == null) {
                    sInstance = new NotificationCleanManager(context);
                }
            }
        }
        return sInstance;
    }

    public final void enableNotificationClean() {
        // The preference is written before the event is posted, so subscribers that read
        // isNotificationCleanEnabled see the new value.
        NotificationPrefs.setNotificationCleanEnabled(context, true);

        org.greenrobot.eventbus.EventBus.getDefault().post(new NotificationCleanEnabledEvent());
    }

    public final void disableNotificationClean() {
        NotificationPrefs.setNotificationCleanEnabled(context, false);

        org.greenrobot.eventbus.EventBus.getDefault().post(new NotificationCleanDisabledEvent());
    }

    public final AppNotificationConfig addPackageConfig(String packageName) {
        AppNotificationConfig config = new AppNotificationConfig(packageName);
        // Whitelisted packages get intercept type 0 and all others get type 1.
        if (NotificationWhitelist.getInstance(context).isWhitelisted(packageName)) {
            config.interceptType = 0;
        } else {
            config.interceptType = 1;
        }
        // An insert result of -1 only skips the log line; the config is returned either way.
        long saved = configDb.insertConfig(config);
        if (saved != -1) {
            log.detail("db add config for " + packageName);
        }

        return config;
    }

    public final boolean removePackageConfig(String packageName) {
        // A null or empty name returns false without touching the database.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        log.detail("db delete config for " + packageName);

        SQLiteDatabase database = configDb.database.getReadableDatabase();
        String where = "package_name=? ";
        String[] args = new String[]{packageName};
        // Deletes every config row for the package, so the result is true if at least one row was
        // removed.
        int deletedNum = database.delete("notification_clean_config", where, args);
        return deletedNum > 0;
    }

    /**
     * 清理所有通知
     */
    public final Void cleanAllNotifications(ProgressCallback callback) {
        NotificationInfoCursor infoCursor;
        Cursor cursor = notificationDb.getRecentNotifications();
        // A null cursor means nothing is cleaned and no progress is reported.
        if (cursor != null) {
            infoCursor = new NotificationInfoCursor(cursor);
            try {
                if (infoCursor.moveToFirst()) {
                    do {
                        // Each deletion is silent, so no JunkNotificationCleanedEvent is posted
                        // during a bulk clean. Progress reports the zero-based cursor position
                        // after each deletion, so the first row reports 0.
                        cleanNotification(true, infoCursor.getNotificationId());
                        callback.onProgress(infoCursor.getPosition());
                    } while (infoCursor.moveToNext());
                }
            } finally {
                // Closing in finally keeps the cursor from leaking if a deletion or the callback
                // throws.
                infoCursor.close();
            }
        }
        return null;
    }

    /**
     * 清理一个通知
     *
     * @param slient         是否静默（为 true 时不发送事件）
     * @param notificationId 通知 id
     */
    public final boolean cleanNotification(boolean slient, int notificationId) {
        log.detail("=> clean junk notification: " + notificationId);
        boolean deleteSuccess = notificationDb.deleteNotification(notificationId);
        // The event is posted only when the row was actually deleted and slient is false.
        if (deleteSuccess && !slient) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new JunkNotificationCleanedEvent());
        }
        return deleteSuccess;
    }
}
