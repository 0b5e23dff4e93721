/*
 * Reminder item for the battery saver feature. It is allowed once the default two-day interval
 * from ReminderBase has passed and the battery saver reminder setting is on. Its text is built
 * from the number of apps BatterySaverManager lists to stop.
 */
package com.alsato.boost.main.reminder.item;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.main.notification.NotificationInfo;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

public class BatterySaverRemind extends ReminderBase {

    private static final ThinkLog LOG = ThinkLog.getLogger(BatterySaverRemind.class);

    public BatterySaverRemind(Context context) {
        // 3 matches REMIND_BATTERY_DRAIN in RemindManager.
        super(context, 3);
    }

    @Override
    public final boolean canRemind() {
        if (!super.canRemind()) {
            LOG.detail("Shouldn't remind because of min remind interval of the remind of BatterySaver.");
            return false;
        }

        if (!ReminderPrefs.isBatterySaverReminderEnabled(context)) {
            LOG.detail("Shouldn't remind because of BatterySaver remind is not enabled.");
            return false;
        }

        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderPrefs.getLastBatterySaverRemindTime(context);
    }

    @Override
    public final NotificationInfo createContent() {
        BatterySaverManager batterySaverManager = BatterySaverManager.getInstance(context);
        // The list is read when content is built, not in canRemind, so this type can qualify and
        // still fail to post when the list is empty.
        int needOptimizeAppCount = batterySaverManager.getAppsToStop().size();
        if (needOptimizeAppCount <= 0) {
            LOG.detail("No drain apps");
            return null;
        }

        NotificationInfo notificationInfo = new NotificationInfo();
        // E.g. 2 apps select the plural form for 2 and fill it with 2.
        notificationInfo.title = Html.fromHtml(context.getResources().getQuantityString(R.plurals.o,
                needOptimizeAppCount, needOptimizeAppCount));

        notificationInfo.text = context.getString(R.string.tj);
        notificationInfo.subText = context.getString(R.string.bz);
        notificationInfo.importance = R.drawable.ji;
        notificationInfo.notificationId = R.drawable.q3;
        notificationInfo.packageName = "action_jump_feature_page_battery_saver";
        return notificationInfo;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderPrefs.setLastBatterySaverRemindTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        // Distinct from the other items' ids, so each reminder type has its own notification slot.
        return 180826;
    }
}
