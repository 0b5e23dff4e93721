/*
 * Downloads an update APK as a started foreground service that shows an ongoing, silent
 * notification with a progress bar. start checks the update mode and launches the service.
 * onCreate creates the notification channel on Android O and later, builds the notification from
 * the controller's app info provider and enters the foreground. It then creates the task manager
 * and attaches the listener. onStartCommand reads the version info and replaces any queued task
 * with one for that URL. The listener refreshes the notification as progress arrives, asks the
 * controller to install the APK on completion, and stops the service on completion or error.
 */
package com.welvelix.common.appupdate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

import java.io.File;

public class DownloadForegroundService4Update extends Service {

    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("2300180A330817033C0A16290E15025B3A143B060202"));

    private NotificationCompat.Builder notificationBuilder;

    /**
     * Only DownloadForeground mode is accepted. Any other mode is logged and ignored.
     */
    public static void start(Context context, UpdateController.VersionInfo versionInfo) {
        if (versionInfo.updateMode != UpdateController.UpdateMode.DownloadForeground) {
            logger.debug("UpdateMode must be DownloadForeground");
            return;
        }

        Intent intent = new Intent(context, DownloadForegroundService4Update.class);
        intent.putExtra(UpdateController.EXTRA_VERSION_INFO, versionInfo);
        // A service launched this way must call startForeground soon after it starts, and onCreate
        // does so.
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from Android O onward, so older versions skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Create a channel
                NotificationChannel channel = new NotificationChannel("update",
                        getString(com.welvelix.common.appupdate.R.string.update), NotificationManager.IMPORTANCE_DEFAULT);
                // Sound and vibration are turned off, so the repeated progress updates stay
                // silent.
                channel.setSound(null, null);
                channel.enableVibration(false);

                manager.createNotificationChannel(channel);
            }
        }

        // The accent colour and app name come from the provider. Without it the notification cannot
        // be built, so the service fails in onCreate.
        UpdateController.AppInfoProvider appInfoProvider = UpdateController.getInstance().appInfoProvider;
        // A missing provider throws here, which stops the service from being created at all.
        if (appInfoProvider == null) {
            throw new IllegalStateException("UpdateController is not inited");
        }

        // The channel id must match the "update" channel created above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "update")
                .setSmallIcon(R.drawable.pw);
        builder.setColor(appInfoProvider.getThemeColor());
        notificationBuilder = builder
                .setContentTitle(appInfoProvider.getAppName())
                .setContentText(getString(com.welvelix.common.appupdate.R.string.notification_message_downloading_new_version))
                .setSound((Uri) null)
                .setOngoing(true);
        // onProgress reuses this same notification ID, so each update replaces this notification
        // rather than adding a new one.
        startForeground(2016030701, notificationBuilder.build());

        downloader = new DownloadTaskManager();
        downloader.listener = downloadListener;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            logger.detail("intent is null");
            return START_NOT_STICKY;
        }

        // Stored in a field because the listener callbacks need it later, outside this method.
        versionInfo = intent.getParcelableExtra(UpdateController.EXTRA_VERSION_INFO);
        if (versionInfo == null) {
            logger.detail("Can not getParcelableExtra: " + UpdateController.EXTRA_VERSION_INFO);
            return START_NOT_STICKY;
        }

        DownloadTaskManager.DownloadTask task = new DownloadTaskManager.DownloadTask(
                versionInfo.downloadUrl.hashCode(),
                versionInfo.downloadUrl,
                versionInfo.apkFilePath,
                versionInfo.md5);

        // A repeated start replaces the running task with one for the newest intent.
        if (downloader.hasTasks()) {
            downloader.cancelAll();
        }
        downloader.addTask(task);

        // The service is not recreated if the system kills it. The download is then simply lost.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is only started.
        return null;
    }

    private UpdateController.VersionInfo versionInfo;

    private DownloadTaskManager downloader;

    /**
     * Callbacks on this listener are the only path to stopSelf.
     */
    private DownloadTaskManager.DownloadListenerAdapter downloadListener = new DownloadTaskManager.DownloadListenerAdapter() {
        @Override
        public void onComplete() {
            logger.notice("Download for update complete");
            // In foreground mode installApk launches the system package installer for the
            // downloaded file straight away.
            UpdateController.getInstance().installApk(DownloadForegroundService4Update.this, versionInfo);
            // Stopping the service triggers onDestroy, which removes the notification.
            stopSelf();
        }

        @Override
        public void onProgress(long totalSize, long downloadedSize) {
            logger.notice("Download for update progress update, " + downloadedSize + "/" + totalSize);
            if (notificationBuilder != null) {
                // Doing the math in double keeps the product in range and gives a 0 to 100
                // percentage. For example, 3,000,000 of 12,000,000 bytes gives 25.
                int progress = (int) ((double) downloadedSize * 100 / (double) totalSize);
                notificationBuilder.setProgress(100, progress, false);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.notify(2016030701, notificationBuilder.build());
                }
            }
        }

        @Override
        public void onCancelled(DownloadTaskManager.DownloadTask task) {
            // Unlike completion and error, a cancel leaves the service running.
            logger.notice("Download for update cancelled, url: " + task.url);
            UpdateController.getInstance().onDownloadCancelled(versionInfo);
        }

        @Override
        public void onError(DownloadTaskManager.DownloadTask task, int error) {
            logger.debug("Download for update failed, errorCode=" + error);

            // The partial file is removed, so no incomplete APK stays in the download directory.
            File targetFile = new File(task.targetPath);
            if (targetFile.exists()) {
                boolean deleted = targetFile.delete();
                if (!deleted) {
                    logger.debug("Fail to delete the error file.");
                }
            }

            // onDownloadFailed changes nothing for foreground mode, because it only clears the
            // updating flag for background downloads.
            UpdateController.getInstance().onDownloadFailed(versionInfo);
            stopSelf();
        }
    };
}
