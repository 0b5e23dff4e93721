/*
 * Collects the packages that may be stopped, from one of three sources. These are running app
 * processes from the AndroidProcesses library, running services from ActivityManager, or the last
 * 30 days of usage events from UsageStatsManager. Each source skips packages that
 * ProtectedAppChecker protects or that canKill rejects, and keeps only the first occurrence of
 * each package, in source order. canKill reads lastUsedTimes and holds a package back for five
 * minutes after its recorded time, unless the always-optimize preference is on. The singleton's
 * context and checker are also read directly by BatterySaverManager.
 */
package com.alsato.boost.batterysaver.engine;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alsato.boost.batterysaver.model.PackageName;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.PermissionHelper;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppProcessScanner {

    private static ThinkLog logger = ThinkLog.getLogger(AppProcessScanner.class);

    @SuppressLint("StaticFieldLeak")
    private static AppProcessScanner instance;
    public Context context;
    /**
     * Maps a package name to a SystemClock.elapsedRealtime() timestamp. This class never adds
     * entries; canKill only reads them and removes those older than five minutes.
     */
    public Map<String, Long> lastUsedTimes;
    public ProtectedAppChecker protectedAppChecker;
    private ActivityManager activityManager;
    private UsageStatsManager usageStatsManager;
    private PackageManager packageManager;
    /**
     * Maps a package name to its uid, filled lazily by getUid. Names that are not found are not
     * stored, so they are looked up again on every call.
     */
    private Map<String, Integer> uidCache;

    private AppProcessScanner(final Context context) {
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (PermissionHelper.isLollipopMr1OrLater()) {
            // Stays null when this check fails; BatterySaverManager calls getUsageStatsPackages
            // only after the same check passes.
            usageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        packageManager = this.context.getPackageManager();
        uidCache = new HashMap<>();
        lastUsedTimes = new HashMap<>();
        protectedAppChecker = ProtectedAppChecker.getInstance(this.context);
    }

    public static AppProcessScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (AppProcessScanner.class) {
                if (instance == null) {
                    instance = new AppProcessScanner(context);
                }
            }
        }
        return instance;
    }

    /**
     * A package is skipped when the checker protects it or when canKill holds it back after recent
     * use.
     */
    private boolean isProtected(String packageName, int uid) {
        return protectedAppChecker.isProtected(packageName, uid) || !canKill(packageName);

    }

    private int getUid(String packageName) {
        // -1 is returned for empty names and unknown packages. It is below FIRST_APPLICATION_UID,
        // so isProtected treats such packages as protected.
        int uid = -1;
        if (TextUtils.isEmpty(packageName)) {
            return uid;
        }
        if (uidCache.containsKey(packageName)) {
            uid = uidCache.get(packageName);
        } else {
            synchronized (AppProcessScanner.class) {
                // The cache is checked again inside the lock, so two threads do not both query
                // PackageManager for the same name.
                if (uidCache.containsKey(packageName)) {
                    uid = uidCache.get(packageName);
                } else {
                    try {
                        uid = packageManager.getPackageInfo(packageName, 0).applicationInfo.uid;
                        uidCache.put(packageName, uid);
                    } catch (PackageManager.NameNotFoundException e) {
                        logger.debug("PackageName Not Found: " + packageName);
                    }

                }
            }
        }
        return uid;
    }

    public final List<PackageName> getRunningAppProcesses() {
        List<AndroidAppProcess> runningProcesses = AndroidProcesses.getRunningAppProcesses();
        List<PackageName> packageNames = new ArrayList<>();
        Set<String> visitedPackageNames = new HashSet<>();
        for (AndroidAppProcess androidAppProcess : runningProcesses) {
            String packageName = androidAppProcess.getPackageName();
            if (!this.isProtected(packageName, androidAppProcess.uid)) {
                // Several processes can belong to one package; the set keeps only the first.
                if (!visitedPackageNames.contains(packageName)) {
                    visitedPackageNames.add(packageName);
                    packageNames.add(new PackageName(packageName));
                }
            }
        }

        return packageNames;
    }

    public final List<PackageName> getRunningServicePackages() {
        // Integer.MAX_VALUE asks for every running service.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        List<PackageName> packageNames = new ArrayList<>();
        Set<String> visitedPackageNames = new HashSet<>();
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            String packageName = runningServiceInfo.service.getPackageName();
            if (!this.isProtected(packageName, runningServiceInfo.uid)) {
                if (!visitedPackageNames.contains(packageName)) {
                    visitedPackageNames.add(packageName);
                    packageNames.add(new PackageName(packageName));
                }
            }
        }

        return packageNames;
    }

    public final List<PackageName> getUsageStatsPackages() {
        List<PackageName> packageNames = new ArrayList<>();
        Set<String> visitedPackageNames = new HashSet<>();
        long now = System.currentTimeMillis();
        long offset = now;
        // The window runs from 30 days back (2,592,000,000 ms) to 2.5 s past now.
        UsageEvents events = usageStatsManager.queryEvents(offset - 1000L * 60 * 60 * 24 * 30, offset + 2500L);
        if (events != null) {
            // One Event object is reused and refilled by each getNextEvent call.
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                if (events.getNextEvent(event)) {
                    String packageName = event.getPackageName();
                    // Usage events carry no uid, so it is looked up through getUid.
                    if (!this.isProtected(packageName, getUid(packageName))) {
                        if (!visitedPackageNames.contains(packageName)) {
                            visitedPackageNames.add(packageName);
                            packageNames.add(new PackageName(packageName));
                        }
                    }
                }
            }
        }

        return packageNames;
    }

    public final boolean canKill(String packageName) {
        // With always-optimize on, the recent-use hold is bypassed and lastUsedTimes is left
        // untouched.
        if (AppPrefs.isAlwaysOptimizeEnabled(context)) {
            return true;
        }

        if (lastUsedTimes.containsKey(packageName)) {
            //判断距离记录的时间是否超过5min, 如果超过就从记录里删除，然后返回true
            long lastTime = lastUsedTimes.get(packageName);
            if (SystemClock.elapsedRealtime() - lastTime > 1000 * 60 * 5) {
                lastUsedTimes.remove(packageName);
                return true;
            }
            // Used within the last five minutes, so the package is held back and its entry stays
            // for the next check.
            return false;
        } else {
            // Packages with no recorded use are always allowed.
            return true;
        }
    }
}
