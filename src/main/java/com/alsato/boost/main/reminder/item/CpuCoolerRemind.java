/*
 * Reminder item for cooling the CPU. It is allowed after the default two-day interval when its
 * reminder setting is on and the reading from CpuCoolerManager's cooler is at least 30, and it
 * posts fixed text with no numbers in it.
 */
package com.alsato.boost.main.reminder.item;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.main.notification.NotificationInfo;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

public class CpuCoolerRemind extends ReminderBase {

    private static final ThinkLog LOG = ThinkLog.getLogger(CpuCoolerRemind.class);

    public CpuCoolerRemind(Context context) {
        // 2 matches REMIND_COOL_DOWN_CPU.
        super(context, 2);
    }

    @Override
    public final boolean canRemind() {
        if (!super.canRemind()) {
            LOG.detail("Shouldn't remind because of min remind interval of the remind of CpuCooler.");
            return false;
        }

        if (!ReminderPrefs.isCpuCoolerReminderEnabled(context)) {
            LOG.detail("Shouldn't remind because of CpuCooler remind is not enabled.");
            return false;
        }

        CpuCoolerManager cpuCoolerManager = CpuCoolerManager.getInstance(context);
        float cpuTemperature = cpuCoolerManager.cooler.convertTemperature(1);
        // Readings below 30.0 stop the reminder; exactly 30.0 passes.
        if (cpuTemperature < 30.0F) {
            LOG.detail("Shouldn't remind because of CpuCooler is under bottom line");
            return false;
        }

        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderPrefs.getLastCpuCoolerRemindTime(context);
    }

    @Override
    public final NotificationInfo createContent() {
        // Unlike the other items, this never returns null, so remind fails only when
        // ReminderNotifier does.
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.title = Html.fromHtml(context.getString(R.string.a4a));
        notificationInfo.text = context.getString(R.string.tk);
        notificationInfo.subText = context.getString(R.string.c7);
        notificationInfo.importance = R.drawable.rk;
        notificationInfo.notificationId = R.drawable.qa;
        notificationInfo.packageName =
                "action_jump_feature_page_cpu_cooler";
        return notificationInfo;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderPrefs.setLastCpuCoolerRemindTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180815;
    }
}
