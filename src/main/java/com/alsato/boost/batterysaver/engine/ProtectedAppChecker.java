/*
 * Decides whether a package must be left alone by the battery saver scans. isProtected treats
 * several cases as protected: empty names, this app itself, uids below FIRST_APPLICATION_UID, a
 * fixed set of core system packages, and the default home app. It also protects names starting
 * with "com.google.android.", system apps as reported by AndroidUtils, and names containing
 * "welvelix" or "dcmobile". The home package is resolved on first use, and the system-app answers
 * are cached per package.
 */
package com.alsato.boost.batterysaver.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.text.TextUtils;

import com.welvelix.common.util.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

public class ProtectedAppChecker {

    @SuppressLint("StaticFieldLeak")
    private static ProtectedAppChecker instance;
    private PackageManager packageManager;
    private Context context;
    /**
     * Resolved on the first isProtected call. If no home activity resolves, it stays null and
     * resolution is tried again on every call.
     */
    private String launcherPackage;
    private Map<String, Boolean> launchableCache;

    private ProtectedAppChecker(final Context context) {
        this.context = context.getApplicationContext();
        packageManager = this.context.getPackageManager();
        launchableCache = new HashMap<>();
    }

    public static ProtectedAppChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (ProtectedAppChecker.class) {
                if (instance == null) {
                    instance = new ProtectedAppChecker(context);
                }
            }
        }
        return instance;
    }

    private void resolveLauncherPackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            launcherPackage = resolveInfo.activityInfo.packageName;
        }
    }

    public final boolean isProtected(String packageName, int uid) {
        if (launcherPackage == null) {
            resolveLauncherPackage();
        }

        // Example: uid 1000 returns true here whatever the name, while uid 10000 with another
        // app's non-empty name goes on to the package checks.
        if (!TextUtils.isEmpty(packageName) && !context.getPackageName().equals(packageName) && uid >= Process
                .FIRST_APPLICATION_UID) {

            if ("system".equals(packageName)
                    || "com.android.systemui".equals(
                    packageName) || "com.android.phone".equals(packageName) || "com.android.settings"
                    .equals(packageName) || "android.process.acore".equals(
                    packageName) || "android.process.media".equals(packageName)) {
                return true;
            }

            if (launcherPackage != null && launcherPackage.equals(packageName)) {
                return true;
            } else if (packageName.startsWith("com.google.android.")) {
                return true;
            } else if (isLaunchable(packageName)) {
                return true;
            } else if (packageName.contains("welvelix")) {
                return true;
            } else {
                return packageName.contains("dcmobile");
            }
        } else {
            return true;
        }
    }

    public final boolean isLaunchable(final String packageName) {
        // Answers are kept per package for the lifetime of the singleton.
        if (launchableCache.containsKey(packageName)) {
            return launchableCache.get(packageName);
        }

        boolean isLaunchable = AndroidUtils.isSystemApp(context, packageName);
        launchableCache.put(packageName, isLaunchable);
        return isLaunchable;
    }
}
