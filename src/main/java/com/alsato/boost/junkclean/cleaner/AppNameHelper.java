/*
 * Resolves display names for package names, either from the package manager for an installed app
 * or through a PackageToNameDao lookup built on the application context.
 */
package com.alsato.boost.junkclean.cleaner;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alsato.boost.common.appnamedb.PackageToNameDao;
import com.welvelix.common.ThinkLog;

public class AppNameHelper {
    static final ThinkLog logger = ThinkLog.getLogger(AppNameHelper.class);
    public PackageToNameDao helper;

    public AppNameHelper(Context context) {
        this.helper = new PackageToNameDao(context.getApplicationContext());
    }

    /**
     * Returns the label of an installed package; when the package manager does not know the name,
     * it logs the error and returns an empty string.
     */
    static String getInstalledAppName(Context context, String packageName) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            return packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Get installed app name failed", e);
        }
        return "";
    }

    /**
     * A null package name yields an empty string without reaching the DAO.
     */
    public final String getAppName(String packageName) {
        if (packageName == null) {
            return "";
        }
        return this.helper.getAppName(packageName);
    }
}
