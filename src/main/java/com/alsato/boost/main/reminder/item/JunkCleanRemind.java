/*
 * Reminder item for junk cleaning, the type RemindManager prefers when it qualifies. Its interval
 * comes from a frequency setting, and it also waits one day after install and one day after the
 * last clean. The title states whole days since the last clean, or since install if no clean is
 * recorded.
 */
package com.alsato.boost.main.reminder.item;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.main.notification.NotificationInfo;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

public class JunkCleanRemind extends ReminderBase {

    private static final ThinkLog LOG = ThinkLog.getLogger(JunkCleanRemind.class);

    public JunkCleanRemind(Context context) {
        // 0 matches REMIND_JUNK_CLEAN.
        super(context, 0);
    }

    @Override
    public final boolean canRemind() {
        if (!super.canRemind()) {
            LOG.detail("Shouldn't remind because of min remind interval of the remind of JunkClean.");
            return false;
        }

        // 安装时间小于1天时候，不进行提醒
        long elapsedTimeSinceInstall = System.currentTimeMillis() - AppPrefs.getInstallTime(context);
        if (elapsedTimeSinceInstall < 86400000L) {
            LOG.detail("Shouldn't remind because it is in 1 day after first install.");
            return false;
        }

        // 上次清理时间小于 1 天，不提醒
        long elapsedTimeSinceLastClean = System.currentTimeMillis() - JunkCleanSettings.getLastCleanJunkTime(context);
        // A clean time in the future gives a negative difference and passes; e.g. a clean 30 hours
        // ago passes, while one 20 hours ago blocks.
        if (elapsedTimeSinceLastClean > 0 && elapsedTimeSinceLastClean < 86400000L) {
            LOG.detail("Shouldn't remind because of min clean interval of the last JunkClean.");
            return false;
        }
        return true;
    }

    @Override
    protected final long getMinInterval() {
        // Settings 0, 1 and 2 map to 1, 3 and 7 days.
        int reminderCleanFrequency = ReminderPrefs.getJunkCleanReminderFrequency(context);
        if (reminderCleanFrequency == 0) {
            // 1 day
            return 86400000L;

        } else if (reminderCleanFrequency == 1) {
            // 3 days
            return 259200000L;

        } else if (reminderCleanFrequency == 2) {
            // 7 days
            return 604800000L;

        } else {
            // Any other value disables this type, since ReminderBase.canRemind rejects a
            // non-positive interval.
            return -1;
        }
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderPrefs.getLastJunkCleanRemindTime(context);
    }

    @Override
    public final NotificationInfo createContent() {
        long currentTimeMillis = System.currentTimeMillis();
        long lastCleanTime = JunkCleanSettings.getLastCleanJunkTime(context);
        // 0 is treated as never cleaned, so days are counted from install.
        if (lastCleanTime == 0) {
            lastCleanTime = AppPrefs.getInstallTime(context);
        }
        // Integer division floors the result, e.g. 60 hours gives 2 days.
        int daysFromLastClean = (int) ((currentTimeMillis - lastCleanTime) / 86400000L);
        // Less than a day, or a negative span, is shown as 1 day, so the title never says 0.
        if (daysFromLastClean <= 0) {
            daysFromLastClean = 1;
        }

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.title = Html.fromHtml(context.getResources().getQuantityString(R.plurals.n, daysFromLastClean, daysFromLastClean));
        notificationInfo.text = context.getString(R.string.tm);
        notificationInfo.subText = context.getString(R.string.c6);
        notificationInfo.importance = R.drawable.rj;
        notificationInfo.notificationId = R.drawable.qc;
        notificationInfo.packageName =
                "action_jump_feature_page_junk_clean";
        return notificationInfo;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderPrefs.setLastJunkCleanRemindTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180813;
    }
}
