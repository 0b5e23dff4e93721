package com.alsato.boost.phoneboost.business;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;

import com.alsato.boost.batterysaver.engine.ProtectedAppChecker;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.common.receiver.ScreenStateReceiver;
import com.alsato.boost.phoneboost.BoostPreferences;
import com.alsato.boost.phoneboost.db.GameBoostAppCursor;
import com.alsato.boost.phoneboost.db.PhoneBoostDataManager;
import com.alsato.boost.phoneboost.model.InstalledApp;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.MemoryInfoHolder;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult2;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The phone-boost engine: finds the running apps that may be stopped, stops them, reads the
 * memory state and keeps the boost white list (table game_boost_app of phoneboost.db).
 */
public class AppSettings {
    private static final ThinkLog logger = ThinkLog.getLogger(AppSettings.class);

    /**
     * A stopped app is left out of scans for this long, like the hibernated apps of the battery
     * saver.
     */
    private static final long RECENTLY_KILLED_INTERVAL = 5 * 60 * 1000L;

    @SuppressLint("StaticFieldLeak")
    private static AppSettings instance;

    public Context context;
    public PackageManager packageManager;
    public BaseDatabaseHelper dbHelper;
    /**
     * The white list read last time; set to null whenever the table changes.
     */
    public volatile List<InstalledApp> cachedGameBoostApps;
    public boolean started = false;
    public long startTime;

    private ActivityManager activityManager;
    private UsageStatsManager usageStatsManager;
    private ProtectedAppChecker protectedAppChecker;
    private final Map<String, Long> killedTimes = new HashMap<>();

    private AppSettings(Context context) {
        this.context = context.getApplicationContext();
        packageManager = this.context.getPackageManager();
        dbHelper = new PhoneBoostDataManager(this.context);
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (PermissionHelper.isLollipopMr1OrLater()) {
            usageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        protectedAppChecker = ProtectedAppChecker.getInstance(this.context);
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(context);
                }
            }
        }
        return instance;
    }

    /**
     * The apps on the boost white list, as a new list each call.
     */
    public final List<InstalledApp> getGameBoostApps() {
        List<InstalledApp> apps = cachedGameBoostApps;
        if (apps == null) {
            apps = new ArrayList<>();
            Cursor cursor = dbHelper.database.getReadableDatabase().query("game_boost_app",
                    new String[]{"package_name"}, null, null, null, null, "timestamp DESC");
            GameBoostAppCursor appCursor = new GameBoostAppCursor(cursor);
            try {
                while (appCursor.moveToNext()) {
                    apps.add(new InstalledApp(appCursor.getPackageName()));
                }
            } finally {
                appCursor.close();
            }
            cachedGameBoostApps = apps;
        }
        return new ArrayList<>(apps);
    }

    public final ScanResult2 scanRunningAppsByType(AppScanCallback callback) {
        return scanRunningApps(callback);
    }

    public final ScanResult2 scanRunningAppsByFilter(AppScanCallback callback) {
        return scanRunningApps(callback);
    }

    /**
     * Lists the running apps that may be stopped: not protected, not on the white list and not
     * stopped within the last five minutes. Below API 24 the processes are read with their memory;
     * on 24 and 25 the running services; from 26 only the usage events of the last hour, where
     * memory is unknown and the result is in app mode (finished = true).
     */
    private ScanResult2 scanRunningApps(AppScanCallback callback) {
        ScanResult2 result = new ScanResult2();
        boolean appMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        result.finished = appMode;

        Set<String> whiteList = new HashSet<>();
        for (InstalledApp app : getGameBoostApps()) {
            whiteList.add(app.packageName);
        }

        // package name -> pids of its processes
        Map<String, List<Integer>> packages = new LinkedHashMap<>();
        Map<String, Integer> uids = new HashMap<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
                addProcess(packages, uids, process.getPackageName(), process.uid, process.pid);
            }
        } else if (!appMode) {
            for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                addProcess(packages, uids, info.service.getPackageName(), info.uid, info.pid);
            }
        } else if (usageStatsManager != null) {
            long now = System.currentTimeMillis();
            UsageEvents events = usageStatsManager.queryEvents(now - 60 * 60 * 1000L, now + 2500L);
            if (events != null) {
                UsageEvents.Event event = new UsageEvents.Event();
                while (events.hasNextEvent()) {
                    if (events.getNextEvent(event)) {
                        addProcess(packages, uids, event.getPackageName(), getUid(event.getPackageName()), 0);
                    }
                }
            }
        }

        for (Map.Entry<String, List<Integer>> entry : packages.entrySet()) {
            String packageName = entry.getKey();
            if (whiteList.contains(packageName) || wasKilledRecently(packageName)
                    || protectedAppChecker.isProtected(packageName, uids.get(packageName))) {
                continue;
            }
            RunningApp app = new RunningApp(packageName);
            app.label = AndroidUtils.getAppName(context, packageName);
            List<Integer> pidList = entry.getValue();
            if (!pidList.isEmpty()) {
                app.pids = new int[pidList.size()];
                for (int i = 0; i < app.pids.length; i++) {
                    app.pids[i] = pidList.get(i);
                }
            }
            if (!appMode && app.pids != null) {
                app.memoryUsage = getMemoryUsage(app.pids);
                result.timestamp += app.memoryUsage;
            }
            result.addRunningApp(app);
            if (callback != null) {
                callback.onAppScanned(result.timestamp, appMode, app);
                if (callback.shouldCancel()) {
                    break;
                }
            }
        }
        return result;
    }

    private static void addProcess(Map<String, List<Integer>> packages, Map<String, Integer> uids,
                                   String packageName, int uid, int pid) {
        if (packageName == null) {
            return;
        }
        List<Integer> pids = packages.get(packageName);
        if (pids == null) {
            pids = new ArrayList<>();
            packages.put(packageName, pids);
            uids.put(packageName, uid);
        }
        if (pid > 0 && !pids.contains(pid)) {
            pids.add(pid);
        }
    }

    private int getUid(String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Total PSS of the processes in bytes.
     */
    private long getMemoryUsage(int[] pids) {
        long total = 0;
        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(pids);
        if (infos != null) {
            for (Debug.MemoryInfo info : infos) {
                total += info.getTotalPss() * 1024L;
            }
        }
        return total;
    }

    private boolean wasKilledRecently(String packageName) {
        synchronized (killedTimes) {
            Long killedTime = killedTimes.get(packageName);
            if (killedTime == null) {
                return false;
            }
            if (SystemClock.elapsedRealtime() - killedTime > RECENTLY_KILLED_INTERVAL) {
                killedTimes.remove(packageName);
                return false;
            }
            return true;
        }
    }

    /**
     * Stops the background processes of the apps and returns the memory they used, in bytes.
     * Unless keepInScans is true, the apps are left out of scans for the next five minutes.
     */
    public final long getTotalMemory(Collection<RunningApp> runningApps, boolean keepInScans) {
        long total = 0;
        if (runningApps == null) {
            return 0;
        }
        for (RunningApp app : runningApps) {
            try {
                activityManager.killBackgroundProcesses(app.packageName);
            } catch (SecurityException e) {
                logger.error(e);
                continue;
            }
            if (app.memoryUsage > 0) {
                total += app.memoryUsage;
            }
            if (!keepInScans) {
                synchronized (killedTimes) {
                    killedTimes.put(app.packageName, SystemClock.elapsedRealtime());
                }
            }
        }
        return total;
    }

    /**
     * Running apps can be listed: always below API 22, else with usage access.
     */
    public final boolean isHasAccessPermission() {
        return !PermissionHelper.isLollipopMr1OrLater() || PermissionHelper.isUsageGranted(context);
    }

    public final boolean isReady() {
        return isHasAccessPermission();
    }

    /**
     * A boost is needed when none ran in the last five minutes.
     */
    public final boolean isBoostNeeded() {
        return System.currentTimeMillis() - BoostPreferences.getLastBoostTime(context) > RECENTLY_KILLED_INTERVAL;
    }

    public final boolean isEnabled() {
        return isHasAccessPermission() && isBoostNeeded();
    }

    public final MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        MemoryInfo memoryInfo = new MemoryInfo(info.totalMem, info.availMem);
        memoryInfo.lowMemory = info.lowMemory;
        return memoryInfo;
    }

    public final int getUsedPercent() {
        return getMemoryInfo().getUsedPercent();
    }

    /**
     * The installed packages, for the battery saver when running apps cannot be listed.
     */
    public final Iterable<String> getPackageNames() {
        List<String> packageNames = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            packageNames.add(info.packageName);
        }
        return packageNames;
    }

    /**
     * Posts the current memory state (MemoryInfoHolder) on EventBus.
     */
    public final void refresh() {
        EventBus.getDefault().post(new MemoryInfoHolder(getMemoryInfo()));
    }

    /**
     * Refreshes the memory state each time the screen turns on.
     */
    public static final class StateListener implements ScreenStateReceiver.Listener {
        private final AppSettings settings;

        public StateListener(AppSettings settings) {
            this.settings = settings;
        }

        @Override
        public void onScreenOn() {
            settings.refresh();
        }

        @Override
        public void onScreenOff() {
        }
    }
}
