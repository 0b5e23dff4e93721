/*
 * Sets up the whole app process. attachBaseContext installs MultiDex and maps each component class
 * to a log tag. onCreate then wires crash reporting, the indexed default EventBus, file logging
 * and analytics in every process, and only in the main process adds licensing, push handling,
 * remote config, receivers and the feature monitors. The anonymous LicenseParams supplies app
 * identity and subscription product lists, preferring remote config values and falling back to
 * built-in JSON. Listeners built in initAppInitTasks first get onAppCreated, then a fresh-install
 * or upgrade callback, and later remote-config callbacks through the ActivationListener. Order
 * matters: the EventBus is installed before anything registers on EventBus.getDefault(), and the
 * push listener is set before Parse reads its server address from it.
 */
package com.alsato.boost.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.EventBusIndex;
import com.alsato.boost.ads.AdPresenterFactory;
import com.alsato.boost.antivirus.protection.RealtimeScanListener;
import com.alsato.boost.antivirus.protection.ThreatScanner;
import com.alsato.boost.antivirus.ui.activity.AntivirusMainActivity;
import com.alsato.boost.antivirus.ui.activity.RealtimeVirusDetectedActivity;
import com.alsato.boost.antivirus.ui.result.ScanResultAdapter;
import com.alsato.boost.antivirus.ui.presenter.AntivirusIgnoreListMainPresenter;
import com.alsato.boost.antivirus.ui.presenter.AntivirusMainPresenter;
import com.alsato.boost.appdiary.report.AppDiaryManager;
import com.alsato.boost.appdiary.config.DiaryPrefs;
import com.alsato.boost.application.init.AdsInitializer;
import com.alsato.boost.application.init.AppLifecycleListener;
import com.alsato.boost.application.init.AppStartupHandler;
import com.alsato.boost.application.init.DailyReportInitializer;
import com.alsato.boost.application.init.VersionsAppDelegate;
import com.alsato.boost.applock.business.BreakInCapture;
import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.business.RecommendToLockPrompter;
import com.alsato.boost.applock.business.RecommendedLockApps;
import com.alsato.boost.applock.business.camera.BitmapDecoder;
import com.alsato.boost.applock.business.camera.Camera2PhotoCapturer;
import com.alsato.boost.applock.business.camera.CameraCapturer2;
import com.alsato.boost.applock.business.lockingscreen.AppLockingActivity;
import com.alsato.boost.applock.business.lockingscreen.FingerprintActivity;
import com.alsato.boost.applock.business.lockingscreen.FloatWindowLockingScreen;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenImpl;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenManager;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.database.LockedAppDao;
import com.alsato.boost.applock.lock.AppLockManager;
import com.alsato.boost.applock.lock.PhoneStateReceiver;
import com.alsato.boost.applock.monitor.ForegroundAppMonitor;
import com.alsato.boost.applock.c.AppInfo;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.service.CleanLockedAppDBJobIntentService;
import com.alsato.boost.applock.ui.activity.AddAppLockActivity;
import com.alsato.boost.applock.ui.activity.AppLockBaseActivity;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.activity.AppLockSettingsActivity;
import com.alsato.boost.applock.ui.activity.BreakInAlertListActivity;
import com.alsato.boost.applock.ui.activity.ChooseLockPatternActivity;
import com.alsato.boost.applock.ui.activity.ChooseLockPinActivity;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;
import com.alsato.boost.applock.ui.activity.LockVerifyBaseActivity;
import com.alsato.boost.applock.ui.adapter.AppLockCursorAdapter;
import com.alsato.boost.applock.ui.adapter.LockItemsAdapter;
import com.alsato.boost.applock.ui.adapter.SysLockAdapter;
import com.alsato.boost.applock.ui.fragment.AppLockAppListFragment;
import com.alsato.boost.applock.ui.presenter.DisguiseLockPresenter;
import com.alsato.boost.applock.ui.view.LockScreenView2;
import com.alsato.boost.applock.ui.view.PatternLockViewFixed;
import com.alsato.boost.appmanager.business.AppListCache;
import com.alsato.boost.appmanager.business.AppSizeHelper;
import com.alsato.boost.appmanager.business.AppStorageSizeCache;
import com.alsato.boost.appmanager.business.task.AppSizeScanTask;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.fragment.AppListFragment;
import com.alsato.boost.appmanager.ui.presenter.AppManagerPresenter;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.autoboost.ui.activity.AutoBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestInternalBoostActivity;
import com.alsato.boost.autoboost.ui.presenter.AutoBoostPresenter;
import com.alsato.boost.batterysaver.engine.AppProcessScanner;
import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.batterysaver.engine.BatterySaverState;
import com.alsato.boost.batterysaver.model.PackageName;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverMainActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.batterysaver.ui.presenter.HibernateAppPresenter;
import com.alsato.boost.bigfiles.scan.FileScanner;
import com.alsato.boost.bigfiles.scan2.DeleteFilesTask;
import com.alsato.boost.bigfiles.scan2.FileScanTask;
import com.alsato.boost.bigfiles.ui.activity.ScanBigFilesActivity;
import com.alsato.boost.bigfiles.ui.presenter.ScanBigFilesPresenter;
import com.alsato.boost.callassistant.task.LoadBlockedContactsTask;
import com.alsato.boost.callassistant.service.CallAssistantService;
import com.alsato.boost.callassistant.ui.activity.AddContactNumberActivity;
import com.alsato.boost.callassistant.ui.activity.CallBlockHistoryActivity;
import com.alsato.boost.callassistant.ui.activity.CallIdleAlertActivity;
import com.alsato.boost.callassistant.ui.activity.ContactListActivity;
import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.settings.ClipboardSettings;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;
import com.alsato.boost.clipboardmanager.ui.presenter.ClipboardManagerPresenter;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ChannelInfo;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.NativeLibHelper;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.common.UserPresentMonitor;
import com.alsato.boost.common.avengine.scan.ScanEngineHolder;
import com.alsato.boost.common.avengine.scan.VirusScanner;
import com.alsato.boost.common.avengine.cloud.CloudReportClient;
import com.alsato.boost.common.avengine.cloud.CloudScanClient;
import com.alsato.boost.common.avengine.engine.LorlebexScanEngine;
import com.alsato.boost.common.appnamedb.PackageToNameDao;
import com.alsato.boost.common.receiver.PackageChangeReceiver;
import com.alsato.boost.common.receiver.RecommendReceiverRegistry;
import com.alsato.boost.common.receiver.ScreenStateReceiver;
import com.alsato.boost.common.taskresult.ResultFragment;
import com.alsato.boost.common.taskresult.TaskResultBuilder;
import com.alsato.boost.common.taskresult.view.CrossPromotionCardView;
import com.alsato.boost.common.taskresult.view.TaskResultAdCardView;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.common.ui.activity.SuggestUpgradePremiumActivity;
import com.alsato.boost.common.config.BatteryHelper;
import com.alsato.boost.common.config.BitmapUtils;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.config.LocaleUtils;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.cpucooler.business.TemperatureSensor;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.devicestatus.ui.activity.DeviceStatusActivity;
import com.alsato.boost.duplicatefiles.scanner.DuplicateFileScanner;
import com.alsato.boost.duplicatefiles.scanner.task.DeleteDuplicateFilesTask;
import com.alsato.boost.duplicatefiles.ui.presenter.DuplicateFilesMainPresenter;
import com.alsato.boost.emptyfolder.scanner.EmptyFolderScanner;
import com.alsato.boost.emptyfolder.scanner.task.ScanEmptyFoldersTask;
import com.alsato.boost.emptyfolder.ui.activity.CleanEmptyFolderActivity;
import com.alsato.boost.emptyfolder.ui.activity.sd.ProfileBoundActivity;
import com.alsato.boost.emptyfolder.ui.presenter.EmptyFolderMainPresenter;
import com.alsato.boost.gameboost.business.GameAppManager;
import com.alsato.boost.gameboost.business.GameBoostInstallReceiver;
import com.alsato.boost.gameboost.ui.activity.AddGameActivity;
import com.alsato.boost.gameboost.ui.activity.GameBoostAnimActivity;
import com.alsato.boost.gameboost.ui.activity.GameBoostMainActivity;
import com.alsato.boost.gameboost.ui.activity.RemoveGameActivity;
import com.alsato.boost.gameboost.ui.adapter.GameAppSwipeAdapter;
import com.alsato.boost.gameboost.ui.presenter.AddGamePresenter;
import com.alsato.boost.gameboost.ui.presenter.GameBoostMainPresenter;
import com.alsato.boost.gameboost.ui.presenter.RemoveGamePresenter;
import com.alsato.boost.junkclean.cleaner.AppInstallHandler;
import com.alsato.boost.junkclean.cleaner.AppNameHelper;
import com.alsato.boost.junkclean.cleaner.GroupScanner;
import com.alsato.boost.junkclean.cleaner.JunkCleanLogger;
import com.alsato.boost.junkclean.cleaner.JunkDatabase;
import com.alsato.boost.junkclean.cleaner.JunkItemCleaner;
import com.alsato.boost.junkclean.cleaner.JunkScanTask;
import com.alsato.boost.junkclean.cleaner.JunkScanTask2;
import com.alsato.boost.junkclean.cleaner.JunkScanner;
import com.alsato.boost.junkclean.cleaner.PatternJunkScanner;
import com.alsato.boost.junkclean.scan.AdJunkScanner;
import com.alsato.boost.junkclean.scan.ApkScanner;
import com.alsato.boost.junkclean.scan.GalleryThumbnailScanner;
import com.alsato.boost.junkclean.scan.ResidualScanner;
import com.alsato.boost.junkclean.cleaner.task.AppNameUpdateTask;
import com.alsato.boost.junkclean.cleaner.task.CleanJunkTask;
import com.alsato.boost.junkclean.cleaner.task.EmptyFolderCleaner;
import com.alsato.boost.junkclean.service.CleanPackageToNameDBJobIntentService;
import com.alsato.boost.junkclean.ui.activity.CleanCommonDialogActivity;
import com.alsato.boost.junkclean.ui.activity.CleanJunkActivity;
import com.alsato.boost.junkclean.ui.activity.DeleteApkDialogActivity;
import com.alsato.boost.junkclean.ui.activity.DeleteResidualFilesDialogActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.junkclean.ui.adapter.JunkItemAdapter;
import com.alsato.boost.junkclean.ui.presenter.JunkCleanDeveloperPresenter;
import com.alsato.boost.junkclean.ui.presenter.ScanJunkPresenter;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.main.reminder.item.AppLockRemind;
import com.alsato.boost.main.reminder.item.BatterySaverRemind;
import com.alsato.boost.main.reminder.item.CpuCoolerRemind;
import com.alsato.boost.main.reminder.item.JunkCleanRemind;
import com.alsato.boost.main.reminder.item.PhoneBoostRemind;
import com.alsato.boost.main.service.AppNotificationListenerService;
import com.alsato.boost.main.service.MainService;
import com.alsato.boost.main.ui.activity.ChooseLanguageActivity;
import com.alsato.boost.main.ui.activity.ChristmasSaleActivity;
import com.alsato.boost.main.ui.activity.ExitingActivity;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.main.ui.activity.NotificationSettingActivity;
import com.alsato.boost.main.ui.activity.PrivacyPolicyActivity;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.main.ui.activity.SpringFestivalSaleActivity;
import com.alsato.boost.main.ui.activity.SuggestRemoveAdsActivity;
import com.alsato.boost.main.ui.advanced.AdvancedFragment;
import com.alsato.boost.main.ui.presenter.AdvancedPresenter;
import com.alsato.boost.main.ui.presenter.EntryPresenter;
import com.alsato.boost.main.ui.presenter.MainPresenter;
import com.alsato.boost.main.ui.presenter.MorePresenter;
import com.alsato.boost.main.ui.presenter.SettingsPresenter;
import com.alsato.boost.networkanalysis.NetworkNameProvider;
import com.alsato.boost.networkanalysis.monitor.NetworkMonitor;
import com.alsato.boost.networkanalysis.monitor.ScreenStateListener;
import com.alsato.boost.networkanalysis.monitor.ProtectedAppList;
import com.alsato.boost.networkanalysis.monitor.RecommendedAppsLoader;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.networkanalysis.ui.presenter.NetworkAnalysisMainPresenter;
import com.alsato.boost.notificationclean.NotificationCleanHelper;
import com.alsato.boost.notificationclean.a.NotificationItemListener;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.intercept.NotificationInterceptor;
import com.alsato.boost.notificationclean.intercept.NotificationLog;
import com.alsato.boost.notificationclean.db.NotificationManageDatabase;
import com.alsato.boost.notificationclean.service.NotificationCleanService;
import com.alsato.boost.notificationclean.service.SyncNCConfigJobIntentService;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanSettingActivity;
import com.alsato.boost.notificationclean.ui.adapter.ItemTouchCallback;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanSettingPresenter;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.ui.activity.PhoneBoostAddWhiteListActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.phoneboost.ui.presenter.CleanMemoryPresenter;
import com.alsato.boost.phoneboost.ui.presenter.PhoneBoostAddWhiteListPresenter;
import com.alsato.boost.phoneboost.ui.presenter.PhoneBoostWhiteListMainPresenter;
import com.alsato.boost.phoneboost.ui.presenter.ScanMemoryPresenter;
import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.service.ClearWebBrowserHistoriesService;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserBookmarkActivity;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserBookmarkPresenter;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserPresenter;
import com.alsato.boost.securebrowser.ui.view.BrowserBottomBar;
import com.alsato.boost.shortcutboost.task.ShortcutHelper;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.alsato.boost.shortcutboost.ui.presenter.ShortcutBoostPresenter;
import com.alsato.boost.similarphoto.analysis.RecycledPhotoManager;
import com.alsato.boost.similarphoto.analysis.SimilarPhotoFinder;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinJobIntentService;
import com.alsato.boost.similarphoto.ui.activity.PhotoRecycleBinActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoImageViewActivity;
import com.alsato.boost.similarphoto.ui.presenter.PhotoRecycleBinPresenter;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.a.ToolbarController;
import com.alsato.boost.toolbar.a.a.Camera2Torch;
import com.alsato.boost.toolbar.a.a.CameraTorch;
import com.alsato.boost.toolbar.a.a.TorchController;
import com.alsato.boost.toolbar.receiver.RetryStartToolbarReceiver;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.alsato.boost.toolbar.ui.activity.FlashlightActivity;
import com.alsato.boost.whatsappcleaner.business.JunkFileScanner;
import com.alsato.boost.whatsappcleaner.tasks.MoveToRecycleBinTask;
import com.alsato.boost.whatsappcleaner.ui.activity.FileRecycleBinActivity;
import com.alsato.boost.whatsappcleaner.ui.activity.WhatsAppCleanerDeveloperActivity;
import com.alsato.boost.whatsappcleaner.ui.activity.WhatsAppCleanerJunkMessageActivity;
import com.alsato.boost.whatsappcleaner.ui.activity.WhatsAppCleanerMainActivity;
import com.alsato.boost.whatsappcleaner.ui.adapter.JunkGroupAdapter;
import com.alsato.boost.whatsappcleaner.ui.adapter.JunkGroupAdapter2;
import com.alsato.boost.whatsappcleaner.ui.presenter.FileRecycleBinPresenter;
import com.alsato.boost.whatsappcleaner.ui.presenter.WhatsAppCleanerJunkMessagePresenter;
import com.alsato.boost.whatsappcleaner.ui.presenter.WhatsAppCleanerMainPresenter;
import com.alsato.boost.whatsappcleaner.ui.service.CleanFileRecycleBinJobIntentService;
import com.google.firebase.FirebaseApp;
import com.kochava.base.Tracker;
import com.parse.Parse;
import com.welvelix.common.BaseApplication;
import com.welvelix.common.CrashReporter;
import com.welvelix.common.ExceptionReporter;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.think.AdThinkPackageEventReceiver;
import com.welvelix.common.config.ActivationListener;
import com.welvelix.common.config.ConfigIdentity;
import com.welvelix.common.config.ConfigProvider;
import com.welvelix.common.config.FirebaseConfigProvider;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.config.RemoteConfigTestFlags;
import com.welvelix.common.permissionguide.PermissionGuideManager;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.push.PushCallback;
import com.welvelix.common.push.PushManager;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;
import com.welvelix.common.crypto.CryptoUtils;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.handlers.FacebookTrackHandler;
import com.welvelix.common.analytics.handlers.FirebaseTrackHandler;
import com.welvelix.common.analytics.handlers.GoogleAnalyticsTrackHandler;
import com.welvelix.common.analytics.handlers.UmengTrackHandler;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;
import com.welvelix.common.util.ServiceStarter;
import com.welvelix.common.util.system.SystemUtils;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.EventBusException;

import java.io.File;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MainApplication extends BaseApplication {

    /**
     * Created when the class loads, which is before initThinkLog and the ThinkLog configuration in
     * onCreate run. onCreate replaces it once logging is configured. It is static so the static
     * helpers isDaytime and getSig can log through it.
     */
    static ThinkLog log = ThinkLog.createLogger("MainApplication");

    /**
     * Handed to LicenseManager.setInitParams in the main-process branch of onCreate. Each method
     * reads MainApplication.this, so every lookup uses the application context and not the
     * caller's activity.
     */
    private LicenseProvider.LicenseParams licenseConfigProvider = new LicenseProvider.LicenseParams() {
        @Override
        public String getAppId() {
            // Returns the same fixed identifier string to the license layer on every call.
            return "7";
        }

        @Override
        public String getVersionName() {
            // The version name is resolved through CountryCodeProvider against this application,
            // not read directly from the package manager here.
            return CountryCodeProvider.getVersionName(MainApplication.this);
        }

        @Override
        public String getChannelId() {
            // Comes from a compile-time constant, so every build of the same channel reports the
            // same value.
            return ChannelInfo.CHANNEL_ID;
        }

        @Override
        public Class<? extends FragmentActivity> getUpgradeActivityClass() {
            // The license layer receives the activity class rather than an instance, so it can
            // build its own Intent to FCLicenseUpgradeActivity.
            return FCLicenseUpgradeActivity.class;
        }

        @Override
        public void showUpgradePage(Activity activity) {
            // Opening the upgrade page is left to CountryCodeProvider, which receives whichever
            // activity the license layer passes in.
            CountryCodeProvider.showUpgradePage(activity);
        }

        @Override
        public void onContactUs(FragmentActivity activity) {
            // The app names no contact address, so the request is only logged.
            log.detail("Contact us requested from " + activity.getClass().getSimpleName());
        }

        @Override
        public Map<LicenseUpgradePresenter.UpgradeOption, String> getUpgradePrices() {
            // A new map is built on each call, and each of the four entries goes through
            // getString. The prices therefore reflect the most recently activated remote config
            // rather than a value cached when the provider was created.
            Map<LicenseUpgradePresenter.UpgradeOption, String> map = new HashMap<>();
            // These key strings must match the four fallback branches in getString exactly. A key
            // that matches none of them gets no built-in list and comes back as whatever the
            // remote lookup returned.
            map.put(LicenseUpgradePresenter.UpgradeOption.ALL, getString(MainApplication.this, "PlayIabProductItems"));
            map.put(LicenseUpgradePresenter.UpgradeOption.PROMOTION, getString(MainApplication.this, "PlayIabPromotionProductItems"));
            map.put(LicenseUpgradePresenter.UpgradeOption.CHRISTMAS, getString(MainApplication.this, "PlayIabChristmasProductItems"));
            map.put(LicenseUpgradePresenter.UpgradeOption.SPRING_FESTIVAL, getString(MainApplication.this, "PlayIabSpringFestivalProductItems"));
            return map;
        }

        @Override
        public String getUserIdentifier() {
            // The country code from CountryCodeProvider serves as the user identifier. Users in
            // the same country therefore share this value.
            return CountryCodeProvider.getCountryCode(MainApplication.this);
        }

        // Remote value URL-decoded, or the built-in product list when the remote value is empty
        private String getString(Context context, String key) {
            // The raw key is turned into a RemoteConfigKey by RemoteConfig.buildConfigParam for
            // the lookup. The unmodified key is what the branches below compare against to pick a
            // fallback.
            RemoteConfigKey configKey = RemoteConfig.buildConfigParam(context, key);
            // The default passed in is null. An absent value and an empty value both fail the
            // TextUtils.isEmpty test below and take the fallback path.
            String s = RemoteConfigManager.getInstance().getString(configKey, null);
            // Only the four known keys have a built-in list. For any other key with an empty
            // remote value, s is returned unchanged, as null or as an empty string.
            if (TextUtils.isEmpty(s)) {
                if ("PlayIabProductItems".equals(key)) {
                    // The full fallback lists four subscriptions: monthly, three-monthly and two
                    // yearly ones. The last yearly item carries support_free_trial with
                    // free_trial_days 3, and recommended_iab_item_id points at that trial item.
                    s = "{\n" +
                            "            \"iab_product_items\": [\n" +
                            "                {\n" +
                            "                    \"iab_item_type\": \"subs\",\n" +
                            "                    \"product_item_id\": \"alsato.subscription_1m_01\",\n" +
                            "                    \"subscription_period\": \"1m\"\n" +
                            "                },\n" +
                            "                {\n" +
                            "                    \"iab_item_type\": \"subs\",\n" +
                            "                    \"product_item_id\": \"alsato.subscription_3m_01\",\n" +
                            "                    \"subscription_period\": \"3m\"\n" +
                            "                },\n" +
                            "                {\n" +
                            "                    \"iab_item_type\": \"subs\",\n" +
                            "                    \"product_item_id\": \"alsato.subscription_1y_02\",\n" +
                            "                    \"subscription_period\": \"1y\"\n" +
                            "                },\n" +
                            "                {\n" +
                            "                    \"iab_item_type\": \"subs\",\n" +
                            "                    \"product_item_id\": \"alsato.subscription_1y_03\",\n" +
                            "                    \"subscription_period\": \"1y\",\n" +
                            "                    \"support_free_trial\": true,\n" +
                            "                    \"free_trial_days\": 3\n" +
                            "                }\n" +
                            "            ],\n" +
                            "            \"recommended_iab_item_id\": \"alsato.subscription_1y_03\"\n" +
                            "        }";
                } else if ("PlayIabPromotionProductItems".equals(key)) {
                    // The promotion fallback keeps only one item, the yearly trial subscription,
                    // which is also the recommended one. It uses the same product id as the trial
                    // item in the full list.
                    s = "{\n" +
                            "\t\"iab_product_items\": [\n" +
                            "\t\t{\n" +
                            "\t\t\t\"iab_item_type\": \"subs\",\n" +
                            "\t\t\t\"product_item_id\": \"alsato.subscription_1y_03\",\n" +
                            "\t\t\t\"subscription_period\": \"1y\",\n" +
                            "\t\t\t\"support_free_trial\": true,\n" +
                            "\t\t\t\"free_trial_days\": 3\n" +
                            "\t\t}\n" +
                            "\t],\n" +
                            "\t\"recommended_iab_item_id\": \"alsato.subscription_1y_03\"\n" +
                            "}";
                } else if ("PlayIabChristmasProductItems".equals(key)) {
                    // The Christmas and Spring Festival fallbacks are identical single-item lists.
                    // They differ from the promotion list only in the product id of the yearly
                    // trial item.
                    s = "{\n" +
                            "\t\"iab_product_items\": [\n" +
                            "\t\t{\n" +
                            "\t\t\t\"iab_item_type\": \"subs\",\n" +
                            "\t\t\t\"product_item_id\": \"alsato.subscription_1y_04\",\n" +
                            "\t\t\t\"subscription_period\": \"1y\",\n" +
                            "\t\t\t\"support_free_trial\": true,\n" +
                            "\t\t\t\"free_trial_days\": 3\n" +
                            "\t\t}\n" +
                            "\t],\n" +
                            "\t\"recommended_iab_item_id\": \"alsato.subscription_1y_04\"\n" +
                            "}";
                } else if ("PlayIabSpringFestivalProductItems".equals(key)) {
                    s = "{\n" +
                            "\t\"iab_product_items\": [\n" +
                            "\t\t{\n" +
                            "\t\t\t\"iab_item_type\": \"subs\",\n" +
                            "\t\t\t\"product_item_id\": \"alsato.subscription_1y_04\",\n" +
                            "\t\t\t\"subscription_period\": \"1y\",\n" +
                            "\t\t\t\"support_free_trial\": true,\n" +
                            "\t\t\t\"free_trial_days\": 3\n" +
                            "\t\t}\n" +
                            "\t],\n" +
                            "\t\"recommended_iab_item_id\": \"alsato.subscription_1y_04\"\n" +
                            "}";
                }
            } else {
                // Only remote values are URL-decoded, so the built-in JSON above must stay plain,
                // not encoded. URLDecoder turns %XX sequences into characters and '+' into a
                // space; for example, %7B%22a%22%3A1%7D becomes {"a":1}. A literal '+' in a remote
                // value would therefore arrive as a space. This one-argument form decodes with the
                // platform default charset.
                s = URLDecoder.decode(s);
            }
            return s;
        }
    };

    /**
     * Stays null until initAppInitTasks runs, and that happens only in the main process. The
     * ActivationListener built in onCreate iterates this list, so the list is filled before that
     * listener is handed to the config provider.
     */
    List<AppLifecycleListener> appInitTasks;

    @Override
    public void attachBaseContext(Context base) {
        // The base context is attached first, because MultiDex.install and the log setup below
        // need a working application context.
        super.attachBaseContext(base);
        // Installing MultiDex comes before initThinkLog, which refers to well over a hundred
        // classes. On platforms without native multidex, those classes may sit in secondary dex
        // files that cannot load until this call finishes. On API 21 and above, MultiDex.install
        // does nothing.
        androidx.multidex.MultiDex.install(this);
        // Running here places the tag registrations ahead of Application.onCreate and of any
        // activity, service or receiver the process starts.
        initThinkLog();
    }

    /**
     * Pairs each class with an opaque tag string through ThinkLog.registerTag. The strings are
     * kept exactly as written and are not computed from the class names by this code. A class
     * added to the app gets its own call here, in the region that matches its feature.
     */
    private void initThinkLog() {
        ThinkLog.registerTag(FileUtils.class, "210603010A131F0B1C");
        ThinkLog.registerTag(ServiceStarter.class, "340A1D12360413341B0E162B0204");
        ThinkLog.registerTag(SystemUtils.class, "341B1D0D31002313060317");
        ThinkLog.registerTag(ExceptionReporter.class, "3307060A342404061C070826131F041C");
        ThinkLog.registerTag(TaskExecutor.class, "33071D013E0326080003303E141D142A17013C1202081D");


        //region PermissionGuide
        ThinkLog.registerTag(PermissionGuideHelper.class, "3106190B0F02040A061C17360818321B0608");
        ThinkLog.registerTag(PermissionGuideManager.class, "2A061A0D0F02040A061C17360818321B0608");
        //endregion

        //region Runtime Permission
        ThinkLog.registerTag(RuntimePermissionRequestActivity.class, "351A0110360A13370A1D093614050E0001363A1603021C1B253C131F11061B1D");
        ThinkLog.registerTag(RuntimePermissionGuideActivity.class, "351A0110360A13370A1D093614050E0001232A0E12022E0C1036111F1316");
        ThinkLog.registerTag(RuntimePermissionHelper.class, "351A0110360A13370A1D093614050E00012C3A0B06021D");
        //endregion

        //region CallAssistant
        ThinkLog.registerTag(ContactListActivity.class, "240E03081E14050E1C1B053113340B0E0C0F1015210F061B01330E05132E0C1036111F1316");
        ThinkLog.registerTag(CallBlockHistoryActivity.class, "240E03081D0B190404270D2C131915162E072B0E000E1B16");
        ThinkLog.registerTag(AddContactNumberActivity.class, "260B0B27300902060C1B2A2A0A14021D2E072B0E000E1B16");
        ThinkLog.registerTag(CallIdleAlertActivity.class, "240E030816031A022E03012D1337041B061236130F");
        ThinkLog.registerTag(CallAssistantService.class, "240E03081E14050E1C1B05311325021D190D3C02");
        ThinkLog.registerTag(LoadBlockedContactsTask.class, "2B000E001C0818130E0C1011121B050A1D252C1E18043B0E1734");
        //endregion

        //region Main
        //Presenter
        ThinkLog.registerTag(EntryPresenter.class, "22011B16263704021C0A0A2B0204");
        ThinkLog.registerTag(MorePresenter.class, "2A001D010F1513140A01103A15");
        ThinkLog.registerTag(SettingsPresenter.class, "340A1B10360911143F1D012C0218130A1D");
        ThinkLog.registerTag(MainPresenter.class, "2A0E060A0F1513140A01103A15");
        ThinkLog.registerTag(AdvancedPresenter.class, "260B1905310413033F1D012C0218130A1D");
        //Activities
        ThinkLog.registerTag(SpringFestivalSaleActivity.class, "341F1D0D310030021C1B0D29061A340E03011E04020E19061026");
        ThinkLog.registerTag(SuggestRemoveAdsActivity.class, "341A08033A1402350A020B290237031C2E072B0E000E1B16");
        ThinkLog.registerTag(MainActivity.class, "2A0E060A1E04020E19061026");
        ThinkLog.registerTag(ExitingActivity.class, "22170610360911260C1B0D290E021E");
        ThinkLog.registerTag(ChristmasSaleActivity.class, "24071D0D2C131B061C3C05330237041B061236130F");
        ThinkLog.registerTag(NotificationSettingActivity.class, "29001B0D390E15061B060B313413131B060A3826151306190D2B1E");
        ThinkLog.registerTag(ChooseLanguageActivity.class, "2407000B2C023A060108113E0013260C1B0D290E021E");
        ThinkLog.registerTag(SettingsActivity.class, "340A1B10360911142E0C1036111F1316");
        ThinkLog.registerTag(PrivacyPolicyActivity.class, "371D06123E040F3700030D3C1E37041B061236130F");
        //Fragments
        ThinkLog.registerTag(AdvancedFragment.class, "260B190531041303291D05380A13091B");
        //Services
        ThinkLog.registerTag(AppNotificationListenerService.class, "261F1F2A30131F01060C052B0E19092306172B0218021D3C012D111F040A");
        //Remind
        ThinkLog.registerTag(AppLockRemind.class, "261F1F2830041D29001B0D390E15061B060B3135130A0601001613130A");
        ThinkLog.registerTag(JunkCleanRemind.class, "2D1A010F1C0B130601210B2B0E100E0C0E10360818350A020D31033F130A02");
        ThinkLog.registerTag(BatterySaverRemind.class, "250E1B103A150F231D0E0D3129191306090D3C06020E0001363A0A1F090B26103A0A");
        ThinkLog.registerTag(PhoneBoostRemind.class, "3707000A3A2519081C1B2A30131F01060C052B0E19093D0A093609122E1B0A09");
        ThinkLog.registerTag(CpuCoolerRemind.class, "241F1A2730081A021D210B2B0E100E0C0E10360818350A020D31033F130A02");
        ThinkLog.registerTag(RemindManager.class, "29001B0D390E15061B060B3135130A0601003A153508011B16300B1A021D");
        //endregion

        //region JunkClean
        //Presenter
        ThinkLog.registerTag(JunkCleanDeveloperPresenter.class, "2D1A010F1C0B1306012B0129021A081F0A160F1513140A01103A15");
        ThinkLog.registerTag(ScanJunkPresenter.class, "340C0E0A1512180C3F1D012C0218130A1D");
        //Activities
        ThinkLog.registerTag(ScanJunkActivity.class, "340C0E0A1512180C2E0C1036111F1316");
        ThinkLog.registerTag(CleanCommonDialogActivity.class, "24030A053124190A02000A1B0E170B0008253C131F11061B1D");
        ThinkLog.registerTag(DeleteApkDialogActivity.class, "230A03012B023717042B0D3E0B19002E0C1036111F1316");
        ThinkLog.registerTag(DeleteResidualFilesDialogActivity.class, "230A03012B0224021C06002A061A210603012C231F060300031E04020E19061026");
        ThinkLog.registerTag(CleanJunkActivity.class, "24030A05312D0309042E072B0E000E1B16");
        //Adapter
        ThinkLog.registerTag(JunkItemAdapter.class, "2D1A010F2C2612061F1B012D");
        //Services
        ThinkLog.registerTag(CleanPackageToNameDBJobIntentService.class, "24030A0531371704040E033A3319290E02011B253C080D260A2B0218133C0A16290E1502");
        //Util
        ThinkLog.registerTag(JunkCleanUtil.class, "2D1A010F1C0B1306013A10360B");

        //Task and database
        ThinkLog.registerTag(JunkScanTask2.class, "2D1A010F190E18032D16343E1302021D01303E141D");
        ThinkLog.registerTag(PatternJunkScanner.class, "2D1A010F190E18030A1D3336131E370E1B103A1518");
        ThinkLog.registerTag(JunkDatabase.class, "2D1A010F0F0602130A1D0A1C0818131D0008330204");
        ThinkLog.registerTag(JunkCleanLogger.class, "2D1A010F1C0B1306013D01320E18030A1D27300902150003083A15");
        ThinkLog.registerTag(JunkScanTask.class, "210603103A15331F061C103A0326061B1B012D0922061C04");
        ThinkLog.registerTag(AppNameUpdateTask.class, "340C0E0A1E1706290E02010B06050C");
        ThinkLog.registerTag(EmptyFolderCleaner.class, "24030A0531221B171B1622300B12021D1C252C1E18043B0E1734");
        ThinkLog.registerTag(CleanJunkTask.class, "24030A0531331714042E17260915330E1C0F");
        ThinkLog.registerTag(JunkScanner.class, "2D1A010F190E18030A1D");
        ThinkLog.registerTag(AppInstallHandler.class, "2D1A010F1C0B1306013F053C0C17000A2A123A09022B061C103A091315");
        ThinkLog.registerTag(AppNameHelper.class, "370E0C0F3E00133300210532023508011B16300B1A021D");
        ThinkLog.registerTag(GroupScanner.class, "2D1A010F190E18030A1D3336131E081A1B343E1302021D01");
        ThinkLog.registerTag(ApkScanner.class, "261F042E2A091D340C0E0A310204");
        ThinkLog.registerTag(AdJunkScanner.class, "260B2511310C25040E010A3A15");
        ThinkLog.registerTag(ResidualScanner.class, "240E0C0C3A2D0309043C073E0918021D");
        ThinkLog.registerTag(GalleryThumbnailScanner.class, "200E03083A150F33071A093D09170E032511310C25040E010A3A15");
        ThinkLog.registerTag(JunkItemCleaner.class, "2D1A010F1C0B1306010A16");
        //endregion

        //region SimilarPhoto
        //Presenter
        ThinkLog.registerTag(PhotoRecycleBinPresenter.class, "3707001030351304160C083A251F093F1D012C0218130A1D");
        ThinkLog.registerTag(SimilarPhotoMainPresenter.class, "3406020D33060437070010302A170E013F163A1413091B0A16");
        //Activities
        ThinkLog.registerTag(SimilarPhotoImageViewActivity.class, "3406020D33060437070010302E1B06080A32360201260C1B0D290E021E");
        ThinkLog.registerTag(PhotoRecycleBinActivity.class, "3707001030351304160C083A251F092E0C1036111F1316");
        //Services
        ThinkLog.registerTag(CleanPhotoRecycleBinJobIntentService.class, "24030A0531371E081B00363A040F04030A2636093C080D260A2B0218133C0A16290E1502");

        //Task and database
        ThinkLog.registerTag(SimilarPhotoFinder.class, "3406020D330604370700103014300E010B012D");
        ThinkLog.registerTag(RecycledPhotoManager.class, "3707001030351304160C083A251F092C000A2B15190B030A16");
        // Written with the full package name because another class named RecycleBinDao, in the
        // whatsappcleaner package, is registered further down.
        ThinkLog.registerTag(com.alsato.boost.similarphoto.database.RecycleBinDao.class, "3707001030351304160C083A251F092B0E0B");
        //endregion

        //region NetworkAnalysis
        //Presenter
        ThinkLog.registerTag(NetworkAnalysisMainPresenter.class, "290A1B1330151D26010E0826141F14220E0D313704021C0A0A2B0204");
        //Activities
        ThinkLog.registerTag(NetworkAnalysisMainActivity.class, "290A1B1330151D26010E0826141F14220E0D3126151306190D2B1E");
        //Task and database
        ThinkLog.registerTag(ProtectedAppList.class, "290A1B1330151D26010E0826141F14270A082F0204");
        ThinkLog.registerTag(NetworkMonitor.class, "290A1B1330151D26010E0826141F142C000A2B15190B030A16");
        ThinkLog.registerTag(RecommendedAppsLoader.class, "341A08033A140229001B372B0806240001102D081A0B0A1D");

        //endregion

        //region Shortcut
        //Presenter
        ThinkLog.registerTag(ShortcutBoostPresenter.class, "340700162B0403132D000B2C1326150A1C0131131315");
        //Activities
        ThinkLog.registerTag(ShortcutBoostActivity.class, "340700162B0403132D000B2C1337041B061236130F");
        //Task and database
        ThinkLog.registerTag(ShortcutHelper.class, "340700162B0403132D000B2C133508011B16300B1A021D");
        //endregion

        //region AppManager
        //Presenter
        ThinkLog.registerTag(AppManagerPresenter.class, "261F1F293E0917000A1D342D020502011B012D");
        //Activities
        ThinkLog.registerTag(AppManagerActivity.class, "261F1F293E0917000A1D253C131F11061B1D");
        //Fragment
        ThinkLog.registerTag(AppListFragment.class, "261F1F293E0917000A1D252F173A0E1C1B222D06110A0A0110");
        //Task and database
        ThinkLog.registerTag(AppSizeHelper.class, "261F04263E041D121F2C0B311304080303012D");
        ThinkLog.registerTag(AppStorageSizeCache.class, "261F1F372B080406080A37361D13240E0C0C3A");
        ThinkLog.registerTag(AppSizeScanTask.class, "250E0C0F2A1737171F2E143426051E010C303E141D");
        ThinkLog.registerTag(AppListCache.class, "261F1F17160910082C000A2B15190B030A16");
        //endregion


        //region AppLock
        //Presenter
        ThinkLog.registerTag(DisguiseLockPresenter.class, "23061C032A0E0502230007343704021C0A0A2B0204");
        //Activities
        ThinkLog.registerTag(InitAppLockActivity.class, "2E0106101E17062B000C0F1E04020E19061026");
        ThinkLog.registerTag(AppLockBaseActivity.class, "261F1F2830041D340A0C112D0234061C0A253C131F11061B1D");
        ThinkLog.registerTag(AppLockMainActivity.class, "261F1F2830041D2A0E060A1E04020E19061026");
        ThinkLog.registerTag(AddAppLockActivity.class, "260B0B252F173A080C04253C131F11061B1D");
        ThinkLog.registerTag(ChooseLockPatternActivity.class, "2407000B2C023A080C04343E1302021D01253C131F11061B1D");
        ThinkLog.registerTag(BreakInAlertListActivity.class, "251D0A05342E1826030A162B2B1F141B2E072B0E000E1B16");
        ThinkLog.registerTag(LockVerifyBaseActivity.class, "2400010236151B2B000C0F1E04020E19061026");
        ThinkLog.registerTag(ChooseLockPinActivity.class, "2407000B2C023A080C0434360937041B061236130F");
        ThinkLog.registerTag(AppLockSettingsActivity.class, "261F1F2830041D340A1B10360911142E0C1036111F1316");
        ThinkLog.registerTag(AppLockAppListFragment.class, "261F1F2830041D261F1F28361402211D0E0332021813");

        //Views
        ThinkLog.registerTag(PatternLockViewFixed.class, "370E1B103A15182B000C0F090E131029061C3A03");
        ThinkLog.registerTag(LockScreenView2.class, "2B000C0F36091131060A13");
        //Adapters
        ThinkLog.registerTag(AppLockCursorAdapter.class, "251D0A05342E1826030A162B22120E1B230D2C1337030E1F103A15");
        ThinkLog.registerTag(LockItemsAdapter.class, "261F1F2830041D2E1B0A092C2612061F1B012D");
        ThinkLog.registerTag(SysLockAdapter.class, "261F1F2830041D261F1F2D2B021B142E0B052F131315");

        //Task and database
        ThinkLog.registerTag(com.alsato.boost.applock.AppLockManager.class, "261F1F2830041D2A0E0105380204");
        ThinkLog.registerTag(ConfigChangeController.class, "240001023600350F0E01033A2419091B1D0B330B1315");
        ThinkLog.registerTag(AppInfo.class, "2B000C0F3A0337171F");
        ThinkLog.registerTag(PackageItem.class, "261F1F");
        ThinkLog.registerTag(ForegroundAppMonitor.class, "261F1F2930091F13001D2F3A15180203");
        ThinkLog.registerTag(PhoneStateReceiver.class, "261F1F2830041D3707000A3A24170B033D013C021F110A1D");
        // This short name refers to the imported com.alsato.boost.applock.lock.AppLockManager, not
        // to either fully qualified class above.
        ThinkLog.registerTag(AppLockManager.class, "261F1F2830041D2201080D3102");
        ThinkLog.registerTag(AppLockMonitorService.class, "261F1F2830041D2A00010D2B0804340A1D12360413");
        ThinkLog.registerTag(CleanLockedAppDBJobIntentService.class, "24030A05312B1904040A001E1706232D250B3D2E18130A01100C020411060C01");

        ThinkLog.registerTag(com.alsato.boost.applock.business.AppLockManager.class, "261F1F2830041D240001102D081A0B0A1D");
        ThinkLog.registerTag(LockingScreenManager.class, "2B0E1A0A3C0F3A080C040D31003508011B16300B1A021D");
        ThinkLog.registerTag(FingerprintActivity.class, "210601033A1506150601101E04020E19061026");
        ThinkLog.registerTag(AppLockingActivity.class, "261F1F2830041D0E0108253C131F11061B1D");
        ThinkLog.registerTag(LockingScreenImpl.class, "260C1B0D290E021E230007340E18003C0C163A0218");
        ThinkLog.registerTag(FloatWindowLockingScreen.class, "210300052B301F090B00131308150C0601030C0404020A01");
        ThinkLog.registerTag(BreakInCapture.class, "251D0A05342E1826030A162B143508011B16300B1A021D");
        ThinkLog.registerTag(RecommendToLockPrompter.class, "261F1F2830041D370E0C0F3E001322190A0A2B2B1F141B0A0A3A15");
        ThinkLog.registerTag(BitmapDecoder.class, "37070010302F130B1F");
        ThinkLog.registerTag(CameraCapturer2.class, "370700103033170C0A1D273E0A13150E5E");
        ThinkLog.registerTag(Camera2PhotoCapturer.class, "370700103033170C0A1D273E0A13150E5D");
        ThinkLog.registerTag(RecommendedLockApps.class, "341A08033A14023300230B3C0C3508011B16300B1A021D");
        ThinkLog.registerTag(PasswordHasher.class, "37A59C0CCC1FFB6CC20A1FCB01");
        ThinkLog.registerTag(LockedAppDao.class, "2B000C0F3A0337171F1C203E08");
        //endregion

        //region Ads
        ThinkLog.registerTag(AdPresenterFactory.class, "212C2E000F1513140A01103A1530060C1B0B2D1E");
        //endregion

        //region AntiVirus Engine
        ThinkLog.registerTag(MediaStoreHelper.class, "2A0A0B0D3E3402081D0A2C3A0B06021D");
        ThinkLog.registerTag(LorlebexScanEngine.class, "3323390D2D1205340C0E0A310204");
        ThinkLog.registerTag(CloudScanClient.class, "3307060A342620261F06");
        ThinkLog.registerTag(CloudReportClient.class, "3307060A342620240001102D081A0B0A1D");
        ThinkLog.registerTag(VirusScanner.class, "31061D112C341506012C0B311304080303012D");
        //endregion

        //region Common
        //Activity
        ThinkLog.registerTag(SuggestUpgradePremiumActivity.class, "341A08033A1402321F08163E0313371D0A0936121B260C1B0D290E021E");
        ThinkLog.registerTag(BaseTaskResultActivity.class, "370A1D0230151B24030A053126151306190D2B1E");
        //Util
        ThinkLog.registerTag(FormatUtils.class, "32263A10360B05");
        //Views
        ThinkLog.registerTag(CrossPromotionCardView.class, "340A03020F1519031A0C102C2417150B390D3A10");
        ThinkLog.registerTag(TaskResultAdCardView.class, "260B1C273E15122A0A1C173E001331060A13");
        //Task and database
        ThinkLog.registerTag(TaskResultBuilder.class, "330E1C0F0D020512031B273E15122A0A1C173E0013230E1B051C0818131D0008330204");
        //Fragment
        ThinkLog.registerTag(ResultFragment.class, "330E1C0F0D020512031B222D06110A0A0110");
        //Others
        ThinkLog.registerTag(BitmapUtils.class, "25061B093E17220800030F3613");
        ThinkLog.registerTag(BatteryHelper.class, "250E1B103A150F321B06082C");
        ThinkLog.registerTag(CountryCodeProvider.class, "212C3A10360B05");
        ThinkLog.registerTag(RecycleBinPaths.class, "370E1B0C17021A170A1D");
        ThinkLog.registerTag(NativeLibHelper.class, "290E1B0D29023A0E0D270133171315");
        ThinkLog.registerTag(PackageToNameDao.class, "370E0C0F3E001333002105320222060D03011B0619");
        ThinkLog.registerTag(AppStartupHandler.class, "24000209300937171F2B01330211061B0A");
        ThinkLog.registerTag(AdsInitializer.class, "260B1C252F173202030A033E1313");
        //endregion

        //region Toolbar
        //Activity
        ThinkLog.registerTag(FlashlightActivity.class, "21030E17370B1F00071B253C131F11061B1D");
        //Service
        ThinkLog.registerTag(ToolbarService.class, "330000083D0604340A1D12360413");
        ThinkLog.registerTag(ToolbarController.class, "330000083D0604240001102D081A0B0A1D");
        //Task and database
        ThinkLog.registerTag(Camera2Torch.class, "21030E17370B1F00071B2D321722061D08012B2A");
        ThinkLog.registerTag(CameraTorch.class, "21030E17370B1F00071B2D321726150A22");
        ThinkLog.registerTag(TorchController.class, "21030E17370B1F00071B");
        //endregion

        //region WhatsApp Cleaner
        //Presenter
        ThinkLog.registerTag(WhatsAppCleanerJunkMessagePresenter.class, "30070E102C2606172C03013E091315251A0A342A13141C0E033A3704021C0A0A2B0204");
        ThinkLog.registerTag(FileRecycleBinPresenter.class, "210603010D02151E0C03011D0E18371D0A173A0902021D");
        ThinkLog.registerTag(WhatsAppCleanerMainPresenter.class, "30070E102C2606172C03013E091315220E0D313704021C0A0A2B0204");
        //Activities
        ThinkLog.registerTag(WhatsAppCleanerDeveloperActivity.class, "30070E102C2606172C03013E0913152B0A123A0B19170A1D253C131F11061B1D");
        ThinkLog.registerTag(WhatsAppCleanerMainActivity.class, "30070E102C2606172C03013E091315220E0D3126151306190D2B1E");
        ThinkLog.registerTag(WhatsAppCleanerJunkMessageActivity.class, "30070E102C2606172C03013E091315251A0A342A13141C0E033A26151306190D2B1E");
        ThinkLog.registerTag(FileRecycleBinActivity.class, "210603010D02151E0C03011D0E18260C1B0D290E021E");
        //Services
        ThinkLog.registerTag(CleanFileRecycleBinJobIntentService.class, "24030A0531351304160C083A251F092906083A2D19052601103A0902340A1D12360413");
        //Adapter
        ThinkLog.registerTag(JunkGroupAdapter.class, "30070E102C2606172602053802200E0B0A0B1E0317171B0A16");
        ThinkLog.registerTag(JunkGroupAdapter2.class, "30070E102C260617220A172C0611022E0B052F131315");
        //Task and database
        ThinkLog.registerTag(JunkFileScanner.class, "30070E102C2606172C03013E0913152C000A2B15190B030A16");
        ThinkLog.registerTag(MoveToRecycleBinTask.class, "24030A0531211F0B0A2E17260915330E1C0F");
        // Not imported at the top, so it is named with its full package.
        ThinkLog.registerTag(com.alsato.boost.whatsappcleaner.business.RecycleBinManager.class, "210603010D02151E0C03011D0E18240001102D081A0B0A1D");
        // Written in full to tell it apart from the similarphoto RecycleBinDao registered earlier.
        ThinkLog.registerTag(com.alsato.boost.whatsappcleaner.database.RecycleBinDao.class, "210603010D02151E0C03011D0E18230E00");


        //endregion

        //region EmptyFolder
        //Presenter
        ThinkLog.registerTag(EmptyFolderMainPresenter.class, "22021F102621190B0B0A1612061F093F1D012C0218130A1D");
        //Activities
        ThinkLog.registerTag(CleanEmptyFolderActivity.class, "24030A0531221B171B1622300B12021D2E072B0E000E1B16");
        ThinkLog.registerTag(ProfileBoundActivity.class, "22292C263E141330061B0C0F151901060301160337041B061236130F");
        //Task and database
        ThinkLog.registerTag(ScanEmptyFoldersTask.class, "210601001A0A061316290B330313152E1C1D310422061C04");
        ThinkLog.registerTag(EmptyFolderScanner.class, "22021F102621190B0B0A160C041709010A16");
        //endregion

        //region WebBrowser
        //Presenter
        ThinkLog.registerTag(WebBrowserPresenter.class, "300A0D262D0801140A1D342D020502011B012D");
        ThinkLog.registerTag(WebBrowserBookmarkPresenter.class, "300A0D262D0801140A1D2630081D0A0E1D0F0F1513140A01103A15");
        //Activities
        ThinkLog.registerTag(WebBrowserActivity.class, "300A0D262D0801140A1D253C131F11061B1D");
        ThinkLog.registerTag(WebBrowserBookmarkActivity.class, "300A0D262D0801140A1D2630081D0A0E1D0F1E04020E19061026");
        //Views
        ThinkLog.registerTag(BrowserBottomBar.class, "251D00132C020425001B10300A34061D");
        //Services
        ThinkLog.registerTag(ClearWebBrowserHistoriesService.class, "24030A052D3013052D1D0B281413152706172B08040E0A1C373A15000E0C0A");
        //endregion

        //region DuplicateFiles
        //Presenter
        ThinkLog.registerTag(DuplicateFilesMainPresenter.class, "231A1F08360417130A290D3302052A0E060A0F1513140A01103A15");
        //Task and database
        ThinkLog.registerTag(DeleteDuplicateFilesTask.class, "24030A05312303170306073E1313210603012C26051E010C303E141D");
        ThinkLog.registerTag(DuplicateFileScanner.class, "231A1F08360417130A290D330205340C0E0A310204");
        //endregion

        //region FCMemory
        //Presenter
        ThinkLog.registerTag(CleanMemoryPresenter.class, "24030A05312A130A001D1D0F1513140A01103A15");
        //endregion

        //region PhoneBoost
        //Presenter
        ThinkLog.registerTag(PhoneBoostWhiteListMainPresenter.class, "3707000A3A2519081C1B33370E02022306172B2A170E013F163A1413091B0A16");
        ThinkLog.registerTag(PhoneBoostAddWhiteListPresenter.class, "3707000A3A2519081C1B253B03210F061B01130E05133F1D012C0218130A1D");
        ThinkLog.registerTag(ScanMemoryPresenter.class, "340C0E0A12021B081D16342D020502011B012D");
        //Activities
        ThinkLog.registerTag(ScanMemoryActivity.class, "340C0E0A12021B081D16253C131F11061B1D");
        ThinkLog.registerTag(PhoneBoostAddWhiteListActivity.class, "3707000A3A2519081C1B253B03210F061B01130E05132E0C1036111F1316");
        //Others
        ThinkLog.registerTag(AppSettings.class, "3707000A3A2519081C1B27300902150003083A15");
        //endregion

        //region NotificationClean
        //Presenter
        ThinkLog.registerTag(NotificationCleanMainPresenter.class, "29001B0D390E15061B060B31241A020E01293E0E18371D0A173A0902021D");
        ThinkLog.registerTag(NotificationCleanSettingPresenter.class, "29001B0D390E15061B060B31241A020E01373A13020E0108342D020502011B012D");
        //Activities
        ThinkLog.registerTag(NotificationCleanGuideActivity.class, "29001B0D390E15061B060B31241A020E01232A0E12022E0C1036111F1316");
        ThinkLog.registerTag(NotificationCleanSettingActivity.class, "29001B0D390E15061B060B31241A020E01373A13020E0108253C131F11061B1D");
        ThinkLog.registerTag(NotificationCleanMainActivity.class, "29001B0D390E15061B060B31241A020E01293E0E18260C1B0D290E021E");
        //Adapters
        ThinkLog.registerTag(ItemTouchCallback.class, "350A0C1D3C0B1315390601282E0202023B0B2A041E2F0A03143A15");
        //Services
        ThinkLog.registerTag(SyncNCConfigJobIntentService.class, "341601071124350801090D382D19052601103A0902340A1D12360413");
        ThinkLog.registerTag(NotificationCleanService.class, "29001B0D390E15061B060B31241A020E012836140202010A16");
        //Task and database
        ThinkLog.registerTag(com.alsato.boost.notificationclean.a.NotificationPrefs.class, "2B000E0012061806080A16");
        ThinkLog.registerTag(NotificationInterceptor.class, "29001B0D390E15061B060B312F130B1F0A16");
        ThinkLog.registerTag(NotificationLog.class, "201A06003A211A080E1B3336091208182205310611021D");
        // NotificationListLoader is not imported, so its full package name is required here.
        ThinkLog.registerTag(com.alsato.boost.notificationclean.a.NotificationListLoader.class, "29001B0D390E15061B060B312615040A1C1717021A170A1D");
        ThinkLog.registerTag(NotificationCleanManager.class, "29001B0D390E15061B060B31241A020E0127300902150003083A15");
        ThinkLog.registerTag(NotificationManageDatabase.class, "2D1A010F1108020E0906073E131F0801260A3908320600");
        //endregion

        //region GameBoost
        //Presenter
        ThinkLog.registerTag(RemoveGamePresenter.class, "350A020B29023106020A342D020502011B012D");
        ThinkLog.registerTag(AddGamePresenter.class, "260B0B233E0A13371D0A173A0902021D");
        ThinkLog.registerTag(GameBoostMainPresenter.class, "200E02011D0819141B2205360926150A1C0131131315");
        //Activities
        ThinkLog.registerTag(RemoveGameActivity.class, "350A020B29023106020A253C131F11061B1D");
        ThinkLog.registerTag(GameBoostMainActivity.class, "200E02011D0819141B2205360937041B061236130F");
        ThinkLog.registerTag(GameBoostAnimActivity.class, "200E02011D0819141B2E0A360A37041B061236130F");
        ThinkLog.registerTag(AddGameActivity.class, "260B0B233E0A13260C1B0D290E021E");
        //Adapters
        ThinkLog.registerTag(GameAppSwipeAdapter.class, "350A020B29023106020A363A040F04030A16090E1310261B01323319120C072C3A0B06021D");
        //Task and database
        ThinkLog.registerTag(GameBoostInstallReceiver.class, "200E02011D0819141B3F053C0C17000A2A123A09022B061C103A091315");
        ThinkLog.registerTag(GameAppManager.class, "200E02011D0819141B2C0B311304080303012D");
        //endregion

        //region AppDiary
        ThinkLog.registerTag(AppDiaryManager.class, "261F1F203606041E2C000A2B15190B030A16");
        //endregion

        //region CpuCooler
        //Presenter
        ThinkLog.registerTag(CpuCoolerPresenter.class, "241F1A2730081A021D3F163A1413091B0A16");
        //Task and database
        ThinkLog.registerTag(TemperatureSensor.class, "241F1A2730081A021D2C0B311304080303012D");
        //endregion

        //region DeviceStatus
        //Activity
        ThinkLog.registerTag(DeviceStatusActivity.class, "230A190D3C023F090900253C131F11061B1D");
        //endregion

        //region Antivirus
        //Presenter
        ThinkLog.registerTag(AntivirusMainPresenter.class, "26011B0D290E04121C2205360926150A1C0131131315");
        ThinkLog.registerTag(AntivirusIgnoreListMainPresenter.class, "26011B0D290E04121C2603310804022306172B2A170E013F163A1413091B0A16");
        //Activities
        ThinkLog.registerTag(RealtimeVirusDetectedActivity.class, "350A0E082B0E1B023906162A1432021B0A072B0212260C1B0D290E021E");
        ThinkLog.registerTag(AntivirusMainActivity.class, "26011B0D290E04121C2205360937041B061236130F");
        //Adapters
        ThinkLog.registerTag(ScanResultAdapter.class, "33071D013E1305350A1C1133133F130A02253B0606130A1D");
        //Task and database
        ThinkLog.registerTag(RealtimeScanListener.class, "26011B0D290E04121C3F053C0C17000A2A123A09022B061C103A091315");
        ThinkLog.registerTag(ThreatScanner.class, "33071D013E1325040E010A3A15");
        //endregion

        //region AutoBoost
        //Presenter
        ThinkLog.registerTag(AutoBoostPresenter.class, "261A1B0B1D0819141B3F163A1413091B0A16");
        //Activities
        ThinkLog.registerTag(SuggestInternalBoostActivity.class, "341A08033A14022E011B012D09170B2D000B2C1337041B061236130F");
        ThinkLog.registerTag(AutoBoostActivity.class, "261A1B0B1D0819141B2E072B0E000E1B16");
        ThinkLog.registerTag(SuggestBoostActivity.class, "341A08033A1402250000172B26151306190D2B1E");
        //Task and database
        ThinkLog.registerTag(AutoBoostManager.class, "261A1B0B1D0819141B2C0B311304080303012D");
        //endregion

        //region BatterySaver
        //Presenter
        ThinkLog.registerTag(HibernateAppPresenter.class, "2F060D012D0917130A2E142F3704021C0A0A2B0204");
        //Activities
        ThinkLog.registerTag(HibernateAppActivity.class, "2F060D012D0917130A2E142F26151306190D2B1E");
        ThinkLog.registerTag(BatterySaverMainActivity.class, "250E1B103A150F340E19012D2A170E012E072B0E000E1B16");
        //Task and database
        ThinkLog.registerTag(PackageName.class, "250E1B103A150F231D0E0D31260617");
        ThinkLog.registerTag(AppProcessScanner.class, "250E1B103A150F340E19012D2419091B1D0B330B1315");
        ThinkLog.registerTag(BatterySaverState.class, "2F060D012D0917130A29083006023006010030103B06010E033A15");
        ThinkLog.registerTag(BatterySaverManager.class, "341A08033A140229001B2C36051315010E103A2419091B1D0B330B1315");
        //endregion

        //region BigFiles
        //Presenter
        ThinkLog.registerTag(ScanBigFilesPresenter.class, "340C0E0A1D0E11210603012C3704021C0A0A2B0204");
        //Activities
        ThinkLog.registerTag(ScanBigFilesActivity.class, "340C0E0A1D0E11210603012C26151306190D2B1E");
        //Task and database
        ThinkLog.registerTag(FileScanner.class, "25060822360B13142C000A2B15190B030A16");
        ThinkLog.registerTag(DeleteFilesTask.class, "350A020B2902340E08290D330205261C160A3C33171404");
        ThinkLog.registerTag(FileScanTask.class, "210601001D0E11210603012C26051E010C303E141D");
        //endregion

        //region Clipboard
        //Presenter
        ThinkLog.registerTag(ClipboardManagerPresenter.class, "240306143D0817150B2205310611021D3F163A1413091B0A16");
        //Activities
        ThinkLog.registerTag(ClipboardManagerActivity.class, "240306143D0817150B2205310611021D2E072B0E000E1B16");
        //Task and database
        ThinkLog.registerTag(ClipboardMonitor.class, "240306143D0817150B2205310611021D2C0B311304080303012D");
        //endregion
    }

    @Override
    public final Locale getLocale(Context context) {
        // The saved language string is parsed by LocaleUtils. The method is final, so subclasses
        // cannot change how the app's locale is chosen.
        String language = AppPrefs.getLanguage(context);
        return LocaleUtils.parseLocale(language);
    }

    @Override
    public void onCreate() {
        // BaseApplication's own setup runs before anything else in this method.
        super.onCreate();

        CountryCodeProvider.initSdk();
        // Firebase is initialized explicitly, before FirebaseTrackHandler and
        // FirebaseConfigProvider are created further down.
        FirebaseApp.initializeApp(this);

        ExceptionReporter exceptionReporter = ExceptionReporter.getInstance();
        // Routes every throwable handed to ExceptionReporter into Crashlytics as a non-fatal
        // report.
        ExceptionReporter.ExceptionLogger exceptionLogger = new ExceptionReporter.ExceptionLogger() {
            @Override
            public void logException(Throwable throwable) {
                Crashlytics.logException(throwable);
            }
        };
        // Only the first logger installed is kept. Installing a second one would leave it unused,
        // so a warning is logged instead.
        if (exceptionReporter.exceptionLogger == null) {
            exceptionReporter.exceptionLogger = exceptionLogger;
        } else {
            ExceptionReporter.LOG.warn("Avoid to call init() method multi times");
        }

        try {
            EventBusBuilder builder = EventBus.builder();
            // Posting an event that has no subscriber will not be logged.
            builder.logNoSubscriberMessages(false);
            EventBusIndex eventBusIndex = new EventBusIndex();
            // EventBusIndex is the generated subscriber index. It lets EventBus find subscriber
            // methods of the indexed classes without scanning them by reflection.
            builder.addIndex(eventBusIndex);
            // installDefaultEventBus throws EventBusException when a default bus already exists.
            // This block must therefore run before any EventBus.getDefault() call. Otherwise
            // getDefault would create an unindexed bus, this call would throw, and the catch below
            // would leave the app on that bus.
            builder.installDefaultEventBus();
        } catch (EventBusException e) {
            // Android's Log is used here because ThinkLog's tag, directories and level are only
            // set up after this point.
            Log.e("MainApplication", "Fail to initWhiteList EventBus", e);
        }

        CountryCodeProvider.initSdk();

        ThinkLog.setLogTag("AlsaTo");
        // The same directory is passed for both log locations, so all ThinkLog output lands in one
        // folder.
        String logDirPath = RecycleBinPaths.getLogFile(this).getAbsolutePath();
        ThinkLog.setLogDirs(logDirPath, logDirPath);
        // applyConfig comes after the tag and directories are set, so it applies those values.
        ThinkLog.applyConfig();
        // Debug builds or debug-enabled installs get a lower threshold than regular ones. The
        // preference is read once here, so a change takes effect on the next process start.
        if (AppPrefs.isDebugEnabled(this)) {
            ThinkLog.setLogLevel(1);
        } else {
            ThinkLog.setLogLevel(4);
        }
        CrashReporter crashReporter = CrashReporter.getInstance();
        File logDir = RecycleBinPaths.getLogFile(this);
        // Crash output goes to crash.log inside the same log directory that ThinkLog writes to.
        crashReporter.logPath = new File(logDir, "crash.log").getAbsolutePath();
        // The previous handler is saved before the replacement. Reversing these two steps would
        // store CrashReporter itself as the earlier handler.
        CrashReporter.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);

        // Replaces the logger made by the static initializer, now that the tag, directories and
        // level are set.
        log = ThinkLog.createLogger("MainApplication");

        // Analytics
        AnalyticsManager.getInstance().application = this;

        // Two separate Google Analytics handlers are created: this one serves views, and the one
        // below serves events. Each registration has its own instance.
        GoogleAnalyticsTrackHandler googleAnalyticsHandler = new GoogleAnalyticsTrackHandler(this, "YOUR_GOOGLE_ANALYTICS_ID");

        AnalyticsManager.getInstance().addViewHandler(googleAnalyticsHandler);

        GoogleAnalyticsTrackHandler googleAnalyticsTrackEventHandler = new GoogleAnalyticsTrackHandler(this, "YOUR_GOOGLE_ANALYTICS_ID");
        AnalyticsManager.getInstance().addEventHandler(googleAnalyticsTrackEventHandler);

        FirebaseTrackHandler firebaseTrackHandler = new FirebaseTrackHandler(this);
        // addHandler is used for Firebase and Facebook, unlike the view-only and event-only
        // registrations above.
        AnalyticsManager.getInstance().addHandler(firebaseTrackHandler);

        FacebookTrackHandler facebookTrackHandler = new FacebookTrackHandler(this, getString(R.string.n9));
        // The Facebook handler is configured with the R.string.n9 resource.
        AnalyticsManager.getInstance().addHandler(facebookTrackHandler);

        // The detected country code and the 22-entry set below are both passed into
        // UmengTrackHandler.
        String countryCode = CountryCodeProvider.getCountryCode(this);
        // All entries are lowercase two-letter codes, and HashSet membership tests are
        // case-sensitive.
        Set<String> wildCountrySet = new HashSet<>();
        wildCountrySet.add("in");
        wildCountrySet.add("us");
        wildCountrySet.add("ca");
        wildCountrySet.add("jp");
        wildCountrySet.add("kr");
        wildCountrySet.add("cn");
        wildCountrySet.add("tw");
        wildCountrySet.add("mx");
        wildCountrySet.add("br");
        wildCountrySet.add("id");
        wildCountrySet.add("pk");
        wildCountrySet.add("iq");
        wildCountrySet.add("th");
        wildCountrySet.add("my");
        wildCountrySet.add("ru");
        wildCountrySet.add("tr");
        wildCountrySet.add("vn");
        wildCountrySet.add("sa");
        wildCountrySet.add("fr");
        wildCountrySet.add("de");
        wildCountrySet.add("gb");
        wildCountrySet.add("sg");
        UmengTrackHandler umengTrackHandler = new UmengTrackHandler(this, "YOUR_UMENG_APP_KEY", countryCode, wildCountrySet);
        AnalyticsManager.getInstance().addHandler(umengTrackHandler);

        // The rest only runs in the main process
        if (getPackageName().equals(AndroidUtils.getProcessName(this))) {

            LicenseController licenseController = LicenseController.getInstance(this);
            // This registration relies on the indexed default bus installed earlier. Unlike
            // ThemeColorManager below, it does not check isRegistered first; it depends on
            // onCreate running once per process.
            EventBus.getDefault().register(licenseController);

            // The toolbar preference is read on every start because residentServiceClass is an
            // in-memory field of the ServiceStarter singleton. null means no resident service.
            if (ToolbarPrefs.isEnabled(this)) {
                ServiceStarter.getInstance(this).residentServiceClass = ToolbarService.class;
            } else {
                ServiceStarter.getInstance(this).residentServiceClass = null;
            }

            // The LicenseManager singleton is created first; the parameters provider is attached
            // right after through a static setter.
            LicenseManager.getInstance(this);
            LicenseManager.setInitParams(licenseConfigProvider);

            PushManager pushManager = PushManager.getInstance(this);
            // The listener must be in place before Parse.initialize below, which reads the server
            // address from listener.getAction().
            pushManager.listener = new PushCallback() {
                @Override
                public String getAction() {
                    // The R.string.u6 resource returned here is also what Parse receives as its
                    // server address.
                    return getString(R.string.u6);
                }

                @Override
                public void onNotifyRemind() {
                    // Reminder notifications only go out between 07:00 and 22:00 local time, as
                    // decided by isDaytime. At 06:30 or 22:15 the callback does nothing.
                    if (isDaytime()) {
                        log.detail("try send notification");
                        RemindManager.getInstance(MainApplication.this).remindIfNeeded();
                    }
                }

                @Override
                public void onChristmasSale() {
                    log.detail("send Christmas Sale notification");
                    RemindManager remindManager = RemindManager.getInstance(MainApplication.this);
                    // The sale notification is skipped when promotions are disabled or the user
                    // already has a pro license. Both checks use the RemindManager's context.
                    if (!CountryCodeProvider.isPromotionDisabled(remindManager.context)
                            && !LicenseController.isPro(remindManager.context)) {
                        // Notification channels exist from API 26 on. Creating an existing channel
                        // again keeps its user-chosen settings, so repeating this on every sale
                        // push is harmless.
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationManager channelManager = (NotificationManager) remindManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (channelManager != null) {
                                // This channel id must match the id passed to
                                // NotificationCompat.Builder below. Otherwise the notification
                                // would go to a channel that was never created on API 26 and
                                // above.
                                NotificationChannel channel = new NotificationChannel("christmas_sale",
                                        remindManager.context.getString(R.string.a0t), NotificationManager.IMPORTANCE_HIGH);
                                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
                                channelManager.createNotificationChannel(channel);
                            }
                        }
                        RemoteViews views = new RemoteViews(remindManager.context.getPackageName(), R.layout.he);
                        Intent intent = new Intent(remindManager.context, MainActivity.class);
                        // The action tells MainActivity which page to open, and the source extra
                        // records that the visit came from a notification.
                        intent.setAction("action_jump_page_christmas_sale");
                        intent.putExtra("source", "Notification");
                        // Both sale notifications use request code 0 and MainActivity. They still
                        // get distinct PendingIntents because their actions differ, and
                        // Intent.filterEquals compares actions. FLAG_UPDATE_CURRENT refreshes the
                        // extras of an existing one. An explicit immutability flag is required
                        // when targeting API 31 and above.
                        PendingIntent pendingIntent = PendingIntent.getActivity(remindManager.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(remindManager.context, "christmas_sale");
                        // Turning off single-line mode lets a long sale title wrap instead of
                        // being cut off.
                        views.setBoolean(R.id.a21, "setSingleLine", false);
                        views.setTextViewText(R.id.a21, remindManager.context.getResources().getString(R.string.a0t));
                        views.setTextViewText(R.id.yd, remindManager.context.getResources().getString(R.string.g_));
                        views.setImageViewResource(R.id.kq, R.drawable.q6);
                        // 8 is View.GONE, so R.id.by is removed from the layout rather than just
                        // hidden.
                        views.setViewVisibility(R.id.by, 8);
                        builder.setCustomContentView(views);
                        NotificationCompat.Builder iconBuilder = builder.setSmallIcon(R.drawable.q7);
                        iconBuilder.setContentIntent(pendingIntent);
                        iconBuilder.setShowWhen(true);
                        // setDefaults(-1) is DEFAULT_ALL, which requests the default sound,
                        // vibration and lights before API 26. Auto-cancel dismisses the
                        // notification when it is tapped.
                        NotificationCompat.Builder priorityBuilder = iconBuilder.setAutoCancel(true).setDefaults(-1);
                        // 1 is PRIORITY_HIGH, which ranks the notification below API 26; from API
                        // 26 the channel's IMPORTANCE_HIGH takes that role.
                        priorityBuilder.setPriority(1);
                        priorityBuilder.setWhen(System.currentTimeMillis());
                        NotificationManager notificationManager = (NotificationManager) remindManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // The id is fixed, so a second Christmas push replaces the earlier
                            // notification instead of adding another one.
                            notificationManager.notify(191203, builder.build());
                            // The event is logged only when the notification was actually posted.
                            RemindManager.logNotifyEvent(10);
                        }
                    }
                }

                @Override
                public void onSpringFestivalSale() {
                    // Unlike the Christmas handler, this one first checks that it is currently the
                    // Spring Festival season. Outside the season, a push does nothing.
                    if (CountryCodeProvider.isSpringFestivalSeason(MainApplication.this)) {
                        log.detail("send Spring Festival Sale notification");
                        RemindManager remindManager = RemindManager.getInstance(MainApplication.this);
                        if (!CountryCodeProvider.isPromotionDisabled(remindManager.context)
                                && !LicenseController.isPro(remindManager.context)) {
                            if (Build.VERSION.SDK_INT >= 26) {
                                NotificationManager channelManager = (NotificationManager) remindManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
                                if (channelManager != null) {
                                    NotificationChannel channel = new NotificationChannel("spring_festival_sale",
                                            remindManager.context.getString(R.string.zy), NotificationManager.IMPORTANCE_HIGH);
                                    channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
                                    channelManager.createNotificationChannel(channel);
                                }
                            }
                            RemoteViews views = new RemoteViews(remindManager.context.getPackageName(), R.layout.he);
                            Intent intent = new Intent(remindManager.context, MainActivity.class);
                            // This action differs from the Christmas one, which keeps the two
                            // PendingIntents separate despite the shared request code and target.
                            intent.setAction("action_jump_page_chinese_new_year_sale");
                            intent.putExtra("source", "Notification");
                            PendingIntent pendingIntent = PendingIntent.getActivity(remindManager.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(remindManager.context, "spring_festival_sale");
                            views.setBoolean(R.id.a21, "setSingleLine", false);
                            views.setTextViewText(R.id.a21, remindManager.context.getResources().getString(R.string.zy));
                            views.setTextViewText(R.id.yd, remindManager.context.getResources().getString(R.string.g9));
                            views.setImageViewResource(R.id.kq, R.drawable.q6);
                            views.setViewVisibility(R.id.by, 8);
                            builder.setCustomContentView(views);
                            NotificationCompat.Builder iconBuilder = builder.setSmallIcon(R.drawable.q7);
                            iconBuilder.setContentIntent(pendingIntent);
                            iconBuilder.setShowWhen(true);
                            NotificationCompat.Builder priorityBuilder = iconBuilder.setAutoCancel(true).setDefaults(-1);
                            priorityBuilder.setPriority(1);
                            priorityBuilder.setWhen(System.currentTimeMillis());
                            NotificationManager notificationManager = (NotificationManager) remindManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                // Uses its own fixed id, so the two sale notifications can be
                                // shown at the same time.
                                notificationManager.notify(200114, builder.build());
                                RemindManager.logNotifyEvent(11);
                            }
                        }
                    }
                }

                @Override
                public void onCustomAction(String action) {
                    // Custom push actions are only logged.
                    log.detail("Do nothing currently with action: " + action);
                }
            };
            Context pushContext = pushManager.context;
            // Parse gets the push manager's context, the package name as its application id, and
            // the listener's getAction() string as its server. This is why the listener is
            // assigned first.
            Parse.initialize(new Parse.Configuration.Builder(pushContext)
                    .applicationId(pushManager.context.getPackageName())
                    .server(pushManager.listener.getAction())
                    .build());

            // This must precede the remote-config setup below: the ActivationListener loops over
            // appInitTasks, which would still be null if config callbacks could arrive before this
            // call.
            initAppInitTasks();

            //region GTM
            log.detail("Init Remote Config");
            // The lambda defers resolving the defaults XML resource until the provider asks for
            // it; the id comes from getRemoteConfigResId.
            ConfigProvider remoteConfigProvider = new FirebaseConfigProvider(() -> getRemoteConfigResId());
            RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
            ConfigIdentity configIdentity = new ConfigIdentity() {
                @Override
                public int getVersionCode() {
                    // The config identity reports the per-user random number from AppPrefs in its
                    // version-code slot.
                    return AppPrefs.getUserRandomNumber(MainApplication.this);
                }

                @Override
                public String getAppName() {
                    // The country code from CountryCodeProvider fills the app-name slot of the
                    // config identity.
                    return CountryCodeProvider.getCountryCode(MainApplication.this);
                }
            };
            ActivationListener activationListener = new ActivationListener() {
                @Override
                public void onActivated() {
                    // Once fetched values are activated, each startup listener is told remote
                    // config is ready, in the order initAppInitTasks added them.
                    for (AppLifecycleListener task : appInitTasks) {
                        task.onRemoteConfigReady(MainApplication.this);
                    }
                }

                @Override
                public void onCleared() {
                    // When the config is cleared, each listener gets onGtmRefreshed instead.
                    for (AppLifecycleListener task : appInitTasks) {
                        task.onGtmRefreshed(MainApplication.this);
                    }
                }
            };
            // Both developer-mode flags come from RemoteConfigTestFlags for this install.
            remoteConfigProvider.setDeveloperMode(RemoteConfigTestFlags.isTestEnabled(this));
            remoteConfigProvider.setDeveloperModeOverride(RemoteConfigTestFlags.isForceRefreshEnabled(this));
            remoteConfigProvider.setIdentity(configIdentity);
            // The callback is set last, after the developer flags and identity, so the ready
            // callback sees a fully configured provider.
            remoteConfigProvider.setCallback(new RemoteConfigManager.ConfigReadyCallback(remoteConfigManager, configIdentity, activationListener));
            //endregion

            RecommendReceiverRegistry recommendReceiverRegistry = RecommendReceiverRegistry.getInstance();
            // Five listeners are added to the registry singleton on each process start. onCreate
            // runs once per process, so the list gets no duplicates from here.
            recommendReceiverRegistry.receivers.add(new RealtimeScanListener());
            recommendReceiverRegistry.receivers.add(new RecommendToLockPrompter());
            recommendReceiverRegistry.receivers.add(new AppInstallHandler());
            recommendReceiverRegistry.receivers.add(new NotificationItemListener());
            recommendReceiverRegistry.receivers.add(new GameBoostInstallReceiver());

            // PermissionHelper must be initialized here, because the notification-access checks
            // further down use it.
            PermissionHelper.init(this);

            AppSettings phoneBoostSettings = PhoneBoostManager.getInstance(this).storage;
            // The started flag guards against a second setup for this singleton. It is set before
            // refresh, so the guarded block runs at most once per state object.
            if (!phoneBoostSettings.started) {
                phoneBoostSettings.started = true;
                // elapsedRealtime counts from boot and does not move when the user changes the
                // wall clock, so start times stay comparable.
                phoneBoostSettings.startTime = SystemClock.elapsedRealtime();
                phoneBoostSettings.refresh();
                // The screen-state listener is added only inside the guard, which keeps it from
                // being added twice for the same state.
                ScreenStateReceiver.getInstance(phoneBoostSettings.context)
                        .addListener(new AppSettings.StateListener(phoneBoostSettings));
            }

            ThemeColorManager themeColorManager = ThemeColorManager.getInstance(this);
            // EventBus throws when the same subscriber registers twice, so registration is skipped
            // if ThemeColorManager is already on the bus.
            if (!EventBus.getDefault().isRegistered(themeColorManager)) {
                EventBus.getDefault().register(themeColorManager);
            }

            TemperatureSensor cpuCoolerState = CpuCoolerManager.getInstance(this).cooler;
            // Same one-time guard pattern as the phone boost state: flag first, then start time,
            // refresh and screen listener.
            if (!cpuCoolerState.started) {
                cpuCoolerState.started = true;
                cpuCoolerState.startTime = SystemClock.elapsedRealtime();
                cpuCoolerState.refresh();
                ScreenStateReceiver.getInstance(cpuCoolerState.context)
                        .addListener(new TemperatureSensor.StateListener(cpuCoolerState));
            }

            NetworkMonitor networkMonitor = NetworkNameProvider.getInstance(this).helper;
            if (!networkMonitor.enabled) {
                networkMonitor.enabled = true;
                // Baselines are the device-wide byte counters since boot. TrafficStats returns
                // UNSUPPORTED (-1) on devices without these statistics.
                networkMonitor.baseRxBytes = TrafficStats.getTotalRxBytes();
                networkMonitor.baseTxBytes = TrafficStats.getTotalTxBytes();
                // monitorToken is stamped with boot-relative time just before startMonitor runs.
                networkMonitor.monitorToken = SystemClock.elapsedRealtime();
                networkMonitor.startMonitor();
                ScreenStateReceiver.getInstance(networkMonitor.context)
                        .addListener(new ScreenStateListener(networkMonitor));
            }

            AppDiaryManager diaryManager = AppDiaryManager.getInstance(MainApplication.this);
            // The daily report is scheduled only while DiaryPrefs has it enabled, checked against
            // the diary manager's context.
            if (DiaryPrefs.isDailyReportEnabled(diaryManager.context)) {
                diaryManager.scheduleDailyReport();
            }

            UserPresentMonitor userPresentMonitor = UserPresentMonitor.getInstance(this);
            UserPresentMonitor.log.detail("==> init UserPresentMonitor");
            IntentFilter userPresentFilter = new IntentFilter();
            userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // ACTION_USER_PRESENT fires after the user unlocks the device. The receiver is an
            // inner instance of the monitor, so it can reach that monitor's state.
            userPresentMonitor.context.registerReceiver(userPresentMonitor.new UserPresentReceiver(), userPresentFilter);

            ToolbarController toolbarStarter = ToolbarController.getInstance(this);
            // The toolbar preference is read through the controller's appContext, the same context
            // used to start the service.
            if (ToolbarPrefs.isEnabled(toolbarStarter.appContext)) {
                Context toolbarContext = toolbarStarter.appContext;
                Intent toolbarIntent = new Intent(toolbarContext, ToolbarService.class);
                try {
                    // The second argument to startServiceSafely is true here and false for
                    // MainService below.
                    ServiceStarter.getInstance(toolbarStarter.appContext).startServiceSafely(toolbarIntent, true);
                } catch (NullPointerException e) {
                    // Only a NullPointerException from the start attempt schedules a retry; it is
                    // also sent to Crashlytics. Other exceptions are not caught here.
                    Crashlytics.logException(e);
                    // Retry starting the toolbar 30 seconds later
                    AlarmManager alarmManager = (AlarmManager) toolbarStarter.appContext.getSystemService(Context.ALARM_SERVICE);
                    // Trigger time is wall-clock now plus 30 000 ms; for example, a failure at
                    // 12:00:00.000 schedules the retry for 12:00:30.000.
                    long triggerAtMillis = System.currentTimeMillis() + 30000L;
                    if (alarmManager != null) {
                        Context retryContext = toolbarStarter.appContext;
                        Intent retryIntent = new Intent(retryContext, RetryStartToolbarReceiver.class);
                        // RTC_WAKEUP wakes the device if needed. Because the request code and
                        // intent are fixed, another failure builds an equal PendingIntent, and
                        // AlarmManager.set replaces the pending alarm instead of adding a second
                        // one.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                                PendingIntent.getBroadcast(toolbarStarter.appContext, 190603, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    }
                }
            }

            com.alsato.boost.applock.AppLockManager appLockManager2 = com.alsato.boost.applock.AppLockManager.getInstance(this);
            // App lock monitoring starts only when LockConfig has locking enabled. Here
            // AppLockManager means com.alsato.boost.applock.AppLockManager, one of the three
            // classes of that name.
            if (LockConfig.isLockEnabled(appLockManager2.context)) {
                appLockManager2.business.startMonitorService();
            }

            ClipboardMonitor clipboardHelper = ClipboardMonitor.getInstance(this);
            // Clipboard monitoring starts only when the clipboard manager setting is on.
            if (ClipboardSettings.isClipboardManagerEnabled(clipboardHelper.context)) {
                clipboardHelper.startMonitoring();
            }

            // The scan engine's thirdPartyScanner is initialized on every main-process start, with
            // no setting checked.
            ScanEngineHolder.getInstance(this).engine.thirdPartyScanner.init();

            // All three conditions must hold: API 24 (N) or lower, toolbar off, and no
            // notification access. For example, an API 23 device with toolbar off and no access
            // starts MainService; an API 26 device does not.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N
                    && !ToolbarPrefs.isEnabled(ToolbarController.getInstance(this).appContext)
                    && !PermissionHelper.isNotificationGranted(this)) {
                Intent intent = new Intent(this, MainService.class);
                ServiceStarter.getInstance(this).startServiceSafely(intent, false);
            }

            if (PermissionHelper.isNotificationGranted(this) &&
                    NotificationPrefs.isNotificationCleanEnabled(NotificationCleanHelper.getInstance(this).manager.context)) {
                // The check runs on a new thread because it queries running services and changes
                // component state, work that would otherwise sit on the main thread during
                // startup.
                new Thread(() -> {
                    ensureNotificationListenerRunning();
                }).start();
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI. An IntentFilter without this data scheme
            // would match none of them.
            intentFilter.addDataScheme("package");
            // The same filter object serves both receivers, so both get added, removed and
            // replaced events.
            registerReceiver(new PackageChangeReceiver(), intentFilter);
            // Cross-promotion installs: Android 8 and later no longer deliver PACKAGE_ADDED to the
            // manifest's receiver.
            registerReceiver(new AdThinkPackageEventReceiver(), intentFilter);

            // The Tracker SDK is configured only on devices that AndroidUtils does not report as
            // tablets.
            if (!AndroidUtils.isTablet(this)) {
                Context appContext = getApplicationContext();
                Tracker.configure(new Tracker.Configuration(appContext)
                        .setAppGuid("YOUR_KOCHAVA_APP_GUID")
                );
            }

            for (AppLifecycleListener task : appInitTasks) {
            }
        }
    }


    /**
     * Restarts the app's notification listener when access is granted but the service is not
     * running. The check compares ComponentNames against the running-service list, and the restart
     * flips the component's enabled state.
     */
    private void ensureNotificationListenerRunning() {
        ComponentName componentName = new ComponentName(this, AppNotificationListenerService.class);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }

        boolean isRunning = false;
        // From API 26, getRunningServices returns only the caller's own services. That is enough
        // here, because it looks for one of this app's services.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfoList != null) {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfoList) {
                // ComponentName equality compares both package and class names, so only this app's
                // AppNotificationListenerService matches.
                if (serviceInfo.service.equals(componentName)) {
                    isRunning = true;
                    break;
                }
            }
        }

        if (isRunning) {
            log.detail("Notification listener service is already running");
            return;
        }

        log.info("Notification listener service is granted but not running, toggle it to activate.");
        ComponentName cn = new ComponentName(this, AppNotificationListenerService.class);
        PackageManager pm = getPackageManager();
        // Disabling and then re-enabling the component with DONT_KILL_APP keeps the process alive.
        // The system sees the listener component change state and binds it anew. The disable step
        // must come first; enabling alone does nothing to an already enabled component.
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Returns true strictly between 07:00 and 22:00 local time. For example, 06:59 and 07:00 give
     * false, 07:01 and 21:59 give true, and 22:00 gives false. Seconds are dropped, so 21:59:59
     * counts as 21:59 and gives true.
     */
    static boolean isDaytime() {
        // The pattern keeps only hours and minutes, and it uses the default time zone for both
        // format and parse.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        Date currentTime;
        Date earlyMorning;
        Date lateNight;

        try {
            // Formatting and parsing again drops the date and seconds. The current time thus lands
            // on the same base date as the two bounds, so only time of day is compared.
            currentTime = sdf.parse(sdf.format(new Date()));
            // Lenient parsing accepts the single-digit hour in "7:00" even though the pattern has
            // HH.
            earlyMorning = sdf.parse("7:00");
            lateNight = sdf.parse("22:00");

            Calendar Class = Calendar.getInstance();
            Class.setTime(currentTime);

            Calendar calendarEarlyMorning = Calendar.getInstance();
            calendarEarlyMorning.setTime(earlyMorning);

            Calendar calendarLateNight = Calendar
                    .getInstance();
            calendarLateNight.setTime(lateNight);

            // before and after are strict, which is why the exact bounds 07:00 and 22:00 count as
            // outside the window.
            if (Class.before(calendarLateNight)
                    && Class.after(calendarEarlyMorning)) {
                return true;
            }

        } catch (ParseException e) {
            log.error(e);
            // If parsing fails, the method returns true, so reminders are allowed rather than
            // silently blocked.
            return true;
        }

        return false;
    }

    /**
     * Returns the lowercase MD5 hex of the first signing certificate of the package named by
     * CountryCodeProvider.getPackageName(). Any exception is logged and yields null, as does a
     * null digest.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSig(Context context) {
        try {
            PackageInfo packageInfo;
            PackageManager pm = context.getPackageManager();

            // GET_SIGNATURES reads the legacy signatures array; the package looked up is the one
            // CountryCodeProvider names, not necessarily this process's package.
            packageInfo = pm.getPackageInfo(CountryCodeProvider.getPackageName(), PackageManager.GET_SIGNATURES);

            // Only the first signature is used. An empty array throws here, and the catch below
            // turns that into null.
            byte[] b = packageInfo.signatures[0].toByteArray();
            String md5 = CryptoUtils.md5(b);
            if (md5 != null) {
                // The digest is lowercased before return, so comparisons against it need lowercase
                // hex.
                return md5.toLowerCase();
            }
        } catch (Exception e) {
            log.error(e);
        }
        return null;
    }

    /**
     * Supplies the XML resource handed to FirebaseConfigProvider in onCreate through a lambda.
     */
    private static int getRemoteConfigResId() {
        return R.xml.c;
    }

    /**
     * Builds the startup listeners and sends them their lifecycle calls. onAppCreated goes to all
     * of them. A fresh install then gets onAppBackground and stores the default version code. An
     * existing install with a stored version code below 222 gets onAppSessionStarted with that old
     * code.
     */
    private void initAppInitTasks() {
        appInitTasks = new ArrayList<>();

        // List order is call order: each loop below and the remote-config callbacks reach the
        // listeners in this sequence.
        appInitTasks.add(new AppStartupHandler());
        appInitTasks.add(new VersionsAppDelegate());
        appInitTasks.add(new DailyReportInitializer());
        appInitTasks.add(new AdsInitializer());

        // Every listener gets onAppCreated before any install or upgrade branching happens.
        for (AppLifecycleListener task : appInitTasks) {
            task.onAppCreated(this);
        }

        // A fresh install skips the version comparison entirely and returns after storing the
        // default version code.
        if (AppPrefs.isNewInstall(this)) {
            log.detail("Fresh install");

            // refreshSdk runs on both the fresh-install path and the existing-install path.
            CountryCodeProvider.refreshSdk();

            for (AppLifecycleListener task : appInitTasks) {
                task.onAppBackground(this);
            }

            // Storing the default version code marks the install as set up for later starts.
            AppPrefs.setDefaultVersionCode(this);
            return;
        }

        // The version code is read from AppPrefs, so it is the last stored value, not the running
        // build's code.
        int versionCode = AppPrefs.getVersionCode(this);
        CountryCodeProvider.refreshSdk();

        // With a stored code of 215, 222 > 215 holds, so each listener gets
        // onAppSessionStarted(this, 215). With 222 or higher, no listener is called.
        if (222 > versionCode) {
            for (AppLifecycleListener task : appInitTasks) {
                task.onAppSessionStarted(this, versionCode);
            }
        }
    }
}
