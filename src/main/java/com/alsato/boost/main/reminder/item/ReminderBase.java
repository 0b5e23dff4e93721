/*
 * Shared logic for reminder items. Subclasses supply the content, the notification id, the stored
 * last time and the interval. This class decides eligibility, posts through ReminderNotifier and
 * cancels by id.
 */
package com.alsato.boost.main.reminder.item;

import android.app.NotificationManager;
import android.content.Context;

import com.alsato.boost.main.notification.NotificationInfo;
import com.alsato.boost.main.reminder.ReminderNotifier;

public abstract class ReminderBase implements Reminder {

    private int remindType;
    /**
     * Application context, read directly by the subclasses in this package.
     */
    Context context;

    ReminderBase(Context context, int remindType) {
        this.remindType = remindType;
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean remind() {
        NotificationInfo info = createContent();
        // Short-circuits, so null content posts nothing; the last time is saved only on success.
        boolean result = null != info && ReminderNotifier.showReminderNotification
                (this.context, info, getNotificationId());
        if (result) {
            setLastRemindTime(System.currentTimeMillis());
        }
        return result;
    }
    @Override
    public final void dismiss() {
        NotificationManager notificationManager = (NotificationManager) context
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancelling an id that is not showing has no effect.
            notificationManager.cancel(getNotificationId());
        }
    }

    @Override
    public boolean canRemind() {
        long minInterval = getMinInterval();

        // NOTE: a non-positive interval means this type is forbidden to remind
        if (minInterval <= 0) {
            return false;
        }

        long currentTimeMillis = System.currentTimeMillis();
        long lastRemindTime = getLastRemindTime();

        // A stored time in the future, e.g. after the clock moved back, allows the reminder
        // instead of blocking it until the clock catches up.
        if(currentTimeMillis < lastRemindTime) {
            return true;
        }

        // The comparison is strictly greater, so with the two-day default a reminder exactly
        // 172800000 ms after the last one is still refused.
        return currentTimeMillis - lastRemindTime > minInterval;
    }

    public abstract long getLastRemindTime();

    /**
     * Default used by every item here except AppLockRemind and JunkCleanRemind.
     */
    protected long getMinInterval() {
        // 2 days
        return 172800000L;
    }

    public abstract NotificationInfo createContent();

    public abstract int getNotificationId();
}
