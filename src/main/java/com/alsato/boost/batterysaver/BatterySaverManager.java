/*
 * Picks how to find the packages that battery saving should stop, through a singleton that wraps
 * the AppProcessScanner singleton. When PermissionHelper reports Lollipop MR1 or later and usage
 * access is granted, the source depends on the SDK level: running processes below 24, running
 * services below 26, and usage events from 26 on. Otherwise it filters the package names stored in
 * AppSettings through the scanner's canKill and its ProtectedAppChecker. On that path it also
 * refreshes the stored random seed once at least a day has passed.
 */
package com.alsato.boost.batterysaver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.alsato.boost.batterysaver.engine.AppProcessScanner;
import com.alsato.boost.batterysaver.engine.BatterySaverSettings;
import com.alsato.boost.batterysaver.model.PackageName;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.phoneboost.business.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class BatterySaverManager {

    @SuppressLint("StaticFieldLeak")
    private static BatterySaverManager instance;
    public AppProcessScanner scanner;
    private Context context;

    private BatterySaverManager(final Context context) {
        // Only the application context is kept, so the static instance holds no activity.
        this.context = context.getApplicationContext();
        scanner = AppProcessScanner.getInstance(context);
    }

    /**
     * Lazy double-checked creation; the context passed on later calls is ignored once the instance
     * exists.
     */
    public static BatterySaverManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BatterySaverManager.class) {
                if (instance == null) {
                    instance = new BatterySaverManager(context);
                }
            }
        }
        return instance;
    }


    public final List<PackageName> getAppsToStop() {
        AppProcessScanner scanner = this.scanner;
        if (PermissionHelper.isLollipopMr1OrLater() && PermissionHelper.isUsageAccessGranted(scanner.context)) {
            if (Build.VERSION.SDK_INT < 24) {
                return scanner.getRunningAppProcesses();
            }
            if (Build.VERSION.SDK_INT < 26) {
                return scanner.getRunningServicePackages();
            }
            return scanner.getUsageStatsPackages();
        }
        // Fallback when usage access is missing or the version check fails: candidates come from
        // the stored AppSettings list instead of live process data.
        List<PackageName> packageNames = new ArrayList<>();
        // Refresh the random seed once a day
        if (System.currentTimeMillis() - BatterySaverSettings.getLastTimeSetRandomSeed(scanner.context) >= 86400000L) {
            // 86,400,000 ms is 24 hours. The stored time defaults to 0, so the very first call
            // always refreshes the seed.
            BatterySaverSettings.setLastTimeSetRandomSeed(scanner.context);
            BatterySaverSettings.setRandomSeed(scanner.context);
        }
        for (String packageName : AppSettings.getInstance(scanner.context).getPackageNames()) {
            // 10000 equals Process.FIRST_APPLICATION_UID, so the uid test in isProtected passes
            // and only the package-name rules decide.
            if (scanner.canKill(packageName) && !scanner.protectedAppChecker.isProtected(packageName, 10000)) {
                packageNames.add(new PackageName(packageName));
            }
        }
        return packageNames;
    }
}
