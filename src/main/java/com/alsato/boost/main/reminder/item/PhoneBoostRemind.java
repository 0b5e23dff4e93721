/*
 * Reminder item for boosting memory. It is allowed after the default two-day interval when its
 * reminder setting is on, AppSettings reports that a boost is needed and PhoneBoostManager's
 * memory usage is at least 60 percent. The title shows the used percentage.
 */
package com.alsato.boost.main.reminder.item;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.main.notification.NotificationInfo;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

public class PhoneBoostRemind extends ReminderBase {

    private static final ThinkLog LOG = ThinkLog.getLogger(PhoneBoostRemind.class);

    public PhoneBoostRemind(Context context) {
        // 1 matches REMIND_PHONE_BOOST.
        super(context, 1);
    }

    @Override
    public final boolean canRemind() {
        if (!super.canRemind()) {
            LOG.detail("Shouldn't remind because of min remind interval of the remind of PhoneBoost.");
            return false;
        }

        if (!ReminderPrefs.isPhoneBoostReminderEnabled(context)) {
            LOG.detail("Shouldn't remind because phone boost reminder is not enabled.");
            return false;
        }

        if (!AppSettings.getInstance(context).isBoostNeeded()) {
            LOG.detail("Shouldn't remind because phone doesn't need to boost.");
            return false;
        }

        PhoneBoostManager phoneBoostManager = PhoneBoostManager.getInstance(context);
        // Usage of exactly 60 passes; 59 blocks.
        if (phoneBoostManager.storage.getMemoryInfo().getUsedPercent() < 60) {
            LOG.detail("Shouldn't remind because memory usage is under bottom threshold.");
            return false;
        }

        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderPrefs.getLastPhoneBoostRemindTime(context);
    }

    @Override
    public final NotificationInfo createContent() {
        NotificationInfo notificationInfo = new NotificationInfo();

        // Reads usage from AppSettings rather than from the PhoneBoostManager storage checked in
        // canRemind; e.g. 72 becomes the text "72%" inserted in the title.
        String memoryUseText = AppSettings.getInstance(context).getMemoryInfo().getUsedPercent() + "%";

        notificationInfo.title = Html.fromHtml(context.getString(R.string.a4_, memoryUseText));
        notificationInfo.text = context.getString(R.string.tn);
        notificationInfo.subText = context.getString(R.string.c5);
        notificationInfo.importance = R.drawable.ri;
        notificationInfo.notificationId = R.drawable.q4;
        notificationInfo.packageName =
                "action_jump_feature_page_phone_booster";
        return notificationInfo;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderPrefs.setLastPhoneBoostRemindTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180814;
    }
}
