/*
 * Keeps the app lock running as a sticky background service. onCreate wires the lock engine, the
 * business AppLockManager and the LockingScreenManager together and loads every setting from
 * LockConfig. onStartCommand then dispatches on the intent action: it can start the monitor, stop
 * the service, reapply one changed setting, or mark a package as temporarily unlocked. The engine
 * fields lockMode, monitor, lockingScreenDismissed and temporarilyUnlockedPackage are shared
 * state. The start command, the screen on/off receiver and onDestroy move lockMode between
 * started, paused, resumed and stopped.
 */
package com.alsato.boost.applock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alsato.boost.applock.business.BreakInCapture;
import com.alsato.boost.applock.business.event.PackageEvent;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenManager;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.lock.AppLockManager;
import com.alsato.boost.applock.c.AppInfo;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.ServiceStarter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The monitor service, the core part of the app lock.
 * <p>
 * Engine lock modes: 0 initial, 1 started, 2 paused, 3 resumed, 4 stopped.
 */
public class AppLockMonitorService extends Service
{
    private static final ThinkLog logger = ThinkLog.getLogger(AppLockMonitorService.class);

    /**
     * Lock engine that holds lockMode, the monitor and the package lists that refreshPattern
     * fills.
     */
    private AppLockManager engine;
    /**
     * Business-layer manager, read by refreshPattern for the locked app records.
     */
    private com.alsato.boost.applock.business.AppLockManager appLockManager;
    private LockingScreenManager lockingScreenManager;

    /**
     * Set in onCreate so that AppLockMonitorHelperService can hand this running service to its
     * base class.
     */
    static AppLockMonitorService instance;

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound, so binding gets null.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;

        this.engine = AppLockManager.getInstance(this);
        this.appLockManager = com.alsato.boost.applock.business.AppLockManager.getInstance(this);
        this.lockingScreenManager = LockingScreenManager.getInstance(this);
        // The engine must have its locking screen before start_monitor runs, because the start
        // branch throws a NullPointerException without it.
        this.engine.lockingScreen = lockingScreenManager;

        // Each lock-screen setting is copied once here; later changes arrive one at a time through
        // the config_changed action.
        lockingScreenManager.setLockType(LockConfig.getLockType(this));
        lockingScreenManager.setPatternCodeHash(LockConfig.getPatternCodeHash(this));
        lockingScreenManager.setPinCodeHash(LockConfig.getPinCodeHash(this));
        lockingScreenManager.setFingerprintUnlockEnabled(LockConfig.isFingerprintUnlockEnabled(this));

        lockingScreenManager.setHidePatternPathEnabled(LockConfig.isHidePatternPathEnabled(this));
        lockingScreenManager.setRandomPasswordKeyboardEnabled(LockConfig.isRandomPasswordKeyboardEnabled(this));
        lockingScreenManager.setLockPasswordSet(
                com.alsato.boost.applock.business.AppLockManager.getInstance(this).hasLockPassword()
        );
        lockingScreenManager.setVibrationFeedbackEnabled(LockConfig.isVibrationFeedbackEnabled(this));

        // Delay lock needs both the flag and the LockSettings built from the unlock-once and
        // relocking-hint settings.
        engine.setDelayLockEnabled(LockConfig.isDelayLockEnabled(this));
        engine.setDelayLockSettings(buildEngineConfig());
        engine.setRecentsLockEnabled(LockConfig.isLockRecentTasksEnabled(this));
        engine.setPhoneCallLockEnabled(LockConfig.isLockIncomingCallEnabled(this));
        engine.lockByAppList = LockConfig.isDisguiseEnabled(this);
        engine.setPackageInstallerLockEnabled(LockConfig.isNewLockAppInstallerEnabled(this));

        // Break-in capture gets the alert flag and the wrong-entry count as one settings object,
        // replaced whole on each change.
        boolean alertEnabled = LockConfig.isBreakInAlertEnabled(this);
        int breakInAlertCount = LockConfig.getWrongPasswordEntriesCount(this);
        BreakInCapture.getInstance(this).settings = new BreakInCapture.CaptureSettings(alertEnabled, breakInAlertCount);

        // The lists load on a worker thread, so they may still be empty when the first
        // start_monitor checks hasLockedApps.
        refreshPattern();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action;
        // A null intent arrives when the system restarts the sticky service, and it is treated as
        // start_monitor.
        if (intent == null)
        {
            logger.info("==> onStartCommand, null intent, service is restarted");

            // Start the monitor by default
            action = "start_monitor";
        } else
        {
            action = intent.getAction();
            logger.detail("==> onStartCommand, action: " + action + ", flags: " + flags + ", startId: " + startId);
        }

        if ("start_monitor".equals(action))
        {
            int lockMode = engine.lockMode;
            // Start runs only from initial (0) or stopped (4). A repeated start_monitor while
            // started, paused or resumed does nothing, so the screen receiver is never registered
            // twice.
            if (lockMode == 0 || lockMode == 4)
            {
                if (CountryCodeProvider.shouldStartForeground())
                {
                    // Run helper service in the foreground
                    Intent foregroundIntent = new Intent(this, AppLockMonitorHelperService.class);
                    // A failure to start the helper is only logged, and the start continues
                    // without it.
                    if (!ServiceStarter.getInstance(this).startServiceSafely(foregroundIntent, false))
                    {
                        logger.debug("Failed to start AppLockMonitorHelperService");
                    }
                }

                AppLockManager.logger.detail("==> start");
                if (engine.lockingScreen == null)
                {
                    throw new NullPointerException("AppLockEngineCallback is null, set it before startScanning monitor!");
                }
                // Mode 1 means started, but the monitor runs only while something is locked. For
                // example, with no locked apps the mode is 1 and the monitor is stopped.
                engine.lockMode = 1;
                if (engine.hasLockedApps())
                {
                    AppLockManager.logger.detail("start, has something to lock, start monitor");
                    engine.monitor.start();
                } else
                {
                    AppLockManager.logger.detail("start, has nothing to lock, stop monitor");
                    engine.monitor.stop();
                }

                // Screen off pauses the engine and screen on resumes it; see the receiver below.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(screenStateReceiver, intentFilter);

                // EventBus throws if the same subscriber registers twice, hence the check.
                if (!EventBus.getDefault().isRegistered(this))
                {
                    EventBus.getDefault().register(this);
                }
            }
        } else if ("stop_monitor".equals(action))
        {
            if (CountryCodeProvider.shouldStartForeground())
            {
                stopForeground(true);
            }

            // stopSelf leads to onDestroy, which unregisters the screen receiver and sets lockMode
            // to 4, so a later start_monitor runs again.
            stopSelf();

            EventBus.getDefault().unregister(this);
        } else if ("config_changed".equals(action))
        {
            ConfigChangeController.ConfigChangedData configChangedData = intent.getParcelableExtra("config_changed_data");
            // A missing payload is logged and ignored while the service stays sticky.
            if (configChangedData == null)
            {
                logger.debug("configChangedData is null");
                return START_STICKY;
            }

            // Each change type re-reads only its own value from LockConfig. Types 1–3, 7, 9, 10,
            // 11 and 15 go to the lock screen; 5, 6, 8 and 14 go to the engine; 12 goes to
            // break-in capture; 4 and 13 rebuild the package lists.
            switch (configChangedData.changeType)
            {
                case 1:
                    int lockType = LockConfig.getLockType(this);
                    lockingScreenManager.setLockType(lockType);
                    break;
                case 2:
                    String patternCodeHash = LockConfig.getPatternCodeHash(this);
                    lockingScreenManager.setPatternCodeHash(patternCodeHash);
                    break;
                case 3:
                    String pinCodeHash = LockConfig.getPinCodeHash(this);
                    lockingScreenManager.setPinCodeHash(pinCodeHash);
                    break;
                case 4:
                    logger.detail("Config changed, refreshPattern");
                    refreshPattern();
                    break;
                case 5:
                    boolean isLockIncomingCallEnabled = LockConfig.isLockIncomingCallEnabled(this);
                    engine.setPhoneCallLockEnabled(isLockIncomingCallEnabled);
                    break;
                case 6:
                    boolean isLockRecentApps = LockConfig.isLockRecentTasksEnabled(this);
                    engine.setRecentsLockEnabled(isLockRecentApps);
                    break;
                case 7:
                    boolean isFingerprintUnlockEnabled = LockConfig.isFingerprintUnlockEnabled(this);
                    lockingScreenManager.setFingerprintUnlockEnabled(isFingerprintUnlockEnabled);
                    break;
                case 8:
                    boolean isDelayLockEnabled = LockConfig.isDelayLockEnabled(this);
                    engine.setDelayLockEnabled(isDelayLockEnabled);
                    // The LockSettings are rebuilt here too, because they are read from LockConfig
                    // only at build time.
                    engine.setDelayLockSettings(buildEngineConfig());
                    break;
                case 9:
                    lockingScreenManager.setHidePatternPathEnabled(LockConfig.isHidePatternPathEnabled(this));
                    break;
                case 10:
                    lockingScreenManager.setRandomPasswordKeyboardEnabled(LockConfig.isRandomPasswordKeyboardEnabled(this));
                    break;
                case 11:
                    lockingScreenManager.setLockPasswordSet(
                            com.alsato.boost.applock.business.AppLockManager.getInstance(this).hasLockPassword()
                    );
                    break;
                case 12:
                    boolean breakInAlertEnabled = LockConfig.isBreakInAlertEnabled(this);
                    int breakInAlertCount = LockConfig.getWrongPasswordEntriesCount(this);
                    BreakInCapture.getInstance(this).settings = new BreakInCapture.CaptureSettings(breakInAlertEnabled, breakInAlertCount);
                    break;
                case 13:
                    boolean disguiseEnabled = LockConfig.isDisguiseEnabled(this);
                    // Changing the disguise flag also rebuilds the lists so that the lock-by list
                    // matches the current records.
                    engine.lockByAppList = disguiseEnabled;
                    refreshPattern();
                    break;
                case 14:
                    boolean enabled = LockConfig.isNewLockAppInstallerEnabled(this);
                    engine.setPackageInstallerLockEnabled(enabled);
                    break;
                case 15:
                    boolean isEnabled = LockConfig.isVibrationFeedbackEnabled(this);
                    lockingScreenManager.setVibrationFeedbackEnabled(isEnabled);
                    break;
                default:
                    // Unknown types change nothing.
                    logger.debug("Unknown configId: " + configChangedData.changeType);
                    break;
            }
        } else if ("skip_package".equals(action))
        {
            // The lock screen is marked dismissed and this package is remembered as temporarily
            // unlocked. The next screen off clears the dismissed flag.
            String skipPackageName = intent.getStringExtra("skip_package_name");
            engine.lockingScreenDismissed = true;
            engine.temporarilyUnlockedPackage = skipPackageName;
        }

        // Sticky, so the system restarts the service after killing it, with the null intent
        // handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // unregisterReceiver throws if the receiver was never registered, for example when no
            // start_monitor ran. The exception is caught so the engine is still reset below.
            unregisterReceiver(screenStateReceiver);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        AppLockManager.logger.detail("==> stop");
        // Mode 4 lets a later start_monitor run again. Clearing the dismissal and the last active
        // package keeps them from carrying over into a new start.
        engine.lockMode = 4;
        engine.monitor.stop();
        engine.lockingScreenDismissed = false;
        engine.latestActivePackage = null;

        super.onDestroy();
    }

    private AppLockManager.LockSettings buildEngineConfig()
    {
        // Both fields are read from LockConfig when this is called, so case 8 calls it again to
        // pick up changes.
        AppLockManager.LockSettings config = new AppLockManager.LockSettings();
        config.lockAllApps = LockConfig.isUnlockOnceToUnlockAllEnabled(this);
        config.showReLockingHints = LockConfig.isAppRelockingHintsEnabled(this);
        return config;
    }

    private void refreshPattern()
    {
        // Each call starts a fresh thread for the record query, and the engine setters are called
        // from that thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                List<AppInfo> appInfoList = appLockManager.getLockedAppRecords();

                if (CollectionUtils.isEmpty(appInfoList))
                {
                    // No records clears both engine lists by passing null.
                    engine.setLockedApps(null);
                    engine.setLockByAppList(null);
                    return;
                }

                List<String> lockedPackages = new ArrayList<>();
                List<String> lockByPackages = new ArrayList<>();
                // Every record goes into lockedPackages, and only records with locked true also go
                // into lockByPackages. For example, records A (locked) and B give [A, B] and [A].
                for (AppInfo appInfo : appInfoList)
                {
                    String packageName = appInfo.packageName;
                    lockedPackages.add(packageName);
                    if (appInfo.locked)
                    {
                        logger.detail("Disguise lock packageName: " + packageName);
                        lockByPackages.add(packageName);
                    }
                }

                engine.setLockedApps(lockedPackages);
                engine.setLockByAppList(lockByPackages);
            }
        }).start();
    }

    private final BroadcastReceiver screenStateReceiver = new BroadcastReceiver()
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action))
            {
                // Screen on resumes only from paused (2); in any other mode it changes nothing.
                if (engine.lockMode == 2)
                {
                    AppLockManager.logger.detail("==> resume");
                    engine.lockMode = 3;
                    if (engine.hasLockedApps())
                    {
                        AppLockManager.logger.detail("resume, has something to lock, start monitor");
                        engine.monitor.start();
                    } else
                    {
                        AppLockManager.logger.detail("resume, has nothing to lock, stop monitor");
                        engine.monitor.stop();
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action))
            {
                AppLockManager.logger.detail("==> pause");
                // Screen off pauses from any mode. It stops the monitor, clears the dismissal and
                // clears the delay lock controller's entries, so apps are locked again after the
                // screen comes back.
                engine.lockMode = 2;
                engine.monitor.stop();
                engine.lockingScreenDismissed = false;
                engine.delayLockController.clearEntries();
            } else
            {
                logger.debug("Unexpected broadcast, action: " + action);
            }
        }
    };

    /**
     * EventBus calls this on the posting thread for each PackageEvent while the service is
     * registered.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUnlockAppSucceed(PackageEvent event)
    {
        engine.onPackageResumed(event.packageName);
    }
}
