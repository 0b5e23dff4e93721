package com.alsato.boost.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.main.service.NotificationReminderJobIntentService;
import com.welvelix.common.ThinkLog;

/**
 * Runs the reminder check each time the user unlocks the device. The application registers
 * {@link UserPresentReceiver} for ACTION_USER_PRESENT at runtime.
 */
public final class UserPresentMonitor {

    public static final ThinkLog log = ThinkLog.forTag("UserPresentMonitor");

    private static volatile UserPresentMonitor instance;

    public final Context context;

    private UserPresentMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UserPresentMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (UserPresentMonitor.class) {
                if (instance == null) {
                    instance = new UserPresentMonitor(context);
                }
            }
        }
        return instance;
    }

    public final class UserPresentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (!Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                return;
            }
            log.detail("User present, check reminders");
            NotificationReminderJobIntentService.enqueueWork(context);
            // Auto boost suggests a boost at most once per its interval.
            AutoBoostManager.getInstance(context).startScanIfNeeded();
        }
    }
}
