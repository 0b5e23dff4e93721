/*
 * Downloads an update APK as queued background work without any notification. start checks the
 * update mode and enqueues the version info. onCreate creates the latch and the task manager and
 * attaches the listener, so it must run before onHandleWork. onHandleWork builds one download task
 * and then blocks its worker thread on the latch until the listener reports completion,
 * cancellation or error, or until ten minutes pass. Each outcome is passed back to the
 * UpdateController singleton.
 */
package com.welvelix.common.appupdate;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.welvelix.common.ThinkLog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadBackgroundService4Update extends JobIntentService {

    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("2300180A330817033C0A16290E15025B3A143B060202"));

    /**
     * Set by onHandleWork and read by the listener callbacks, so each callback reports the version
     * being downloaded.
     */
    private UpdateController.VersionInfo versionInfo;

    /**
     * Has a count of one. Any of the three end callbacks releases it, which lets onHandleWork
     * return and the work finish.
     */
    private CountDownLatch downloadLatch;

    /**
     * Only DownloadBackground mode is accepted. Any other mode is logged and dropped without
     * enqueuing anything.
     */
    public static void start(Context context, UpdateController.VersionInfo versionInfo) {
        if (versionInfo.updateMode != UpdateController.UpdateMode.DownloadBackground) {
            logger.debug("UpdateMode must be DownloadBackground");
            return;
        }

        Intent intent = new Intent(context, DownloadBackgroundService4Update.class);
        intent.putExtra(UpdateController.EXTRA_VERSION_INFO, versionInfo);

        // JobIntentService requires the same job ID on every enqueue of this service class.
        enqueueWork(context, DownloadBackgroundService4Update.class, 2018112210, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloadLatch = new CountDownLatch(1);
        downloader = new DownloadTaskManager();
        // The listener is attached before any task is added, so no callback is missed.
        downloader.listener = downloadListener;
    }

    @Override
    public final void onHandleWork(Intent intent) {
        versionInfo = intent.getParcelableExtra(UpdateController.EXTRA_VERSION_INFO);
        if (versionInfo == null) {
            logger.detail("Can not getParcelableExtra: " + UpdateController.EXTRA_VERSION_INFO);
            return;
        }

        // The URL's hashCode serves as the task id, so the same URL always maps to the same id.
        // The target path is the apkFilePath that UpdateController set before starting the
        // service.
        DownloadTaskManager.DownloadTask task = new DownloadTaskManager.DownloadTask(
                versionInfo.downloadUrl.hashCode(),
                versionInfo.downloadUrl,
                versionInfo.apkFilePath,
                versionInfo.md5);

        // Any leftover tasks are cancelled first, so only this version's download runs.
        if (downloader.hasTasks()) {
            downloader.cancelAll();
        }
        downloader.addTask(task);

        try {
            // Wait until the download ends, at most 10 minutes
            downloadLatch.await(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            logger.error(e);
        }
    }

    private DownloadTaskManager downloader;

    private DownloadTaskManager.DownloadListenerAdapter downloadListener = new DownloadTaskManager.DownloadListenerAdapter() {
        @Override
        public void onComplete() {
            logger.notice("Download for update complete");
            // In background mode installApk only records the downloaded file in storage and clears
            // the controller's updating flag. The install dialog is shown on a later checkUpdate.
            UpdateController.getInstance().installApk(DownloadBackgroundService4Update.this, versionInfo);
            downloadLatch.countDown();
        }

        @Override
        public void onProgress(long totalSize, long downloadedSize) {
            logger.notice("Download for update progress update, " + downloadedSize + "/" + totalSize);
        }

        @Override
        public void onCancelled(DownloadTaskManager.DownloadTask task) {
            logger.notice("Download for update cancelled, url: " + task.url);
            UpdateController.getInstance().onDownloadCancelled(versionInfo);
            downloadLatch.countDown();
        }

        @Override
        public void onError(DownloadTaskManager.DownloadTask task, int error) {
            logger.debug("Download for update failed, errorCode=" + error);

            // A partly written file is deleted, so the controller never finds a broken APK at the
            // stored path.
            File targetFile = new File(task.targetPath);
            if (targetFile.exists()) {
                boolean deleted = targetFile.delete();
                if (!deleted) {
                    logger.debug("Fail to delete the error file.");
                }
            }

            UpdateController.getInstance().onDownloadFailed(versionInfo);
            downloadLatch.countDown();
        }
    };
}
