/*
 * Process-wide singleton that decides when to suggest a boost. startScanIfNeeded checks the
 * settings and the time elapsed since the last suggestion, then starts a LoadRunningAppsTask whose
 * result arrives in scanListener. The result opens one of two suggestion activities, chosen by a
 * remote-config flag, then records the launch time and clears scanInProgress. That in-memory flag
 * is what stops scans from overlapping; everything else lives in AutoBoostSettings preferences.
 */
package com.alsato.boost.autoboost.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.autoboost.task.LoadRunningAppsTask;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestInternalBoostActivity;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;

import java.util.List;

public class AutoBoostManager {
    /**
     * Holds only the application context, so the static reference does not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static AutoBoostManager instance;
    public static final ThinkLog logger = ThinkLog.getLogger(AutoBoostManager.class);
    public Context appContext;
    /**
     * Set just before a scan is queued and cleared only in onResult; while it is true,
     * startScanIfNeeded returns early.
     */
    public boolean scanInProgress = false;
    public final LoadRunningAppsTask.ResultListener scanListener = new LoadRunningAppsTask.ResultListener() {


        @Override
        public void onLoadStart() {
            logger.detail("==> onScanStart");
        }

        @Override
        public void onResult(long scannedMemorySize, boolean autoCleanEnabled, List<RunningApp> runningApps) {
            logger.detail("==> onScanComplete, memoryToFree: " + scannedMemorySize + ", isAppMode: " + autoCleanEnabled);
            // The remote flag IsManuallyAutoBoostModeEnabled picks the internal suggestion
            // activity; getBoolean is given true as its fallback.
            RemoteConfigKey useInternalBooster = RemoteConfig.buildConfigParam(appContext, "IsManuallyAutoBoostModeEnabled");
            boolean shouldLaunchInternalBoosterActivity = RemoteConfigManager.getInstance().getBoolean(useInternalBooster, true);
            if (shouldLaunchInternalBoosterActivity) {
                SuggestInternalBoostActivity.launch(appContext, scannedMemorySize, autoCleanEnabled, runningApps);
            } else {
                SuggestBoostActivity.launch(appContext, scannedMemorySize, autoCleanEnabled, runningApps);
            }
            // Stamps the current time as the last suggestion, and startScanIfNeeded measures its
            // interval from this value.
            AutoBoostSettings.setLastOpenAutoBoostTime(appContext, System.currentTimeMillis());
            scanInProgress = false;
        }
    };

    private AutoBoostManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static AutoBoostManager getInstance(Context context) {
        // The first call creates the instance under the class lock; later calls return that
        // instance and ignore the context they pass.
        if (instance == null) {
            synchronized (AutoBoostManager.class) {
                if (instance == null) {
                    instance = new AutoBoostManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts a running-app scan for scanListener when auto boost is on, no scan is running and
     * the interval (the debug interval when one is set) has passed since the last suggestion.
     * Call on the main thread, e.g. when the user unlocks the device.
     */
    public final void startScanIfNeeded() {
        if (!AutoBoostSettings.isAutoBoostEnabled(appContext) || scanInProgress) {
            return;
        }
        // A debug interval of 0 or less (its default is -1) falls back to the normal interval,
        // which is 30 minutes by default. Example: with the last suggestion at T, a call at T+20
        // min returns early, and a call at T+31 min starts a scan.
        long interval = AutoBoostSettings.getDebugAutoBoostInterval(appContext);
        if (interval <= 0) {
            interval = AutoBoostSettings.getAutoBoostInterval(appContext);
        }
        // The stored time defaults to 0, so the first check on a fresh install passes for any
        // interval shorter than the current epoch time.
        if (System.currentTimeMillis() - AutoBoostSettings.getLastOpenAutoBoostTime(appContext) < interval) {
            return;
        }
        // Set before the task is queued, so a second call made before the result arrives returns
        // early.
        scanInProgress = true;
        LoadRunningAppsTask task = new LoadRunningAppsTask(appContext);
        task.listener = scanListener;
        TaskRunner.execute(task);
    }

    public final void enableAutoBoost() {
        AutoBoostSettings.setAutoBoostEnabled(appContext, true);
    }
}
