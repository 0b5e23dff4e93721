/*
 * Samples network traffic every few seconds while a monitoring token stays unchanged, ranks apps
 * by their recent traffic, and posts a device-wide rate plus the top app's label on the EventBus.
 * Each MonitorThread cycle first builds a snapshot of candidate apps with their cumulative byte
 * counters through getNetworkStats, which picks a source by SDK level. It then sleeps four seconds
 * and re-reads the counters in fillTrafficStats, turning the difference into per-app rates and
 * handing the unexplained device-wide remainder to distributeTraffic. Counters come from
 * TrafficStats before Android M and from NetworkStatsManager summaries from M on. The singleton
 * shares the uid cache, throttle map, base totals and token across threads, and changing
 * monitorToken ends a running thread after its current cycle.
 */
package com.alsato.boost.networkanalysis.monitor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseLongArray;

import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.batterysaver.engine.ProtectedAppChecker;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.cleaner.AppNameHelper;
import com.alsato.boost.networkanalysis.model.AppInfo;
import com.alsato.boost.networkanalysis.model.NetworkSpeedStat;
import com.alsato.boost.networkanalysis.model.TrafficInfo;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.welvelix.common.ThinkLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the system services and the state shared by every monitor thread; getInstance creates one
 * instance per process.
 */
public class NetworkMonitor {

    public static final ThinkLog logger = ThinkLog.getLogger(NetworkMonitor.class);
    @SuppressLint("StaticFieldLeak")
    private static NetworkMonitor instance;
    /**
     * Device-wide byte totals at the end of the previous cycle, or at construction at first.
     * MonitorThread subtracts them from fresh totals to get its rate and then replaces them. They
     * are volatile so a new thread sees values written by an older one.
     */
    public volatile long baseRxBytes = TrafficStats.getTotalRxBytes();
    public volatile long baseTxBytes = TrafficStats.getTotalTxBytes();
    private PackageManager packageManager;
    private ActivityManager activityManager;
    public ConnectivityManager connectivityManager;
    public TelephonyManager telephonyManager;
    private NetworkStatsManager networkStatsManager;

    private UsageStatsManager usageStatsManager;

    /**
     * Subscriber id for the mobile NetworkStats queries; it stays empty when the phone-state
     * permission is not granted or there is no telephony service.
     */
    private String subscriberId = "";
    /**
     * Maps a package name to its uid; getUidByPackage and the process and service collectors fill
     * it.
     */
    private Map<String, Integer> uidCache;
    /**
     * Maps a package name to the SystemClock.elapsedRealtime() of its throttle; shouldSkip reads
     * it and drops entries older than five minutes.
     */
    public Map<String, Long> throttleTimes;

    /**
     * Cycle guard: each MonitorThread captures this value at start and loops only while it still
     * matches, so writing a new value or 0 ends older threads.
     */
    public volatile long monitorToken = 0;
    public boolean enabled = false;
    public Context context;
    private ProtectedAppChecker appFilter;
    private AppNameHelper appLabelCache;

    @SuppressLint("HardwareIds")
    private NetworkMonitor(Context context) {
        // Only the application context is kept, so the static singleton does not hold an activity.
        this.context = context.getApplicationContext();

        packageManager = this.context.getPackageManager();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        // Stays null below M; every use of networkStatsManager sits behind an M-or-later branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            networkStatsManager = (NetworkStatsManager) this.context.getSystemService(Context.NETWORK_STATS_SERVICE);
        }

        // Only getRecentlyUsedApps uses this, and it is reached only from the M-and-later
        // collectors.
        if (PermissionHelper.isLollipopMr1OrLater()) {
            usageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
        }

        if (telephonyManager != null && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            subscriberId = telephonyManager.getSubscriberId();
        }

        uidCache = new HashMap<>();
        throttleTimes = new HashMap<>();

        appFilter = ProtectedAppChecker.getInstance(this.context);
        appLabelCache = new AppNameHelper(this.context);
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from building two instances. Later calls ignore their context argument.
     */
    public static NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts a thread bound to the current token value; it keeps running until monitorToken is
     * changed.
     */
    public final void startMonitor() {
        logger.debug("startMonitorNetwork");
        new MonitorThread(monitorToken).start();
    }

    /**
     * Returns true for protected packages and, unless always-optimize is on, for packages
     * throttled less than five minutes ago. Example: throttled at elapsed 1,000,000 ms and checked
     * at 1,200,000 ms gives 200,000 ≤ 300,000, so it is skipped. At 1,400,000 ms the entry is
     * removed and the package passes.
     */
    private boolean shouldSkip(String pkgName, int uid) {
        if (appFilter.isProtected(pkgName, uid)) {
            return true;
        }

        // Inverted flag: it turns false only for a recent throttle, and the method returns its
        // negation.
        boolean shouldSkip = true;

        // Packages throttled within the last five minutes are skipped
        if (!AppPrefs.isAlwaysOptimizeEnabled(context)) {
            if (throttleTimes.containsKey(pkgName)) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long throttleTime = throttleTimes.get(pkgName);
                if (elapsedRealtime - throttleTime > 5 * 60 * 1000) {
                    throttleTimes.remove(pkgName);
                } else {
                    shouldSkip = false;
                }
            }
        }

        return !shouldSkip;
    }

    /**
     * Collects one AppInfo per package that had any usage event between one hour before now and
     * 2.5 seconds after now. Packages appear in the order of their first event. Returns an empty
     * list when the query yields null.
     */
    private List<AppInfo> getRecentlyUsedApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();

        Set<String> recentlyUsedPkgs = new HashSet<>();

        long currentTime = System.currentTimeMillis();
        UsageEvents usageEvents = usageStatsManager.queryEvents(currentTime - 3600000, currentTime + 2500);
        if (usageEvents != null) {
            // One Event object is reused for every read; only its package name is taken from it.
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.hasNextEvent()) {
                if (usageEvents.getNextEvent(event)) {
                    String packageName = event.getPackageName();
                    if (recentlyUsedPkgs.contains(packageName)) {
                        continue;
                    }
                    recentlyUsedPkgs.add(packageName);
                    AppInfo app = new AppInfo(packageName);
                    app.uid = getUidByPackage(packageName);
                    apps.add(app);
                }
            }
        }

        return apps;
    }

    /**
     * Returns the uid of an installed package and caches it. It returns -1 for an empty name or
     * for a package the PackageManager does not know. Misses are not cached, so they are looked up
     * again on the next call.
     */
    final int getUidByPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }

        if (uidCache.containsKey(pkgName)) {
            return uidCache.get(pkgName);
        }

        int uid = -1;

        // The re-check under the class lock makes concurrent callers for the same package perform
        // the lookup once.
        synchronized (NetworkMonitor.class) {
            if (uidCache.containsKey(pkgName)) {
                return uidCache.get(pkgName);
            }

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
                ApplicationInfo app = packageInfo.applicationInfo;
                uid = app.uid;
                uidCache.put(pkgName, uid);
            } catch (PackageManager.NameNotFoundException e) {
                logger.notice("PackageName Not Found: " + pkgName);
            }
        }

        return uid;
    }

    /**
     * Builds per-uid cumulative tx and rx totals from the epoch up to now, summing mobile buckets
     * (current subscriber) and Wi-Fi buckets. On any exception the maps hold whatever was summed
     * before the failure. Both stats objects are closed in finally either way.
     */
    private Pair<SparseLongArray, SparseLongArray> queryUidTraffic() {
        SparseLongArray txBytesMap = new SparseLongArray();
        SparseLongArray rxBytesMap = new SparseLongArray();

        NetworkStats mobileStat = null;
        NetworkStats wifiStat = null;
        try {
            // Mobile traffic of the current subscriber
            mobileStat = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, 0, System.currentTimeMillis());
            // Wi-Fi traffic
            wifiStat = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis());

            // SparseLongArray.get returns 0 for a missing uid, so each branch pair amounts to
            // adding the bucket's bytes to the running total. Example: a uid with buckets of 100
            // and 50 tx bytes ends at 150.
            NetworkStats.Bucket item = new NetworkStats.Bucket();
            while (mobileStat.hasNextBucket()) {
                mobileStat.getNextBucket(item);
                int uid = item.getUid();
                if (txBytesMap.get(uid) != 0) {
                    txBytesMap.put(uid, txBytesMap.get(uid) + item.getTxBytes());
                } else {
                    txBytesMap.put(uid, item.getTxBytes());
                }

                if (rxBytesMap.get(uid) != 0) {
                    rxBytesMap.put(uid, rxBytesMap.get(uid) + item.getRxBytes());
                } else {
                    rxBytesMap.put(uid, item.getRxBytes());
                }
            }

            // Wi-Fi buckets are added onto the same maps, so each uid's value combines both
            // networks.
            item = new NetworkStats.Bucket();
            while (wifiStat.hasNextBucket()) {
                wifiStat.getNextBucket(item);
                int uid = item.getUid();
                if (txBytesMap.get(uid) != 0) {
                    txBytesMap.put(uid, txBytesMap.get(uid) + item.getTxBytes());
                } else {
                    txBytesMap.put(uid, item.getTxBytes());
                }

                if (rxBytesMap.get(uid) != 0) {
                    rxBytesMap.put(uid, rxBytesMap.get(uid) + item.getRxBytes());
                } else {
                    rxBytesMap.put(uid, item.getRxBytes());
                }
            }
        } catch (Exception e) {
            logger.error(e);
            Crashlytics.logException(e);
        } finally {
            if (mobileStat != null) {
                mobileStat.close();
            }
            if (wifiStat != null) {
                wifiStat.close();
            }
        }

        return new Pair<>(txBytesMap, rxBytesMap);
    }

    /**
     * Reports whether a uid has ever sent or received any byte. Below M this counts since boot via
     * TrafficStats; otherwise it counts all recorded mobile plus Wi-Fi history. A query failure
     * keeps the sums read so far and can return false.
     */
    private boolean hasNetworkUsage(int uid) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            return rx + tx > 0;
        } else {
            NetworkStats mobileStat = null;
            NetworkStats wifiStat = null;
            long mobile = 0;
            long wifi = 0;
            try {
                // Mobile traffic of the current subscriber
                mobileStat = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE, subscriberId, 0, System.currentTimeMillis(), uid);
                // Wi-Fi traffic
                wifiStat = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis(), uid);

                NetworkStats.Bucket item = new NetworkStats.Bucket();
                while (mobileStat.hasNextBucket()) {
                    mobileStat.getNextBucket(item);
                    mobile += item.getTxBytes() + item.getRxBytes();
                }

                item = new NetworkStats.Bucket();
                while (wifiStat.hasNextBucket()) {
                    wifiStat.getNextBucket(item);
                    wifi += item.getTxBytes() + item.getRxBytes();
                }
            } catch (Exception e) {
                logger.error(e);
                Crashlytics.logException(e);
            } finally {
                if (mobileStat != null) {
                    mobileStat.close();
                }
                if (wifiStat != null) {
                    wifiStat.close();
                }
            }
            return mobile + wifi > 0;
        }
    }

    /**
     * Second half of a cycle: takes a snapshot built earlier by getNetworkStats, re-reads each
     * app's counters and stores half the difference as its rate. It then advances the snapshot's
     * counters, so the same object can be filled again. Returns null for a null snapshot.
     */
    public final NetworkSpeedStat fillTrafficStats(NetworkSpeedStat stats) {
        if (stats == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            long totalSRxSpeed = 0;
            long totalSTxSpeed = 0;
            List<AppInfo> pkgs = stats.apps;
            for (AppInfo pkg : pkgs) {
                int uid = pkg.uid;
                long currentTx = TrafficStats.getUidTxBytes(uid);
                long currentRx = TrafficStats.getUidRxBytes(uid);
                // Example: lastTxBytes 10,000 and a current value of 18,000 give speedTx 4,000. A
                // negative delta is stored as 0 on the app but is still added unclamped to the
                // total passed to distributeTraffic.
                long speedTx = (currentTx - pkg.lastTxBytes) / 2;
                long speedRx = (currentRx - pkg.lastRxBytes) / 2;

                pkg.txBytes = speedTx >= 0 ? speedTx : 0;
                pkg.rxBytes = speedRx >= 0 ? speedRx : 0;

                totalSTxSpeed += speedTx;
                totalSRxSpeed += speedRx;

                pkg.lastTxBytes = currentTx;
                pkg.lastRxBytes = currentRx;
            }

            // Sorting by AppInfo's natural order happens before distributeTraffic, which credits
            // the remainder to the first entry; MonitorThread reports that first entry as the top
            // app.
            Collections.sort(stats.apps);

            distributeTraffic(stats, totalSTxSpeed, totalSRxSpeed);
            return stats;
        } else {
            // From M the counters come from one queryUidTraffic reading instead of TrafficStats.
            // An app missing from the maps reads as 0, because the ternaries reduce to get(uid).
            Pair<SparseLongArray, SparseLongArray> pair = queryUidTraffic();
            SparseLongArray uidTxMap = pair.first;
            SparseLongArray uidRxMap = pair.second;

            long totalSTxSpeed = 0;
            long totalSRxSpeed = 0;
            for (AppInfo pkg : stats.apps) {
                int uid = pkg.uid;
                long currentTx = uidTxMap.get(uid) != 0 ? uidTxMap.get(uid) : 0;
                long currentRx = uidRxMap.get(uid) != 0 ? uidRxMap.get(uid) : 0;
                long speedTx = (currentTx - pkg.lastTxBytes) / 2;
                long speedRx = (currentRx - pkg.lastRxBytes) / 2;

                pkg.txBytes = speedTx >= 0 ? speedTx : 0;
                pkg.rxBytes = speedRx >= 0 ? speedRx : 0;

                totalSTxSpeed += speedTx;
                totalSRxSpeed += speedRx;

                pkg.lastTxBytes = currentTx;
                pkg.lastRxBytes = currentRx;
            }

            Collections.sort(stats.apps);

            distributeTraffic(stats, totalSTxSpeed, totalSRxSpeed);
            return stats;
        }
    }

    /**
     * Compares half the device-wide delta since the last snapshot, matching the halved per-app
     * deltas, with the per-app sums. If the device tx delta is 20000 and the apps total 6000, the
     * first app gets +4000 and txBytes is 20000. If the device delta is 10000 and the apps total
     * 6000, txBytes is raised to 12000 and no app changes.
     */
    private static void distributeTraffic(NetworkSpeedStat trafficStats, long totalTxBytes, long totalRxBytes) {
        long currentUploadByte = TrafficStats.getTotalTxBytes();
        long currentDownloadByte = TrafficStats.getTotalRxBytes();
        // Device-wide deltas since the snapshot's totals, which the collector recorded when it
        // built the list.
        long overallTxBytes = currentUploadByte - trafficStats.lastTotalTxBytes;
        long overallRxBytes = currentDownloadByte - trafficStats.lastTotalRxBytes;
        long diffTx = overallTxBytes / 2 - totalTxBytes;
        long diffRx = overallRxBytes / 2 - totalRxBytes;
        List<AppInfo> listAppInfo = trafficStats.apps;

        // Tx and rx are decided independently, so one direction can credit its remainder to the
        // first app while the other replaces the device total with twice the app sum.
        if (totalTxBytes + totalRxBytes > 0) {
            if (diffTx > 0) {
                if (!CollectionUtils.isEmpty(listAppInfo)) {
                    AppInfo packageInfo = listAppInfo.get(0);
                    packageInfo.txBytes += diffTx;
                }
            } else {
                overallTxBytes = totalTxBytes * 2;
            }

            if (diffRx > 0) {
                if (!CollectionUtils.isEmpty(listAppInfo)) {
                    AppInfo packageInfo = listAppInfo.get(0);
                    packageInfo.rxBytes += diffRx;
                }
            } else {
                overallRxBytes = totalRxBytes * 2;
            }
        } else {
            // The apps' rate sum is zero or negative here. With no apps, that sum becomes the
            // reported total. Otherwise the whole remainder, positive or negative, goes to the
            // first app found in ProtectedAppList's default packages, or to the first app when
            // none is listed.
            if (CollectionUtils.isEmpty(listAppInfo)) {
                overallTxBytes = totalTxBytes;
                overallRxBytes = totalRxBytes;
            } else {
                boolean hasSystemAppInList = false;
                List<String> defaultWhitelist = ProtectedAppList.getInstance().getDefaultPackages();
                for (AppInfo packageInfo : listAppInfo) {
                    if (defaultWhitelist.contains(packageInfo.packageName)) {
                        packageInfo.txBytes += diffTx;
                        packageInfo.rxBytes += diffRx;
                        hasSystemAppInList = true;
                        break;
                    }
                }

                if (!hasSystemAppInList) {
                    listAppInfo.get(0).txBytes += diffTx;
                    listAppInfo.get(0).rxBytes += diffRx;
                }
            }
        }

        // Storing the new totals makes the next call on the same object measure from here. The
        // reported values are the full device delta, not halved, unless they were replaced above.
        trafficStats.lastTotalTxBytes = currentUploadByte;
        trafficStats.lastTotalRxBytes = currentDownloadByte;
        trafficStats.txBytes = overallTxBytes;
        trafficStats.rxBytes = overallRxBytes;
    }

    /**
     * Builds a fresh snapshot holding baseline counters, and its per-app rates stay unset until
     * fillTrafficStats runs. Candidates come from running processes below M, from processes plus
     * recent usage on M, from running services plus recent usage on N, and from recent usage alone
     * from O.
     */
    public final NetworkSpeedStat getNetworkStats() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkSpeedStat trafficStats = new NetworkSpeedStat();
            Set<String> uniquePackages = new HashSet<>();
            List<AppInfo> listAppInfo = new ArrayList<>();
            // Each process is filtered by shouldSkip and deduplicated by package, so a package
            // with several processes appears once, with the uid of its first process.
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess process : processes) {
                String packageName = process.getPackageName();

                if (shouldSkip(packageName, process.uid)) {
                    continue;
                }

                if (uniquePackages.contains(packageName)) {
                    continue;
                }

                uniquePackages.add(packageName);

                AppInfo packageInfo = new AppInfo(packageName);

                long currentTx = TrafficStats.getUidTxBytes(process.uid);
                long currentRx = TrafficStats.getUidRxBytes(process.uid);

                packageInfo.uid = process.uid;
                packageInfo.hasTraffic = hasNetworkUsage(process.uid);

                packageInfo.lastTxBytes = currentTx;
                packageInfo.lastRxBytes = currentRx;

                packageInfo.setLabel(getAppLabel(packageName));

                listAppInfo.add(packageInfo);
            }

            Collections.sort(listAppInfo);
            trafficStats.apps = listAppInfo;
            // Device totals are read after the per-app counters; distributeTraffic later measures
            // its device delta from them.
            trafficStats.lastTotalTxBytes = TrafficStats.getTotalTxBytes();
            trafficStats.lastTotalRxBytes = TrafficStats.getTotalRxBytes();
            return trafficStats;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return collectProcessStats();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return collectServiceStats();
        } else {
            return collectUsageStats();
        }
    }

    /**
     * Prefers the AppNameHelper name and falls back to the PackageManager label. When both fail,
     * the helper's empty result is returned; an empty package name returns "".
     */
    private String getAppLabel(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }

        String appLabel = appLabelCache.getAppName(pkgName);
        if (TextUtils.isEmpty(appLabel)) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
                appLabel = packageManager.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                logger.error(e);
            }
        }

        return appLabel;
    }

    /**
     * Collector for M: running processes come first, then apps from recent usage events that are
     * not already listed. All counters come from one queryUidTraffic call, so every app shares the
     * same reading time.
     */
    private NetworkSpeedStat collectProcessStats() {
        Pair<SparseLongArray, SparseLongArray> pair = queryUidTraffic();
        SparseLongArray uidTxMap = pair.first;
        SparseLongArray uidRxMap = pair.second;

        NetworkSpeedStat stats = new NetworkSpeedStat();

        Set<String> uniquePackages = new HashSet<>();
        List<AppInfo> listAppInfo = new ArrayList<>();
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        for (AndroidAppProcess process : processes) {
            String packageName = process.getPackageName();
            if (shouldSkip(packageName, process.uid)) {
                continue;
            }

            if (uniquePackages.contains(packageName)) {
                continue;
            }

            uniquePackages.add(packageName);

            AppInfo packageInfo = new AppInfo(packageName);
            int uid = process.uid;

            // Caching the process uid lets later getUidByPackage calls, such as those in
            // getRecentlyUsedApps, skip the PackageManager.
            uidCache.put(packageName, uid);

            packageInfo.uid = uid;
            long currentTx = uidTxMap.get(uid) != 0 ? uidTxMap.get(uid) : 0;
            long currentRx = uidRxMap.get(uid) != 0 ? uidRxMap.get(uid) : 0;

            packageInfo.hasTraffic = hasNetworkUsage(uid);

            packageInfo.lastTxBytes = currentTx;
            packageInfo.lastRxBytes = currentRx;

            packageInfo.setLabel(getAppLabel(packageName));

            listAppInfo.add(packageInfo);
        }

        List<AppInfo> recentlyUsedApps = getRecentlyUsedApps();
        for (AppInfo usedApp : recentlyUsedApps) {
            if (uniquePackages.contains(usedApp.packageName)) {
                continue;
            }

            int uid = usedApp.uid;
            long currentTx = uidTxMap.get(uid) != 0 ? uidTxMap.get(uid) : 0;
            long currentRx = uidRxMap.get(uid) != 0 ? uidRxMap.get(uid) : 0;

            usedApp.hasTraffic = hasNetworkUsage(uid);

            usedApp.lastTxBytes = currentTx;
            usedApp.lastRxBytes = currentRx;

            // A recently used package whose label cannot be read, including one that is no longer
            // installed, is left out of the list.
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(usedApp.packageName, 0);
                usedApp.setLabel(packageManager.getApplicationLabel(appInfo).toString());
            } catch (PackageManager.NameNotFoundException e) {
                logger.error(e);
                continue;
            } catch (RuntimeException e) {
                logger.error(e);
                Crashlytics.logException(e);
                continue;
            }

            listAppInfo.add(usedApp);
        }

        stats.apps = listAppInfo;
        stats.lastTotalTxBytes = TrafficStats.getTotalTxBytes();
        stats.lastTotalRxBytes = TrafficStats.getTotalRxBytes();
        return stats;
    }

    /**
     * Collector for N: same shape as the process collector but driven by running services. If
     * getRunningServices fails, only recent-usage apps remain. Recent-usage apps here also go
     * through shouldSkip, and a service's app whose label lookup fails is dropped.
     */
    private NetworkSpeedStat collectServiceStats() {
        Pair<SparseLongArray, SparseLongArray> pair = queryUidTraffic();
        SparseLongArray uidTxMap = pair.first;
        SparseLongArray uidRxMap = pair.second;

        NetworkSpeedStat stats = new NetworkSpeedStat();

        Set<String> uniquePackages = new HashSet<>();
        List<AppInfo> listAppInfo = new ArrayList<>();

        List<ActivityManager.RunningServiceInfo> runningServices;
        try {
            // Integer.MAX_VALUE asks for every running service.
            runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        } catch (Exception e) {
            logger.error(e);
            runningServices = new ArrayList<>();
        }
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            String packageName = info.service.getPackageName();
            if (shouldSkip(packageName, info.uid)) {
                continue;
            }

            if (uniquePackages.contains(packageName)) {
                continue;
            }

            uniquePackages.add(packageName);

            AppInfo packageInfo = new AppInfo(packageName);
            int uid = info.uid;

            uidCache.put(packageName, uid);

            packageInfo.uid = uid;
            long currentTx = uidTxMap.get(uid) != 0 ? uidTxMap.get(uid) : 0;
            long currentRx = uidRxMap.get(uid) != 0 ? uidRxMap.get(uid) : 0;

            packageInfo.hasTraffic = hasNetworkUsage(uid);

            packageInfo.lastTxBytes = currentTx;
            packageInfo.lastRxBytes = currentRx;

            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                packageInfo.setLabel(packageManager.getApplicationLabel(appInfo).toString());
            } catch (PackageManager.NameNotFoundException e) {
                logger.error(e);
                continue;
            }

            listAppInfo.add(packageInfo);
        }

        List<AppInfo> recentlyUsedApps = getRecentlyUsedApps();
        for (AppInfo usedApp : recentlyUsedApps) {
            String packageName = usedApp.packageName;
            int uid = usedApp.uid;
            if (uniquePackages.contains(packageName)) {
                continue;
            }

            if (shouldSkip(packageName, uid)) {
                continue;
            }

            long currentTx = uidTxMap.get(uid) != 0 ? uidTxMap.get(uid) : 0;
            long currentRx = uidRxMap.get(uid) != 0 ? uidRxMap.get(uid) : 0;

            usedApp.hasTraffic = hasNetworkUsage(uid);

            usedApp.lastTxBytes = currentTx;
            usedApp.lastRxBytes = currentRx;

            usedApp.setLabel(getAppLabel(packageName));

            listAppInfo.add(usedApp);
        }

        stats.apps = listAppInfo;
        stats.lastTotalTxBytes = TrafficStats.getTotalTxBytes();
        stats.lastTotalRxBytes = TrafficStats.getTotalRxBytes();
        return stats;
    }

    /**
     * Collector from O on: uses only recent usage events, each passed through shouldSkip.
     */
    private NetworkSpeedStat collectUsageStats() {
        Pair<SparseLongArray, SparseLongArray> pair = queryUidTraffic();
        SparseLongArray uidTxMap = pair.first;
        SparseLongArray uidRxMap = pair.second;

        NetworkSpeedStat stats = new NetworkSpeedStat();

        List<AppInfo> listAppInfo = new ArrayList<>();

        List<AppInfo> recentlyUsedApps = getRecentlyUsedApps();

        for (AppInfo usedApp : recentlyUsedApps) {
            String packageName = usedApp.packageName;
            int uid = usedApp.uid;

            if (shouldSkip(packageName, uid)) {
                continue;
            }

            long currentTx = uidTxMap.get(uid) != 0 ? uidTxMap.get(uid) : 0;
            long currentRx = uidRxMap.get(uid) != 0 ? uidRxMap.get(uid) : 0;

            usedApp.hasTraffic = hasNetworkUsage(uid);

            usedApp.lastTxBytes = currentTx;
            usedApp.lastRxBytes = currentRx;

            usedApp.setLabel(getAppLabel(packageName));

            // Inserting at index 0 reverses the list, so the package whose first event came last
            // leads until fillTrafficStats sorts.
            listAppInfo.add(0, usedApp);
        }

        stats.apps = listAppInfo;
        stats.lastTotalTxBytes = TrafficStats.getTotalTxBytes();
        stats.lastTotalRxBytes = TrafficStats.getTotalRxBytes();
        return stats;
    }

    /**
     * One monitoring loop. It captures the token at construction and exits when monitorToken no
     * longer equals it, checked once per cycle of roughly four seconds.
     */
    final class MonitorThread extends Thread {

        private long token;

        MonitorThread(long token) {
            this.token = token;
        }

        @Override
        public final void run() {
            while (token == monitorToken) {
                NetworkSpeedStat networkStats;

                // From M on without usage access, no snapshot is built, so nothing is ranked and
                // the posted label stays empty; the device-wide rate is still posted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionHelper.isUsageGranted(context)) {
                    networkStats = getNetworkStats();
                } else {
                    networkStats = null;
                }

                try {
                    // The four-second gap between snapshot and fill is the sampling window. An
                    // interrupt is only logged, and the cycle carries on after a shorter wait.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    logger.error(e);
                }

                try {
                    // Device totals are read right after the sleep, before the per-app work in
                    // fillTrafficStats.
                    long tempRxBytes = TrafficStats.getTotalRxBytes();
                    long tempTxBytes = TrafficStats.getTotalTxBytes();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionHelper.isUsageGranted(context)) {
                        networkStats = fillTrafficStats(networkStats);
                    }

                    String toppstName = "";
                    // The top app is the first entry, after fillTrafficStats sorted the list and
                    // distributeTraffic credited it.
                    if (networkStats != null && !CollectionUtils.isEmpty(networkStats.apps)) {
                        AppInfo topApp = networkStats.apps.get(0);
                        toppstName = topApp.label;
                    }

                    // Bytes per second over the 4-second sampling interval
                    TrafficInfo trafficInfo =
                            new TrafficInfo((int) (tempRxBytes - baseRxBytes) / 4,
                                    (int) ((tempTxBytes - baseTxBytes) / 4), toppstName);
                    // Example: base rx 1,000,000 and current 1,040,000 give 10,000 bytes per
                    // second. The base values are replaced only after a successful post, so if a
                    // cycle throws, its bytes are counted again in the next cycle's delta.
                    // Exceptions are logged and the loop continues.
                    EventBus.getDefault().post(trafficInfo);
                    baseRxBytes = tempRxBytes;
                    baseTxBytes = tempTxBytes;
                } catch (Exception e) {
                    logger.error(e);
                    Crashlytics.logException(e);
                }
            }
            // Reached only after monitorToken has changed from this thread's token.
            logger.debug("stopMonitorNetwork");
        }
    }
}
