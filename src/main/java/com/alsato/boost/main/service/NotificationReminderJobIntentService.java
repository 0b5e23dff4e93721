/*
 * Queues reminder work through SafeJobIntentService under a fixed job id, and when the job runs it
 * calls remindIfNeeded on the RemindManager singleton.
 */
package com.alsato.boost.main.service;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.common.SafeJobIntentService;
import com.alsato.boost.main.reminder.RemindManager;

public class NotificationReminderJobIntentService extends SafeJobIntentService {

    public static void enqueueWork(Context context) {
        // Each call enqueues a new intent with no extras, so every decision about the reminder is
        // left to RemindManager.
        safeEnqueueWork(context, NotificationReminderJobIntentService.class, 180908,
                new Intent(context, NotificationReminderJobIntentService.class));
    }

    @Override
    public final void onHandleWork(Intent intent) {
        RemindManager manager = RemindManager.getInstance(this);
        manager.remindIfNeeded();
    }
}
