/*
 * Reminder item that suggests turning on the app lock. It is offered only while the lock is off,
 * at least four days apart, and a limited number of times counted in ReminderPrefs. remind
 * increments that counter only when the base notification succeeds. createContent builds the text
 * from the recommended packages and gives up when there are none.
 */
package com.alsato.boost.main.reminder.item;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.main.notification.NotificationInfo;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

public class AppLockRemind extends ReminderBase {

    private static final ThinkLog LOG = ThinkLog.getLogger(AppLockRemind.class);

    public AppLockRemind(Context context) {
        // 4 matches RemindManager's REMIND_APP_LOCK code.
        super(context, 4);
    }

    @Override
    public final boolean canRemind() {
        if (!super.canRemind()) {
            LOG.detail("Shouldn't remind because of min remind interval of the remind of AppLock.");
            return false;
        }

        if (LockConfig.isLockEnabled(context)) {
            LOG.detail("Shouldn't remind because AppLock is already enabled.");
            return false;
        }

        // Counts from 0 to 4 pass, so once five successful reminds have been counted this type is
        // no longer offered.
        if (ReminderPrefs.getAppLockRemindTimes(context) > 4) {
            LOG.detail("Shouldn't remind because remind times is reach the max times.");
            return false;
        }

        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderPrefs.getLastAppLockRemindTime(context);
    }

    @Override
    public final boolean remind() {
        boolean result = super.remind();
        if (result) {
            long remindTimes = ReminderPrefs.getAppLockRemindTimes(context);
            remindTimes++;
            ReminderPrefs.setAppLockRemindTimes(context, remindTimes);
        }
        return result;
    }

    @Override
    public final NotificationInfo createContent() {
        NotificationInfo notificationInfo = new NotificationInfo();
        AppLockManager appLockManager = AppLockManager.getInstance(context);
        String[] appLockRecommendesApps = appLockManager.getRecommendedPackages();
        // Returning null makes ReminderBase.remind report false without posting or recording a
        // time.
        if (appLockRecommendesApps == null || appLockRecommendesApps.length <= 0) {
            LOG.detail("No recommend apps for applock.");
            return null;
        }

        // The package count selects the plural form and also fills its placeholder, e.g. 3
        // recommended apps pick the form for 3.
        notificationInfo.title = Html.fromHtml(context.getResources().getQuantityString(R.plurals.m,
                appLockRecommendesApps.length, appLockRecommendesApps.length));
        notificationInfo.text = context.getString(R.string.ti);
        notificationInfo.subText = context.getString(R.string.v8);
        notificationInfo.importance = R.drawable.q1;
        notificationInfo.notificationId = R.drawable.q2;
        notificationInfo.packageName = "action_jump_feature_page_applock";
        return notificationInfo;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderPrefs.setLastAppLockRemindTime(context, lastRemindTime);
    }

    @Override
    protected final long getMinInterval() {
        // 4 days
        return 345600000L;
    }

    @Override
    public final int getNotificationId() {
        // A fixed id, so dismiss cancels the same notification that remind posted.
        return 180827;
    }
}
