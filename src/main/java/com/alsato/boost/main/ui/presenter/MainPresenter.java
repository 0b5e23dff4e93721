/*
 * Drives the main screen: when a view attaches, it runs a series of background chores. Each chore
 * compares the current time with a stored timestamp and, when the gap is past its limit or
 * negative, starts a job and saves the new time. It also sends one-off device analytics and, for a
 * valid package, starts a Play licensing check whose not-licensed result goes to the view.
 * onResume and onPause pair theme color refresh with EventBus registration, toggle starts a
 * game-list init task, and onViewDetached releases that task and the license checker.
 */
package com.alsato.boost.main.ui.presenter;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.service.CleanLockedAppDBJobIntentService;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.LicenseManager;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.gameboost.GameBoostPrefs;
import com.alsato.boost.gameboost.task.InitGamesTask;
import com.alsato.boost.junkclean.cleaner.task.AppNameUpdateTask;
import com.alsato.boost.junkclean.service.CleanPackageToNameDBJobIntentService;
import com.alsato.boost.main.ui.contract.ScanContract;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.service.SyncNCConfigJobIntentService;
import com.alsato.boost.similarphoto.SimilarPhotoSettings;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinJobIntentService;
import com.alsato.boost.whatsappcleaner.WhatsAppCleanerSettings;
import com.alsato.boost.whatsappcleaner.ui.service.CleanFileRecycleBinJobIntentService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.settings.AdSettings;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.dailyreport.DRService;
import com.welvelix.common.dailyreport.DailyReportConfig;
import com.welvelix.common.dailyreport.DailyReportController;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.device.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter of the main screen. When the view is taken it schedules the periodic
 * maintenance jobs, the daily report and the license check.
 */
public class MainPresenter extends BasePresenter implements ScanContract.Presenter {

    static final ThinkLog log = ThinkLog.getLogger(MainPresenter.class);

    /**
     * Task from the latest toggle call, kept so onViewDetached can clear its listener and cancel
     * it; null when none is running or after detach.
     */
    private InitGamesTask gameInitTask;
    /**
     * Created only when the package passes LicenseController.isValidPackage, and held so
     * onViewDetached can destroy its checker.
     */
    private LicenseManager licenseManager;

    /**
     * Every chore runs in one pass on each attach, but each is gated by its own stored timestamp,
     * so attaching again within a window starts nothing new. The callbacks and jobs get the
     * application context rather than the view's.
     */
    @Override
    public void onViewAttached(MvpView mvpView) {
        ScanContract.View view = (ScanContract.View) mvpView;

        // refresh promotion app
        AppPromotionController appPromotionController = AppPromotionController.getInstance(view.getContext());
        // No callback is passed, so the refresh result is not awaited here.
        appPromotionController.refreshPromotionApps(null);

        // refresh ad info
        AdSettings adSettings = AdSettings.getInstance();
        adSettings.refresh();

        final Context applicationContext = view.getContext().getApplicationContext();
        // update app's name every 24 hours
        long lastScanTime = AppPrefs.getLastScanAppNameTime(applicationContext);
        long duration = System.currentTimeMillis() - lastScanTime;

        // Runs when no scan was ever recorded (0 or less), when the clock went backwards (negative
        // duration), or after more than 86,400,000 ms (24 h). Example: a scan 25 h ago gives
        // 90,000,000 ms, which passes the check, so a new scan runs.
        if (lastScanTime <= 0 || duration < 0 || duration > 24 * 60 * 60 * 1000L) {
            AppNameUpdateTask task = new AppNameUpdateTask(applicationContext);
            task.listener = new AppNameUpdateTask.AppNameUpdateListener() {
                @Override
                public void onAppNamesUpdated() {
                    // The time is saved only when the update completes, so a scan that never
                    // finishes is tried again on the next attach.
                    AppPrefs.setLastScanAppNameTime(applicationContext, System.currentTimeMillis());
                    log.detail("Insert app name into db complete");
                }
            };
            TaskRunner.execute(task);
        }

        // daily report
        DailyReportController dailyReportController = DailyReportController.getInstance();
        long drNow = System.currentTimeMillis();
        ConfigObject skipConfig = DailyReportConfig.getConfig();
        // Waiting period after install before any daily report; 24 h when there is no remote
        // config or the key is absent.
        long skipTimeSinceInstall = skipConfig == null ? 24 * 60 * 60 * 1000L
                : skipConfig.getLongOrDefault("DelayTimeSinceFreshInstall", 24 * 60 * 60 * 1000L);
        // Skips only when now is after the install time and still inside the waiting period. If
        // installTime is not before now, the check falls through to the interval test. Example:
        // installed 3 h ago with the default period gives 10,800,000 < 86,400,000, so the report
        // is skipped.
        if (drNow > dailyReportController.installTime
                && drNow - dailyReportController.installTime < skipTimeSinceInstall) {
            DailyReportController.logger.info("Within skipTimeSinceInstall, no need to do DR");
        } else {
            ConfigObject intervalConfig = DailyReportConfig.getConfig();
            long drInterval = intervalConfig == null ? 24 * 60 * 60 * 1000L
                    : intervalConfig.getLongOrDefault("Interval", 24 * 60 * 60 * 1000L);
            // Defaults to 0 when no report was ever stored; then drNow minus 0 exceeds any normal
            // interval, so the first report is not held back here.
            long lastReportTime = dailyReportController.configStore.getLong(applicationContext, "last_report_time", 0L);
            if (drNow > lastReportTime && drNow - lastReportTime < drInterval) {
                DailyReportController.logger.info("Within drInterval, no need to do DR");
            } else {
                // Stored before the version check, so a report blocked by the min version code
                // still waits a full interval before the next try.
                dailyReportController.configStore.putLong(applicationContext, "last_report_time", drNow);
                AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionInfo(applicationContext,
                        applicationContext.getPackageName());
                if (versionInfo != null) {
                    long minVersionCode = DailyReportConfig.getMinVersionCode();
                    // A min version code of 0 or less turns this gate off; when the version info
                    // can't be read (null), the report is enqueued anyway.
                    if (minVersionCode > 0 && versionInfo.versionCode < minVersionCode) {
                        DailyReportController.logger.info("Less than the min version code. MinVersionCode: "
                                .concat(String.valueOf(minVersionCode)));
                    } else {
                        DRService.enqueue(applicationContext);
                    }
                } else {
                    DRService.enqueue(applicationContext);
                }
            }
        }

        // App Package Clean
        long currentTime = System.currentTimeMillis();
        long lastCleanPackageDbTime = AppPrefs.getLastCleanPackageToNameDbTime(applicationContext);
        long cleanPackageDuration = currentTime - lastCleanPackageDbTime;
        // Limit is 4 days (345,600,000 ms). The timestamp is saved right after the job is started,
        // not when it finishes, so a failed run still waits for the next 4-day window.
        if (lastCleanPackageDbTime < 0 || cleanPackageDuration > 4 * 24 * 60 * 60 * 1000L
                || cleanPackageDuration < 0) {
            CleanPackageToNameDBJobIntentService.start(applicationContext);
            AppPrefs.setLastCleanPackageToNameDbTime(applicationContext, currentTime);
        }

        // Clean App Lock Db
        long lastCleanLockedAppDbTime = LockConfig.getLastCleanLockedAppDbTime(applicationContext);
        long cleanLockedAppUsedDuration = currentTime - lastCleanLockedAppDbTime;
        // Same pattern with a 5-day limit (432,000,000 ms); the time is recorded as soon as the
        // job is enqueued.
        if (lastCleanLockedAppDbTime < 0 || cleanLockedAppUsedDuration > 5 * 24 * 60 * 60 * 1000L
                || cleanLockedAppUsedDuration < 0) {
            CleanLockedAppDBJobIntentService.enqueue(applicationContext);
            LockConfig.setLastCleanLockedAppDbTime(applicationContext, currentTime);
        }

        //  Sync NC Config
        long lastSyncNcConfigTime = NotificationPrefs.getLastSyncNcConfigTime(applicationContext);
        long syncNcConfigDuration = currentTime - lastSyncNcConfigTime;
        // Same pattern with a 6-day limit (518,400,000 ms).
        if (lastSyncNcConfigTime < 0 || syncNcConfigDuration > 6 * 24 * 60 * 60 * 1000L
                || syncNcConfigDuration < 0) {
            SyncNCConfigJobIntentService.startSync(applicationContext);
            NotificationPrefs.setLastSyncNcConfigTime(applicationContext, currentTime);
        }

        // Empty Similar Photo Recycle Bin
        long lastCleanRecyclePhotoBinTime = SimilarPhotoSettings.getLastCleanRecycledPhotoBinTime(applicationContext);
        long cleanRecyclePhotoBinUsedDuration = currentTime - lastCleanRecyclePhotoBinTime;
        // Same pattern with a 1-day limit (86,400,000 ms). Example: a stored time 30 h ago gives
        // 108,000,000 ms, so the bin is emptied.
        if (lastCleanRecyclePhotoBinTime < 0 || cleanRecyclePhotoBinUsedDuration > 1 * 24 * 60 * 60 * 1000L
                || cleanRecyclePhotoBinUsedDuration < 0) {
            CleanPhotoRecycleBinJobIntentService.enqueue(applicationContext);
            SimilarPhotoSettings.setLastCleanRecycledPhotoBinTime(applicationContext, currentTime);
        }

        // Empty Whats App Files Recycle Bin
        long lastCleanRecycledFilesTime = WhatsAppCleanerSettings.getLastCleanRecycledFilesTime(applicationContext);
        long cleanRecycledFilesUsedDuration = currentTime - lastCleanRecycledFilesTime;
        // Also a 1-day limit, tracked with its own timestamp, separate from the photo bin.
        if (lastCleanRecycledFilesTime < 0 || cleanRecycledFilesUsedDuration > 1 * 24 * 60 * 60 * 1000L
                || cleanRecycledFilesUsedDuration < 0) {
            CleanFileRecycleBinJobIntentService.enqueue(applicationContext);
            WhatsAppCleanerSettings.setLastCleanRecycledFilesTime(applicationContext, currentTime);
        }

        // Report S devices and pre-O devices once
        if (!AppPrefs.hasTrackedDInfo(applicationContext)) {
            if (DeviceUtils.isSDevice()) {
                AnalyticsManager.getInstance().sendEvent("is_s_device", new AnalyticsManager.ParamsBuilder()
                        .put("version", String.valueOf(Build.VERSION.SDK_INT)).params);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                AnalyticsManager.getInstance().sendEvent("is_pre_o", null);
            }
            AppPrefs.setTrackedDInfo(applicationContext);
        }

        // Check license
        if (LicenseController.isValidPackage(applicationContext)) {
            // A new manager replaces the field on each attach that passes the package check.
            licenseManager = new LicenseManager(applicationContext);
            LicenseManager manager = licenseManager;
            LicenseManager.LicenseResultListener resultListener = new LicenseManager.LicenseResultListener() {
                @Override
                public void onResult(int responseCode, int reason) {
                    // Only a not-licensed response reaches the view; other response codes are
                    // ignored. The view is read when the callback arrives because the licensing
                    // check answers asynchronously, and the view may have detached by then.
                    if (responseCode == LicenseManager.LicenseResultCode.APP_NOT_LICENSED) {
                        ScanContract.View view = (ScanContract.View) MainPresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.showProgress(reason);
                    }
                }
            };
            if (manager.checker == null) {
                String androidId = Settings.Secure.getString(manager.context.getContentResolver(), "android_id");
                manager.checker = new LicenseChecker(manager.context,
                        new ServerManagedPolicy(manager.context,
                                new AESObfuscator(LicenseManager.SALT, manager.context.getPackageName(), androidId)),
                        "YOUR_BASE64_LICENSE_PUBLIC_KEY");
            }
            // CheckCallback carries both the manager and the listener, so the result is routed
            // back to resultListener above.
            manager.checker.checkAccess(new LicenseManager.CheckCallback(manager, resultListener));
        }
    }

    /**
     * The listener is cleared before cancelling so a finishing task cannot call back into this
     * presenter. onDestroy on the licensing checker unbinds it from the licensing service before
     * the reference is dropped.
     */
    @Override
    public void onViewDetached() {
        if (gameInitTask != null) {
            gameInitTask.listener = null;
            gameInitTask.cancel(true);
            gameInitTask = null;
        }

        if (licenseManager != null) {
            if (licenseManager.checker != null) {
                licenseManager.checker.onDestroy();
                licenseManager.checker = null;
            }
            licenseManager = null;
        }
    }

    /**
     * Applies the current theme colors each time the screen resumes, then subscribes to
     * color-change events. The isRegistered guard avoids a second registration, which EventBus
     * rejects with an exception.
     */
    @Override
    public void onResume() {
        ScanContract.View view = (ScanContract.View) this.view;
        if (view == null) {
            return;
        }
        // update theme here
        ThemeColorManager.ColorTriple colorTriple =
                ThemeColorManager.getInstance(view.getContext()).resolveColors(view.getContext());
        if (colorTriple != null) {
            view.showResult(colorTriple);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Undoes the onResume registration, so color events stop reaching a paused screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true after calling showEmpty on the view only when remote config enables auto boost,
     * the enable prompt has not been shown, and auto boost is still off. With no view, or in any
     * other case, it returns false.
     */
    @Override
    public boolean isChecked() {
        if ((ScanContract.View) this.view == null) {
            return false;
        }
        ScanContract.View view = (ScanContract.View) this.view;

        if (view != null) {
            Context context = view.getContext();
            if (RemoteConfig.isAutoBoostEnabled(context)
                    && !AppPrefs.hasShownEnablePromptForAutoBoost(context)
                    && !AutoBoostSettings.isAutoBoostEnabled(AutoBoostManager.getInstance(context).appContext)) {

                view.showEmpty();
                return true;
            }
        }

        return false;
    }

    @Override
    public void toggle() {
        ScanContract.View view = (ScanContract.View) this.view;
        if (view == null) {
            return;
        }

        gameInitTask = new InitGamesTask(view.getContext());
        gameInitTask.listener = gameInitListener;
        TaskRunner.execute(gameInitTask);
    }

    /**
     * Delivered on the main thread, so the view can be updated directly whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(ThemeColorManager.ColorChangedEvent event) {
        ScanContract.View view = (ScanContract.View) this.view;
        if (view == null) {
            return;
        }

        view.showResult(event.colors);
    }

    /**
     * Calls shouldInitGamesDefaultFalse on every completion while a view is attached. It calls
     * hasInitGamesDefaultTrue and showContent only when hasAvailableApps is true, so an empty
     * result leaves the view unchanged.
     */
    private final InitGamesTask.Listener gameInitListener = new InitGamesTask.Listener() {
        @Override
        public void onGamesInitialized(boolean hasAvailableApps) {
            ScanContract.View view = (ScanContract.View) MainPresenter.this.view;
            if (view == null) {
                return;
            }

            GameBoostPrefs.shouldInitGamesDefaultFalse(view.getContext());
            if (hasAvailableApps) {
                log.detail("====>  Has Init Games");
                GameBoostPrefs.hasInitGamesDefaultTrue(view.getContext());
                view.showContent();
            }
        }
    };
}
