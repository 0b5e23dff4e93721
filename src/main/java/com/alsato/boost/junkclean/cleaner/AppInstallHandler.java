/*
 * Reacts to package install, replace and remove events by offering cleanup dialogs. On install it
 * records the app's display name through AppNameHelper. Then, for a fresh install of another
 * package with the APK reminder on, it scans storage for an .apk of that package and posts a
 * delete-APK dialog if one is found; replace does the same scan without saving the name. On remove
 * it builds a ResidualFilesInfo from the stored name and PathRegistry's paths and posts a
 * throttled dialog activity.
 */
package com.alsato.boost.junkclean.cleaner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.receiver.RecommendReceiverRegistry;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.model.FileRecord;
import com.alsato.boost.junkclean.model.PathSize;
import com.alsato.boost.junkclean.model.ResidualFilesInfo;
import com.alsato.boost.junkclean.ui.DeleteApkDialogLauncher;
import com.alsato.boost.junkclean.ui.activity.DeleteResidualFilesDialogActivity;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.alsato.boost.main.reminder.RemindManager;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import java.io.File;

public class AppInstallHandler implements RecommendReceiverRegistry.RecommendReceiverCallback {
    private static final ThinkLog LOG = ThinkLog.getLogger(AppInstallHandler.class);

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds this object, and that thread must have a looper.
     */
    private Handler handler = new Handler();

    @Override
    public boolean onAppInstalled(final Context context, final String packageName, boolean replacing) {
        //保存应用名称信息
        AppNameHelper appNameHelper = new AppNameHelper(context);
        // The name is stored only when the installed app reports a non-empty one: no earlier name
        // means insert, a different one means update, an equal one changes nothing. onAppRemoved
        // later reads it back once the package is gone.
        String appName = AppNameHelper.getInstalledAppName(context, packageName);
        if (!TextUtils.isEmpty(appName)) {
            String oldName = appNameHelper.getAppName(packageName);
            if (TextUtils.isEmpty(oldName) && !TextUtils.isEmpty(appName)) {
                appNameHelper.helper.insertAppName(appName, packageName);
                AppNameHelper.logger.detail("Insert app name, appName: " + appName + " ,packageName: " + packageName);
            } else if (!TextUtils.isEmpty(appName) && !appName.equals(oldName)) {
                appNameHelper.helper.updateAppName(appName, packageName);
                AppNameHelper.logger.detail("Update app name, appName: " + appName + " ,packageName: " + packageName);
            } else {
                AppNameHelper.logger.detail("An exist app name no need to update");
            }
        }

        // Replacement events and the package named by CountryCodeProvider return false before any
        // scan.
        if (replacing) {
            return false;
        }

        if (CountryCodeProvider.getPackageName().equals(packageName)) {
            return false;
        }

        // 返回boolean值，判断是否弹窗成功
        final boolean[] hasShownDialog = {false};

        if (ReminderPrefs.isApkInstallReminderEnabled(RemindManager.getInstance(context).context)) {
            new ApkFinder(context, packageName, new ApkFinder.Callback() {
                @Override
                public void onApkFound(final FileRecord apkItem) {
                    // find() reports null for each non-matching file, so this branch can run many
                    // times before a hit; it only logs.
                    if (apkItem == null) {
                        LOG.detail("Do not find apk, not show delete dialog, packageName: " + packageName);
                        hasShownDialog[0] = false;
                        return;
                    }
                    LOG.detail("Show DeleteApkDialog");
                    // The dialog launch is posted to the handler rather than run here, so it
                    // happens on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeleteApkDialogLauncher.startDialog(context, apkItem, false);
                        }
                    });
                    hasShownDialog[0] = true;
                }
            }).find();
        }

        return hasShownDialog[0];
    }

    @Override
    public boolean onAppReplaced(final Context context, final String packageName, boolean replacing) {
        LOG.detail("==> onAppReplaced");
        if (replacing) {
            return false;
        }

        if (CountryCodeProvider.getPackageName().equals(packageName)) {
            return false;
        }

        final boolean[] hasShownDialog = {false};

        if (ReminderPrefs.isApkInstallReminderEnabled(RemindManager.getInstance(context).context)) {
            new ApkFinder(context, packageName, new ApkFinder.Callback() {
                @Override
                public void onApkFound(final FileRecord apkItem) {
                    if (apkItem == null) {
                        LOG.detail("Do not find apk, not show delete dialog, packageName: " + packageName);
                        hasShownDialog[0] = false;
                        return;
                    }
                    // Same flow as onAppInstalled, except that the dialog is started with true and
                    // no app name is recorded.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeleteApkDialogLauncher.startDialog(context, apkItem, true);
                        }
                    });
                    hasShownDialog[0] = true;
                }
            }).find();
        }

        return hasShownDialog[0];
    }

    @Override
    public boolean onAppRemoved(final Context context, String packageName, boolean replacing) {
        if (replacing) {
            return false;
        }

        if (context.getPackageName().equals(packageName)) {
            return false;
        }

        if (!ReminderPrefs.isUninstalledAppsEnabled(RemindManager.getInstance(context).context)) {
            return false;
        }

        AppNameHelper appNameHelper = new AppNameHelper(context);
        // This display name exists only if onAppInstalled saved it when the package was installed.
        String appName = appNameHelper.getAppName(packageName);

        final ResidualFilesInfo residualFilesInfo = new ResidualFilesInfo();
        residualFilesInfo.path = appName;
        residualFilesInfo.files = PathRegistry.lookup(packageName);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A stored -1 (never shown) passes. Otherwise the gap must exceed 300,000 ms, so a
                // removal 2 minutes (120,000 ms) after the last dialog is skipped, while a
                // negative gap after a clock change also passes.
                long lastShownTime = JunkCleanSettings.getLastShowDeleteResidualFilesDialogTime(context);
                long betweenTime = System.currentTimeMillis() - lastShownTime;
                // Show the dialog at most once every 5 minutes
                if (lastShownTime < 0 || betweenTime > 5 * 60 * 1000 || betweenTime < 0) {
                    Context appContext = context.getApplicationContext();
                    Intent intent = new Intent(appContext, DeleteResidualFilesDialogActivity.class);
                    intent.putExtra("residual_files_info", residualFilesInfo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        appContext.startActivity(intent);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    // The time is saved even when startActivity threw, so a failed launch still
                    // holds off another try for 5 minutes.
                    JunkCleanSettings.setLastShowDeleteResidualFilesDialogTime(context, System.currentTimeMillis());
                }
            }
        });

        // Returns true whenever the post is made, including when the throttle later skips the
        // dialog.
        return true;
    }

    /**
     * Looks for the first .apk file on storage whose package name equals the given one and reports
     * it through Callback.
     */
    public static final class ApkFinder {
        Context context;
        String packageName;
        Callback callback;

        /**
         * Set on the first match; isCancelled returns it so the scan is asked to stop.
         */
        boolean found = false;
        FileRecord apk;

        ApkFinder(Context context, String packageName, Callback callback) {
            this.context = context;
            this.packageName = packageName;
            this.callback = callback;
        }

        public final void find() {
            JunkCleanUtil.scanFiles(".apk", new JunkFileCallback() {
                @Override
                public boolean isCancelled() {
                    return found;
                }

                @Override
                public void onFile(PathSize path) {
                    String filePath = path.path;
                    File file = new File(filePath);
                    if (file.exists()) {
                        // Only files that exist are parsed, and only while no match is stored; an
                        // APK that yields no info falls through to the null report.
                        if (apk == null) {
                            AndroidUtils.AppInfo appInfo = AndroidUtils.getApkInfo(context.getPackageManager(), file);
                            if (appInfo != null && packageName.equals(appInfo.packageName)) {
                                found = true;

                                apk = new FileRecord();
                                apk.appName = appInfo.label;
                                apk.packageName = appInfo.packageName;
                                apk.size = file.length();
                                apk.path = file.getAbsolutePath();

                                callback.onApkFound(apk);

                                return;
                            }
                        }
                    }

                    callback.onApkFound(null);
                }
            });
        }

        public interface Callback {
            void onApkFound(FileRecord apkItem);
        }
    }
}
