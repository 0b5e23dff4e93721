/*
 * Reacts to package install and replace events delivered through RecommendReceiverRegistry, but
 * only while realtime monitoring is enabled in AntivirusPrefs. A replaced app is not scanned.
 * Instead, a stored count of upgraded, unscanned apps is raised, and once it reaches five a
 * notification is posted that opens the antivirus page of MainActivity. A newly installed app is
 * skipped if it is on the ignored list; otherwise it is scanned with the shared ScanEngineHolder
 * engine. A threat above the score threshold opens RealtimeVirusDetectedActivity, while a
 * lower-scoring threat only shows a long toast. All UI work is posted to a Handler, while the scan
 * runs on the thread that calls onAppInstalled.
 */
package com.alsato.boost.antivirus.protection;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.antivirus.ui.activity.RealtimeVirusDetectedActivity;
import com.alsato.boost.common.avengine.model.ScanResult;
import com.alsato.boost.common.avengine.scan.ScanEngineHolder;
import com.alsato.boost.common.avengine.scan.VirusScanner;
import com.alsato.boost.common.avengine.engine.ScanCallback;
import com.alsato.boost.common.receiver.RecommendReceiverRegistry;
import com.alsato.boost.common.ui.view.ContextTag;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.compat.ToastCompat;

import java.util.Collections;
import java.util.List;

public class RealtimeScanListener implements RecommendReceiverRegistry.RecommendReceiverCallback {

    private static final ThinkLog LOG = ThinkLog.getLogger(RealtimeScanListener.class);

    /**
     * Bound to the looper of the thread that constructs this object. The notification, the
     * activity start and the toast are all posted through it.
     */
    private Handler handler;

    /**
     * Used for one-package scans. It never cancels, ignores progress and only reports errors.
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onProgress(ScanResult scanResult, int progress) {
        }

        @Override
        public void onError(int errorType) {
            // Only positive error types are sent, with the value under "count"; zero or negative
            // values are dropped.
            if (errorType > 0) {
                AnalyticsManager.getInstance().sendEvent("realtime_scan_virus_3rd_party",
                        new AnalyticsManager.ParamsBuilder().putInt("count", errorType).params);
            }
        }

        @Override
        public void onErrorText(String e) {
            LOG.debug(e);
        }
    };

    public RealtimeScanListener() {
        // The no-argument Handler uses the calling thread's Looper, so the constructor must run on
        // a thread that has one; otherwise Handler throws.
        this.handler = new Handler();
    }

    @Override
    public boolean onAppReplaced(final Context context, final String packageName, boolean newInstall) {
        // With monitoring off, nothing is counted or shown, and the method returns false.
        if (AntivirusPrefs.isRealtimeMonitorEnabled(context)) {

            // A read, increment and write of the stored counter. Nothing here resets it, so every
            // replacement from the fifth on posts again. For example, the fifth replacement stores
            // 5 and shows 5, and the sixth stores and shows 6.
            int count = AntivirusPrefs.getUpgradedNonScannedAppsCount(context);
            count++;
            AntivirusPrefs.setUpgradedNonScannedAppsCount(context, count);

            if (count >= 5) {
                final int finalCount = count;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RemindManager remindManager = RemindManager.getInstance(context);
                        Context appContext = remindManager.context;
                        // Notification channels exist from API 26 on. The "antivirus" channel must
                        // exist before a notification uses it there. It is created with high
                        // importance but no sound or vibration, and creating the same id again
                        // does not duplicate it.
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationManager notificationManager =
                                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                NotificationChannel channel = new NotificationChannel("antivirus",
                                        appContext.getString(R.string.a33), NotificationManager.IMPORTANCE_HIGH);
                                channel.setSound(null, null);
                                channel.enableVibration(false);
                                notificationManager.createNotificationChannel(channel);
                            }
                        }
                        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.he);
                        Intent intent = new Intent(appContext, MainActivity.class);
                        intent.setAction("action_jump_feature_page_antivirus");
                        intent.putExtra("source", "Notification");
                        // Request code 0 with FLAG_UPDATE_CURRENT makes each new notice reuse and
                        // refresh the same PendingIntent. FLAG_IMMUTABLE is required on newer
                        // platform levels.
                        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "antivirus");
                        // Lets the message wrap over several lines. The message is an HTML string
                        // resource filled with the upgraded-app count.
                        views.setBoolean(R.id.a21, "setSingleLine", false);
                        views.setTextViewText(R.id.a21, Html.fromHtml(
                                appContext.getResources().getString(R.string.a1g, finalCount)));
                        // The custom layout is filled by view id: one view is hidden, and an image
                        // and a second text are set.
                        views.setViewVisibility(R.id.yd, View.GONE);
                        views.setImageViewResource(R.id.kq, R.drawable.px);
                        views.setTextViewText(R.id.by, appContext.getString(R.string.wc));
                        builder.setCustomContentView(views);
                        NotificationCompat.Builder iconBuilder = builder.setSmallIcon(R.drawable.py);
                        iconBuilder.setContentIntent(pendingIntent);
                        // NotificationCompat.Builder setters return the same builder, so builder,
                        // iconBuilder and timedBuilder are one object, and every setting ends up
                        // in builder.build().
                        NotificationCompat.Builder timedBuilder = iconBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
                        timedBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        timedBuilder.setWhen(System.currentTimeMillis());
                        NotificationManager notificationManager =
                                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // A fixed notification id makes each new notice replace the previous
                            // one rather than stack.
                            notificationManager.notify(190719, builder.build());
                            RemindManager.logNotifyEvent(9);
                        }
                    }
                });
            }
        }
        // Replacements always return false, whether or not a notice was posted.
        return false;
    }

    @Override
    public boolean onAppInstalled(final Context context, final String packageName,
                                 boolean newInstall) {
        if (AntivirusPrefs.isRealtimeMonitorEnabled(context)) {

            // The ignored list is read from the database on every install. Package names are
            // compared case-insensitively, and the first match returns false without scanning.
            List<IgnoredApp> ignoredApps = IgnoredAppManager.getInstance(context)
                    .getIgnoredApps();
            for (IgnoredApp ignoredApp : ignoredApps) {
                if (ignoredApp.mPackageName.equalsIgnoreCase(packageName)) {
                    LOG.detail("ignored this app: " + packageName);
                    return false;
                }
            }

            ScanEngineHolder scanEngineHolder = ScanEngineHolder.getInstance(context);
            VirusScanner scanner = scanEngineHolder.engine;
            // Scans only this package. An empty result list gives null, and nothing more happens.
            List<ScanResult> scanResults = scanner.scanPackages(scanCallback,
                    Collections.singletonList(scanner.getPackageInfo(packageName)));
            final ScanResult scanResult = !scanResults.isEmpty() ? scanResults.get(0) : null;

            // Risk level 2 marks the scanned app as a threat
            if (scanResult != null && scanResult.riskLevel == 2) {
                // The score threshold splits threats into two paths. Above it, the detection
                // activity is opened and the method returns true. Otherwise a toast is shown and
                // the method returns false.
                if (ScanEngineHolder.isAboveThreshold(scanResult.scanScore)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            RealtimeVirusDetectedActivity.start2(context, scanResult);
                        }
                    });
                    // This is the only path on which onAppInstalled returns true.
                    return true;
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message is a string resource filled with the app's name.
                            // ContextTag carries the context and that text, read back below as
                            // appContext and key.
                            String text = context.getString(R.string.a4z,
                                    AndroidUtils.getAppName(context, packageName));
                            ContextTag contextTag = new ContextTag(context, text);
                            LayoutInflater inflater = (LayoutInflater) contextTag.appContext
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Converts 100 dp to pixels for the current screen. For example, a
                            // density of 2.0 gives a 200 px offset above the bottom edge.
                            int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F,
                                    contextTag.appContext.getResources().getDisplayMetrics());
                            // Uses a custom toast from an inflated layout unless ToastCompat asks
                            // for the system toast or no inflater is available. The return stops a
                            // second toast from also being shown.
                            if (!ToastCompat.shouldUseSystemToast() && inflater != null) {
                                View view = inflater.inflate(R.layout.jq, null);
                                ((TextView) view.findViewById(R.id.text)).setText(contextTag.key);
                                Toast toast = new Toast(contextTag.appContext.getApplicationContext());
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(view);
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                                toast.show();
                                return;
                            }
                            Toast toast = Toast.makeText(contextTag.appContext.getApplicationContext(),
                                    contextTag.key, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                            toast.show();
                        }
                    });
                }
            }
        }
        return false;
    }

    @Override
    public boolean onAppRemoved(Context context, String packageName, boolean replace) {
        // Removals are ignored and always return false.
        return false;
    }
}
