package com.alsato.boost.appmanager.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.appmanager.model.AppItem;
import com.alsato.boost.common.PermissionHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.text.SortKeyUtils;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps the user installed and measures their sizes into AppStorageSizeCache.
 */
public final class AppManager {
    private static final ThinkLog LOG = ThinkLog.forTag("AppManager");
    @SuppressLint("StaticFieldLeak")
    private static volatile AppManager instance;
    private final Context context;

    private AppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager(context);
                }
            }
        }
        return instance;
    }

    public static String getAppName(String packageName) {
        return instance == null ? packageName : AndroidUtils.getAppName(instance.context, packageName);
    }

    /**
     * Sizes can only be measured with usage access.
     */
    public boolean hasPermission() {
        return PermissionHelper.isUsageGranted(context);
    }

    /**
     * The installed apps that are not system apps, this app left out. size holds the time of the
     * last update, which the date tab sorts by.
     */
    public List<AppItem> loadApps() {
        PackageManager pm = context.getPackageManager();
        List<AppItem> apps = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo appInfo = info.applicationInfo;
            if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppItem item = new AppItem(info.packageName);
            item.appName = appInfo.loadLabel(pm).toString();
            item.searchName = SortKeyUtils.getSortKey(item.appName);
            item.versionName = info.versionName;
            item.installTime = info.firstInstallTime;
            item.size = info.lastUpdateTime;
            item.flags = appInfo.flags;
            apps.add(item);
        }
        AppListCache.setApps(apps);
        LOG.detail("Loaded apps: " + apps.size());
        return apps;
    }

    /**
     * Measures each app into AppStorageSizeCache; false when usage access is missing.
     */
    public boolean calculateAppsSize(List<AppItem> apps) {
        if (!hasPermission()) {
            return false;
        }
        AppStorageSizeCache cache = AppStorageSizeCache.getInstance();
        cache.setState(AppStorageSizeCache.CacheState.Updating);
        for (AppItem item : apps) {
            long size = AppSizeHelper.queryAppSize(context, item.packageName);
            if (size >= 0) {
                cache.putAppSize(item.packageName, size);
            }
        }
        cache.setState(AppStorageSizeCache.CacheState.Updated);
        return true;
    }
}
