/*
 * Picks and posts reminder notifications for the app's maintenance features, and posts call-block
 * notifications directly. remindIfNeeded first applies a global cooldown. It then builds each of
 * five Reminder items through createRemind, keeps those whose canRemind passes, picks one and
 * calls remind on it. After a successful remind it records the global time, logs an analytics
 * event and updates typeQueue, an in-memory record of recent reminder types that
 * dismissExpiredRemind and dismissNotification use to cancel older notifications. The two call
 * notifications share one channel and one notification id, so a newer one replaces the older one
 * on screen.
 */
package com.alsato.boost.main.reminder;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.callassistant.ui.activity.CallAssistantMainActivity;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.main.reminder.item.AppLockRemind;
import com.alsato.boost.main.reminder.item.BatterySaverRemind;
import com.alsato.boost.main.reminder.item.CpuCoolerRemind;
import com.alsato.boost.main.reminder.item.JunkCleanRemind;
import com.alsato.boost.main.reminder.item.PhoneBoostRemind;
import com.alsato.boost.main.reminder.item.Reminder;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class RemindManager {
    public static final ThinkLog LOG = ThinkLog.getLogger(RemindManager.class);

    /**
     * Type codes 0 to 4 match the values each Reminder item passes to ReminderBase, and they are
     * the only codes createRemind can build; codes 5 to 9 are used here only for analytics names
     * in getTypeName.
     */
    private static final int REMIND_JUNK_CLEAN = 0;
    private static final int REMIND_PHONE_BOOST = 1;
    private static final int REMIND_COOL_DOWN_CPU = 2;
    private static final int REMIND_BATTERY_DRAIN = 3;
    private static final int REMIND_APP_LOCK = 4;
    private static final int REMIND_GAME_BOOST = 5;
    private static final int REMIND_CALL_ASSISTANT_BLOCK = 6;
    private static final int REMIND_CLIPBOARD = 7;
    private static final int REMIND_APPDIARY = 8;
    private static final int REMIND_ANTIVIRUS = 9;

    /**
     * Cap on typeQueue before the oldest type's notification is cancelled; with 2, at most two
     * reminder notifications posted by remindIfNeeded in the current process stay shown.
     */
    private static final int PRE_REMIND_TYPE_MAX_COUNT = 2;

    /**
     * Holds only the application context taken in the constructor, so this static reference does
     * not keep an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static RemindManager instance;
    public Context context;
    /**
     * Types whose reminder was posted, oldest first; it lives only in memory, so it starts empty
     * in every new process.
     */
    private Queue<Integer> typeQueue = new LinkedList<>();

    private RemindManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily creates the single instance with double-checked locking; the context passed on any
     * later call is ignored.
     */
    public static RemindManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RemindManager.class) {
                if (instance == null) {
                    instance = new RemindManager(context);
                }
            }
        }
        return instance;
    }

    public final void setBlockCount(int count) {
        ReminderPrefs.setJunkCleanReminderFrequency(context, count);
    }

    /**
     * 展示通话拦截通知
     *
     * @param count this param is number of block
     * @return the return is to tell you if showing the notification successfully.
     */
    public final boolean showCallBlockNotification(int count) {
        //至少2次才提示
        if (count <= 1) {
            LOG.detail("shud not send this notification due to count of today " +
                    "block number <=1");
            return false;
        }

        // Channels exist only from Android O on. Creating the channel before each notification
        // makes sure "call_assistant" is registered before the builder uses it, and re-creating an
        // existing channel does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                NotificationChannel channel = new NotificationChannel("call_assistant",
                        context.getString(R.string.a3c), NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(channel);
            }
        }

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R
                .layout.ha);

        // Opens MainActivity with the call-block-history action and a source extra.
        Intent jumpIntent = new Intent(context, MainActivity.class);
        jumpIntent.setAction("action_jump_feature_page_call_block_history");
        jumpIntent.putExtra("source", "Notification");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and updates
        // its extras. FLAG_IMMUTABLE gives the explicit mutability flag that apps targeting
        // Android 12 and later must set.
        PendingIntent jumpPendingIntent = PendingIntent.getActivity(context, 0, jumpIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "call_assistant");

        // The string resource is formatted with count and then parsed as HTML, so markup in it
        // styles the text; e.g. count 3 fills its placeholder with 3.
        contentView.setTextViewText(R.id.a21, Html.fromHtml(context.getString(R.string.th,
                count)));
        contentView.setViewVisibility(R.id.yd, View.GONE);
        contentView.setImageViewResource(R.id.kq, R.drawable.e5);
        contentView.setTextViewText(R.id.by, context.getString(R.string.cu));

        builder.setCustomContentView(contentView);
        builder = builder.setSmallIcon(R.drawable.e6);
        builder.setContentIntent(jumpPendingIntent);

        builder = builder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
        // 0 is PRIORITY_DEFAULT and -1 is VISIBILITY_SECRET, which keeps this notification off a
        // secure lock screen.
        builder.setPriority(0);
        builder.setVisibility(-1);
        builder.setWhen(System.currentTimeMillis());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Id 190418 is shared with showBlockedCallNotification, so either call notification
            // replaces the other; the analytics event is logged only when notify was reached.
            notificationManager.notify(190418, builder.build());
            logNotifyEvent(REMIND_CALL_ASSISTANT_BLOCK);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts a notification naming one blocked number; an empty or null number returns false
     * without posting. Unlike showCallBlockNotification, it opens CallAssistantMainActivity, sets
     * no source extra and leaves lock-screen visibility at the builder default.
     */
    public final boolean showBlockedCallNotification(final String number) {
        if (TextUtils.isEmpty(number)) {
            LOG.detail("phone number or name is empty");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                NotificationChannel channel = new NotificationChannel("call_assistant",
                        context.getString(R.string.a3c), NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(channel);
            }
        }

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R
                .layout.ha);

        Intent jumpIntent = new Intent(context, CallAssistantMainActivity.class);
        jumpIntent.setAction("action_jump_feature_page_block_history");
        PendingIntent jumpPendingIntent = PendingIntent.getActivity(context, 0, jumpIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "call_assistant");

        contentView.setTextViewText(R.id.a21, Html.fromHtml(context.getString(R.string.tg,
                number)));
        contentView.setViewVisibility(R.id.yd, View.GONE);
        contentView.setImageViewResource(R.id.kq, R.drawable.e5);
        contentView.setTextViewText(R.id.by, context.getString(R.string.cu));

        builder.setCustomContentView(contentView);
        builder = builder.setSmallIcon(R.drawable.e6);
        builder.setContentIntent(jumpPendingIntent);

        builder = builder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
        builder.setPriority(0);
        builder.setWhen(System.currentTimeMillis());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(190418, builder.build());
            logNotifyEvent(REMIND_CALL_ASSISTANT_BLOCK);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts at most one feature reminder per call, and none if the previous one is still within
     * the remote-configured interval.
     */
    public final void remindIfNeeded() {
        //1小时以内仅发送一条消息提醒
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = ReminderPrefs.getLastRemindTime(context);
        // A zero or negative difference, e.g. after the clock moved back, skips the cooldown
        // instead of blocking reminders. A stored time of 0 gives a huge difference and also
        // passes.
        long time = currentTimeMillis - lastTime;
        if (time > 0 && time < RemoteConfig.getNotificationRemindInterval(context)) {
            LOG.detail("Less than 1 hour since last notification remind.");
            return;
        }

        // 在该列表中的type才允许被提醒（不在列表中，说明没有资格提醒）
        ArrayList<Integer> canSendTypeList = new ArrayList<>();

        // Only these five types are checked. Each candidate is built fresh, so canRemind reads the
        // current prefs and device state.
        int[] types = {
                REMIND_JUNK_CLEAN,
                REMIND_PHONE_BOOST,
                REMIND_COOL_DOWN_CPU,
                REMIND_BATTERY_DRAIN,
                REMIND_APP_LOCK
        };
        for (int type : types) {
            Reminder reminder = createRemind(type);
            if (reminder != null && reminder.canRemind()) {
                canSendTypeList.add(type);
                LOG.detail("Should remind for type: " + type);
            } else {
                LOG.detail("Should not remind for type: " + type);
            }
        }

        int canSendTypeCount = canSendTypeList.size();
        if (canSendTypeCount <= 0) {
            return;
        }

        // Starting at 0, which is REMIND_JUNK_CLEAN, makes junk clean win whenever it qualifies
        // alongside other types, because neither branch below changes the value in that case.
        int randomType = 0;

        // 1. 只有一条消息允许发送，则直接发送该消息
        if (canSendTypeCount == 1) {
            randomType = canSendTypeList.get(0);

            // 2. 有多条消息可以发送时，优先发送清理缓存提醒
        } else {
            if (!canSendTypeList.contains(REMIND_JUNK_CLEAN)) {
                // 2.1 如果清理缓存没有资格发送消息，则从可发送的消息中随机抽取一个发送
                int randomRange = new Random().nextInt(canSendTypeCount);
                randomType = canSendTypeList.get(randomRange);

            }
        }

        LOG.detail("Random choose type: " + randomType);
        // A new instance is built because the ones from the checking loop were not kept.
        Reminder reminder = createRemind(randomType);
        if (reminder == null) {
            return;
        }

        // remind can still fail, e.g. when createContent returns null, and then no time, event or
        // queue change is recorded.
        boolean result = reminder.remind();
        if (result) {
            LOG.detail("Send notification remind, type: " + randomType);

            logNotifyEvent(randomType);

            // Stores the start of the global cooldown; each item also stores its own time inside
            // ReminderBase.remind.
            ReminderPrefs.setLastRemindTime(context, System.currentTimeMillis());

            // Must run before the queue update, because it polls the oldest entry and skips
            // cancelling when that entry is the type just sent. Trace: with queue [0, 1], sending
            // 2 polls 0 and cancels its notification, leaving [1], and then 2 is appended to give
            // [1, 2].
            dismissExpiredRemind(randomType);

            // Removing before adding keeps each type in the queue at most once and moves a resent
            // type to the newest end.
            typeQueue.remove(Integer.valueOf(randomType));
            typeQueue.add(randomType);
        }
    }

    /**
     * Cancels the notification of the given type and drops every entry of that type from
     * typeQueue. Nothing happens if the type is not queued, even if its notification is showing.
     */
    public final void dismissNotification(int type) {
        if (typeQueue == null || typeQueue.isEmpty()) {
            return;
        }

        for (Iterator<Integer> ite = typeQueue.iterator(); ite.hasNext(); ) {
            int next = ite.next();
            if (type != next) {
                continue;
            }


            Reminder reminder = createRemind(next);
            if (reminder != null) {
                LOG.detail("==> dismissNotificationIfComplete");
                reminder.dismiss();
            }

            // Removing through the iterator avoids a ConcurrentModificationException during the
            // loop.
            ite.remove();
        }
    }

    /**
     * Does nothing below the cap. Otherwise it removes the oldest type and cancels its
     * notification, unless that type is exceptType, which the caller re-adds.
     */
    private void dismissExpiredRemind(int exceptType) {
        if (typeQueue.size() < PRE_REMIND_TYPE_MAX_COUNT) {
            return;
        }

        // The size check guarantees poll returns a non-null value here, so unboxing cannot fail.
        int oldType = typeQueue.poll();
        if (exceptType == oldType) {
            return;
        }

        Reminder oldReminder = createRemind(oldType);
        if (oldReminder != null) {
            LOG.detail("Dismiss notification for type: " + oldType);
            oldReminder.dismiss();
        }
    }

    /**
     * Maps a type code to a new Reminder item; codes other than 0 to 4 give null, which each
     * caller checks.
     */
    private Reminder createRemind(int type) {
        switch (type) {
            case REMIND_JUNK_CLEAN:
                return new JunkCleanRemind(context);
            case REMIND_PHONE_BOOST:
                return new PhoneBoostRemind(context);
            case REMIND_COOL_DOWN_CPU:
                return new CpuCoolerRemind(context);
            case REMIND_BATTERY_DRAIN:
                return new BatterySaverRemind(context);
            case REMIND_APP_LOCK:
                return new AppLockRemind(context);
            default:
        }
        return null;
    }

    /**
     * To log the notification sent by different entrance, match method {@link RemindManager#getTypeName}.
     *
     * @param remindType the remind type
     */
    public static void logNotifyEvent(int remindType) {
        // Event names are "notify_" plus the type name, e.g. REMIND_CALL_ASSISTANT_BLOCK gives
        // "notify_CallBlock"; an unknown type gives just "notify_".
        AnalyticsManager.getInstance().sendEvent("notify_" + getTypeName(remindType), null);
    }

    private static String getTypeName(int remindType) {
        switch (remindType) {
            case REMIND_JUNK_CLEAN:
                return "JunkClean";
            case REMIND_PHONE_BOOST:
                return "PhoneBoost";
            case REMIND_COOL_DOWN_CPU:
                return "CoolDownCPU";
            case REMIND_BATTERY_DRAIN:
                return "BatteryDrain";
            case REMIND_APP_LOCK:
                return "AppLock";
            case REMIND_GAME_BOOST:
                return "GameBoost";
            case REMIND_CALL_ASSISTANT_BLOCK:
                return "CallBlock";
            case REMIND_CLIPBOARD:
                return "Clipboard";
            case REMIND_APPDIARY:
                return "AppDiary";
            case REMIND_ANTIVIRUS:
                return "Antivirus";
            default:
        }
        return "";
    }
}
