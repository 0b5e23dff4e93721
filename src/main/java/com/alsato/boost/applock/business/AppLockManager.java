/*
 * Process-wide singleton that connects the app-lock screens to storage and system services.
 * Changes to locked packages go through LockedAppDao and send a config-change notification only
 * when the DAO reports affected rows, while reads walk a LockedAppCursor into plain lists. The
 * recommended-to-lock list is kept as one "|"-joined string in LockConfig: saveLockedPackages
 * writes it, and getRecommendedPackages reads it back and queues a background refresh when it is
 * empty or older than a day. The other methods start or stop AppLockMonitorService, open the
 * pattern or PIN confirmation screen chosen by the stored lock type, and persist the enabled flag
 * before broadcasting it.
 */
package com.alsato.boost.applock.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alsato.boost.applock.business.event.AppLockStateEvent;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.database.LockedAppCursor;
import com.alsato.boost.applock.database.LockedAppDao;
import com.alsato.boost.applock.c.AppInfo;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.service.RefreshInstalledRecommendToLockAppsCacheJobIntentService;
import com.alsato.boost.applock.ui.activity.ConfirmLockPatternActivity;
import com.alsato.boost.applock.ui.activity.ConfirmLockPinActivity;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.ServiceStarter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AppLockManager {
    private static final ThinkLog logger = ThinkLog.getLogger(AppLockManager.class);
    /**
     * Single shared instance created by getInstance; it keeps the application context from the
     * constructor, which lives as long as the process, so the static reference does not pin an
     * Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppLockManager instance;
    public LockedAppDao lockedAppDao;
    public Context context;

    private AppLockManager(Context context) {
        this.context = context.getApplicationContext();
        lockedAppDao = new LockedAppDao(context);
    }

    /**
     * Double-checked locking: only the first call constructs, so that call's context is the one
     * kept and later arguments are ignored.
     */
    public static AppLockManager getInstance(Context context) {
        if (null == instance) {
            synchronized (AppLockManager.class) {
                if (null == instance) {
                    instance = new AppLockManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the DAO's insert count and sends one config-change notification (code 4) only when
     * that count is positive, so a call that changes nothing notifies nobody.
     */
    public final int addPackages(List<String> packageNames) {
        int addedCount = lockedAppDao.addLockedApps(packageNames);

        if (addedCount > 0) {
            ConfigChangeController.notifyConfigChanged(context, 4);
        }
        return addedCount;
    }

    public final boolean removePackage(String packageName) {
        int addedCount = lockedAppDao.removeLockedApp(packageName);
        boolean addSuccess = addedCount > 0;
        if (addSuccess) {
            ConfigChangeController.notifyConfigChanged(context, 4);
        }
        return addSuccess;
    }

    /**
     * Removes one package at a time, counts only calls that deleted a row, then notifies once for
     * the whole batch. Example: ["a", "b"] with only "a" locked returns 1 and sends one
     * notification; an empty collection returns 0 and sends none.
     */
    public final int removePackages(Collection<String> appInfoList) {
        int addedCount = 0;
        for (String appInfo : appInfoList) {
            if (lockedAppDao.removeLockedApp(appInfo) > 0) {
                addedCount++;
            }
        }

        if (addedCount > 0) {
            ConfigChangeController.notifyConfigChanged(context, 4);
        }

        return addedCount;
    }

    /**
     * Inserts no rows; it delegates to the DAO's updateDisguiseLock(true), returns the updated-row
     * count and notifies with code 13 only when that count is positive.
     */
    public final int addRecommendedPackages() {
        int updatedCount = lockedAppDao.updateDisguiseLock(true);

        if (updatedCount > 0) {
            ConfigChangeController.notifyConfigChanged(context, 13);
        }
        return updatedCount;
    }

    public final List<String> getLockedPackages() {
        List<String> packageNames = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws; moveToFirst is false for an
        // empty result, which leaves the list empty instead of reading a missing row.
        try (LockedAppCursor appCursor = new LockedAppCursor(lockedAppDao.getLockedApps())) {
            if (appCursor.moveToFirst()) {
                do {
                    packageNames.add(appCursor.getPackageName());
                } while (appCursor.moveToNext());
            }
        }
        return packageNames;
    }

    /**
     * Same cursor walk as getLockedPackages, but wraps each name in a PackageItem;
     * getLockedAppRecords below also keeps each row's id and disguise-lock flag.
     */
    public final List<PackageItem> getLockedAppInfos() {
        List<PackageItem> appInfos = new ArrayList<>();
        try (LockedAppCursor appCursor = new LockedAppCursor(lockedAppDao.getLockedApps())) {
            if (appCursor.moveToFirst()) {
                do {
                    PackageItem appInfo = new PackageItem(appCursor.getPackageName());
                    appInfos.add(appInfo);
                } while (appCursor.moveToNext());
            }
        }
        return appInfos;
    }

    public final List<AppInfo> getLockedAppRecords() {
        List<AppInfo> appInfos = new ArrayList<>();
        try (LockedAppCursor appCursor = new LockedAppCursor(lockedAppDao.getLockedApps())) {
            if (appCursor.moveToFirst()) {
                do {
                    AppInfo appInfo = new AppInfo(
                            appCursor.getId(),
                            appCursor.getPackageName(),
                            appCursor.isDisguiseLock()
                    );
                    appInfos.add(appInfo);
                } while (appCursor.moveToNext());
            }
        }
        return appInfos;
    }

    /**
     * Joins the names with "|" into the cache that getRecommendedPackages splits again; items a,
     * b, c become "a|b|c", and an empty list stores an empty string, which the reader treats as no
     * cache.
     */
    public final void saveLockedPackages(List<PackageItem> packageItems) {
        StringBuilder builder = new StringBuilder();
        for (PackageItem packageItem : packageItems) {
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append(packageItem.packageName);
        }
        LockConfig.setInstalledRecommendToLockAppsCache(context, builder.toString());
    }

    /**
     * With an empty cache it queues a refresh and returns null; otherwise it returns the cached
     * names even when stale and only queues the refresh in the background.
     */
    public final String[] getRecommendedPackages() {
        String a = LockConfig.getInstalledRecommendToLockAppsCache(AppLockManager.this.context);
        if (TextUtils.isEmpty(a)) {
            logger.detail("No Recommend Installed Apps, refresh cache now");
            RefreshInstalledRecommendToLockAppsCacheJobIntentService.enqueue(AppLockManager.this.context);
            return null;
        }

        long cacheTime = LockConfig.getCacheInstalledRecommendToLockAppsTime(AppLockManager.this.context);
        // A negative span means the clock moved back past the stored time, so it counts as stale
        // too. Example: cached at T and read at T plus 25 hours gives a span above 86,400,000 ms,
        // so a refresh is queued while the old list is still returned.
        long timeSpan = System.currentTimeMillis() - cacheTime;
        if (timeSpan < 0 || timeSpan > TimeUnit.DAYS.toMillis(1)) {
            logger.detail("More than 1 day since last refresh Installed Recommend to lock Apps, refresh again.");
            RefreshInstalledRecommendToLockAppsCacheJobIntentService.enqueue(AppLockManager.this.context);
        }
        // split takes a regex, where a bare "|" means alternation, so the bar is escaped; "a|b"
        // yields ["a", "b"].
        return a.split("\\|");
    }

    public final List<PackageItem> getInstalledLauncherApps() {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherResolveInfos;
        try {
            launcherResolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
        } catch (Exception e) {
            launcherResolveInfos = new ArrayList<>();
        }
        // A package with several launcher activities comes back once per activity; the HashSet
        // collapses those as far as PackageItem's equality allows, and the returned order is not
        // defined.
        Set<PackageItem> appInfos = new HashSet<>(launcherResolveInfos.size());
        String ourPackageName = context.getPackageName();
        for (ResolveInfo launcherResolveInfo : launcherResolveInfos) {
            if (!ourPackageName.equals(launcherResolveInfo.activityInfo.packageName)) {
                PackageItem appInfo = new PackageItem(launcherResolveInfo.activityInfo.packageName);
                appInfos.add(appInfo);
            }
        }
        return new ArrayList<>(appInfos);
    }

    /**
     * A set password is inferred from a non-empty encrypted security answer; the pattern and PIN
     * hashes are not checked here.
     */
    public final boolean hasLockPassword() {
        String pwdQuestion = LockConfig.getEncryptedSecurityAnswer(context);
        return !TextUtils.isEmpty(pwdQuestion);
    }

    /**
     * 开启applock监听服务
     */
    public final void startMonitorService() {
        // Starting and stopping both go through startServiceSafely with an action string the
        // service reads; a refused start is only logged, so callers get no failure signal.
        Intent intent = new Intent(context, AppLockMonitorService.class);
        intent.setAction("start_monitor");
        if (!ServiceStarter.getInstance(context).startServiceSafely(intent, false)) {
            logger.debug("Failed to start AppLockMonitorService");
        }
    }

    /**
     * 停止applock监听服务
     */
    public final void stopMonitorService() {
        Intent intent = new Intent(context, AppLockMonitorService.class);
        intent.setAction("stop_monitor");
        if (!ServiceStarter.getInstance(context).startServiceSafely(intent, false)) {
            logger.debug("Stop ApplockMonitorService, failed to start AppLockMonitorService");
        }
    }

    /**
     * 开始锁屏界面,有多种锁屏的模式
     */
    public static void startConfirmLock(Context context, int purpose, String targetPackageName) {
        // Defaults: no FLAG_ACTIVITY_NEW_TASK, fingerprint stop requested, screen kept in recents;
        // the package name travels as the "data" extra.
        startConfirmLock(context, purpose, targetPackageName, false, true, false);
    }

    /**
     * 开始锁屏的界面
     */
    public static void startConfirmLock(Context context, int purpose, String data, boolean isOpenNewTap, boolean stopFingerprint, boolean excludeFromRecent) {

        // Type 1 with a pattern hash opens the pattern screen, and type 2 with a PIN hash opens
        // the PIN screen. Any other type, or a matching type whose hash is empty, only logs and
        // shows nothing.
        int lockType = LockConfig.getLockType(context);
        if (lockType == 1 && !TextUtils.isEmpty(LockConfig.getPatternCodeHash(context))) {
            Intent intent = new Intent(context, ConfirmLockPatternActivity.class);
            intent.putExtra("purpose", purpose);
            intent.putExtra("data", data);
            intent.putExtra("stop_fingerprint", stopFingerprint);

            // Android requires FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, so such
            // callers must pass isOpenNewTap true.
            if (isOpenNewTap) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (excludeFromRecent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }

            context.startActivity(intent);
        } else if (lockType == 2 && !TextUtils.isEmpty(LockConfig.getPinCodeHash(context))) {
            Intent intent = new Intent(context, ConfirmLockPinActivity.class);
            intent.putExtra("purpose", purpose);
            intent.putExtra("data", data);
            intent.putExtra("stop_fingerprint", stopFingerprint);

            if (isOpenNewTap) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (excludeFromRecent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }

            context.startActivity(intent);
        } else {
            logger.debug("Unexpected lock type, lockType: " + lockType);
        }
    }

    public final void setLockEnabled(boolean enabled) {
        // The flag is written before the event is posted, so subscribers that read LockConfig
        // while handling AppLockStateEvent already see the new value.
        LockConfig.setLockEnabled(context, enabled);

        //生成新的AppLockState事件并发送通知
        EventBus.getDefault().post(new AppLockStateEvent(enabled));
    }
}
