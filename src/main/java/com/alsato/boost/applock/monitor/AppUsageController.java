/*
 * Caches whether this app holds the usage-access app-op, and holds the UsageStatsManager used to
 * read usage events. The state is static, and getInstance must run before hasUsageAccess, because
 * hasUsageAccess resolves the app uid through the context stored by the constructor. The access
 * result is recomputed at most once per second and reused in between.
 */
package com.alsato.boost.applock.monitor;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.PermissionHelper;
import com.welvelix.common.ThinkLog;

/**
 * 使用记录控制器：判断使用情况访问权限，并持有UsageStatsManager
 */
public class AppUsageController {
    static final ThinkLog logger = ThinkLog.forTag("AppUsageController");
    @SuppressLint("StaticFieldLeak")
    private static AppUsageController instance;
    private static Context appContext;
    private static long lastCheckTime = 0L;
    private static boolean usageAccessGranted = false;
    private static int appUid = -1;
    /**
     * Left null when isLollipopMr1OrLater is false; readers use it only after isSupported, which
     * makes the same check, has returned true.
     */
    UsageStatsManager usageStatsManager;

    private AppUsageController(Context context) {
        appContext = context.getApplicationContext();
        if (PermissionHelper.isLollipopMr1OrLater()) {
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
    }

    public static AppUsageController getInstance(Context context) {
        if (instance == null) {
            synchronized (AppUsageController.class) {
                if (instance == null) {
                    instance = new AppUsageController(context);
                }
            }
        }

        return instance;
    }

    /**
     * 是否支持使用记录统计功能
     */
    public static boolean isSupported() {
        return PermissionHelper.isLollipopMr1OrLater();
    }

    /**
     * 是否已获得使用情况访问权限，每1000ms最多重新检查一次
     */
    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // Check per 1000ms
        long now = SystemClock.elapsedRealtime();
        // Throttle: between checks the cached value is returned. Example: calls at t, t+400 ms and
        // t+1000 ms of elapsed time check, reuse the result, then check again.
        if ((now - lastCheckTime) >= 1000L) { // 1 second
            lastCheckTime = now;

            // 获取appUid
            if (appUid < 0) {
                // The uid is resolved once and kept; if the lookup fails it stays -1 and is
                // retried on the next check, and access reads as false meanwhile.
                try {
                    PackageManager packageManager = appContext.getPackageManager();

                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    appUid = applicationInfo.uid;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            if (appUid >= 0) {
                final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // With no AppOpsManager the previous result is kept unchanged.
                if (appOpsManager != null) {
                    int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, appUid, context.getPackageName());
                    usageAccessGranted = (mode == AppOpsManager.MODE_ALLOWED);
                }
            } else {
                usageAccessGranted = false;
            }
        }
        return usageAccessGranted;
    }

}
