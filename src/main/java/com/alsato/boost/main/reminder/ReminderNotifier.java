/*
 * Posts one reminder notification, built from a NotificationInfo on a custom RemoteViews layout,
 * that opens MainActivity when tapped. showReminderNotification first makes sure the channel
 * exists on Android 8.0 and later, then fills or hides the layout fields. It posts under the
 * caller's notificationId, so a later call with the same id replaces the earlier notification. It
 * returns false only when the NotificationManager is unavailable.
 */
package com.alsato.boost.main.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.main.notification.NotificationInfo;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;

public final class ReminderNotifier {
   private static void createNotificationChannel(Context context) {
      if (Build.VERSION.SDK_INT >= 26) {
         NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService("notification");
         if (notificationManager == null) {
            return;
         }

         // Importance 3 is IMPORTANCE_DEFAULT. Creating a channel whose id already exists does not
         // reset its importance, so this can run before every post.
         NotificationChannel optimizationChannel = new NotificationChannel("optimization_reminder", context.getString(R.string.cm), 3);
         notificationManager.createNotificationChannel(optimizationChannel);
      }

   }

   public static boolean showReminderNotification(Context context, NotificationInfo info, int notificationId) {
      createNotificationChannel(context);
      RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.he);
      Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
      // Intents that differ only in extras count as the same PendingIntent. Using the package name
      // as the action gives each package its own PendingIntent under request code 0, and
      // FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
      intent.setAction(info.packageName);
      intent.putExtra("source", "Notification");
      PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "optimization_reminder");
      // An empty or null title or text is hidden with GONE instead of being shown blank.
      if (!TextUtils.isEmpty(info.title)) {
         contentView.setTextViewText(R.id.a21, info.title);
      } else {
         contentView.setViewVisibility(R.id.a21, View.GONE);
      }

      if (!TextUtils.isEmpty(info.text)) {
         contentView.setTextViewText(R.id.yd, info.text);
      } else {
         contentView.setViewVisibility(R.id.yd, View.GONE);
      }

      Bitmap b = info.icon;
      if (b != null) {
         contentView.setImageViewBitmap(R.id.kq, b);
      } else {
         contentView.setImageViewResource(R.id.kq, info.importance);
      }

      contentView.setTextViewText(R.id.by, info.subText);
      notificationBuilder.setCustomContentView(contentView);
      NotificationCompat.Builder builder = notificationBuilder.setSmallIcon(info.notificationId);
      builder.setContentIntent(pendingIntent);
      builder = builder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
      // Priority -1 is PRIORITY_LOW, used before Android 8.0, and visibility -1 is
      // VISIBILITY_SECRET, which keeps the notification off a secure lock screen.
      builder.setPriority(-1);
      builder.setVisibility(-1);
      builder.setWhen(System.currentTimeMillis());
      NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager == null) {
         return false;
      }

      notificationManager.notify(notificationId, notificationBuilder.build());
      return true;
   }
}
