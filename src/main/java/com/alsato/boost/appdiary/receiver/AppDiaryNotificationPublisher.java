/*
 * Handles a broadcast by posting the app diary notification, but only when the daily report
 * preference is on and the usage check passes. On Android O and later it first registers the
 * "app_diary" channel, with high importance, no sound and no vibration, because the builder posts
 * to that channel id. The notification uses a custom RemoteViews layout, and tapping it opens
 * MainActivity with the app diary action and a "Notification" source. A fixed notification id
 * means each post replaces the one before.
 */
package com.alsato.boost.appdiary.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.appdiary.config.DiaryPrefs;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

public class AppDiaryNotificationPublisher extends BroadcastReceiver {
    private static final ThinkLog log = ThinkLog.forTag("AppDiaryNotificationPublisher");

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null) {
            log.detail("==> onReceive");

            // The preference defaults to false, so nothing is posted until the user turns the
            // report on.
            if (!DiaryPrefs.isDailyReportEnabled(context)) {
                log.detail("daily report not enabled");
                return;
            }

            // Leaves without posting unless the device is Lollipop MR1 or later and
            // PermissionHelper reports usage permission granted.
            if (!PermissionHelper.isLollipopMr1OrLater() || !PermissionHelper.isUsageGranted(context))
                return;

            RemindManager remindManager =
                RemindManager.getInstance(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm =
                    (NotificationManager) remindManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                // Runs on every receive; creating a channel whose id already exists does not add a
                // second channel.
                NotificationChannel ch = new NotificationChannel("app_diary",
                    remindManager.context.getString(R.string.a35),
                    NotificationManager.IMPORTANCE_HIGH);
                ch.setSound(null,null);
                ch.enableVibration(false);
                nm.createNotificationChannel(ch);
                }
            }

            RemoteViews contentViews =
                new RemoteViews(remindManager.context.getPackageName(), R.layout.he);

            Intent activityIntent = new Intent(remindManager.context, MainActivity.class);
            activityIntent.setAction("action_jump_feature_page_app_diary");
            activityIntent.putExtra("source", "Notification");
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with request
            // code 0, and FLAG_IMMUTABLE stops other apps from changing the wrapped intent.
            PendingIntent activityPendingIntent = PendingIntent.getActivity(remindManager.context, 0,
                activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(remindManager.context,"app_diary");

            contentViews.setTextViewText(R.id.a21, Html.fromHtml(remindManager.context
                .getResources().getString(R.string.a35)));
            contentViews.setTextViewText(R.id.yd, remindManager.context.getString(R.string.x7));
            contentViews.setImageViewResource(R.id.kq, R.drawable.pz);
            contentViews.setTextViewText(R.id.by, remindManager.context.getString(R.string.cu));
            builder.setContent(contentViews);
            NotificationCompat.Builder iconBuilder = builder.setSmallIcon(R.drawable.q0);
            iconBuilder.setContentIntent(activityPendingIntent);
            // Auto-cancel dismisses the notification once the user taps it.
            NotificationCompat.Builder timedBuilder = iconBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
            timedBuilder.setPriority(1);
            timedBuilder.setWhen(System.currentTimeMillis());

            NotificationManager nm =
                (NotificationManager) remindManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // The event is logged only after the notification manager was found and notify was
                // called.
                nm.notify(190307, builder.build());
                RemindManager.logNotifyEvent(8);
            }
        }
    }
}
