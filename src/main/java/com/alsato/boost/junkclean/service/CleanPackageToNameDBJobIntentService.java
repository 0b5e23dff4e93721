/*
 * Removes rows from the package_to_name table for packages that are no longer installed on the
 * device. The work is queued in the background through start. onHandleWork reads every stored
 * package name from PackageToNameDao and checks each one with AndroidUtils.isAppInstalled. Only
 * after all checks are done does it delete the missing packages one at a time, then log a count.
 * The DAO is created on first use and reused for later work on the same service instance.
 */
package com.alsato.boost.junkclean.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.SafeJobIntentService;
import com.alsato.boost.common.appnamedb.PackageToNameDao;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class CleanPackageToNameDBJobIntentService extends SafeJobIntentService
{

    private static final ThinkLog LOG = ThinkLog.getLogger(CleanPackageToNameDBJobIntentService.class);
    private PackageToNameDao mDatabaseHelper;

    /**
     * schedule to run CleanPackageToNameDBJobIntentService
     *
     * @param context The context
     */
    public static void start(Context context)
    {
        // Every call enqueues work with this class and the same fixed job ID.
        CleanPackageToNameDBJobIntentService.safeEnqueueWork(context,
                CleanPackageToNameDBJobIntentService.class, 180904,
                new Intent(context, CleanPackageToNameDBJobIntentService.class));
    }

    @Override
    public final void onHandleWork(Intent intent)
    {
        if (mDatabaseHelper == null)
        {
            mDatabaseHelper = new PackageToNameDao(getApplicationContext());
        }

        List<String> packageNames = mDatabaseHelper.getAllPackageNames();
        if (CollectionUtils.isEmpty(packageNames))
        {
            return;
        }

        Context context = getApplicationContext();
        List<String> uninstalledPackages = new ArrayList<>();
        for (String packageName : packageNames)
        {
            if (!AndroidUtils.isAppInstalled(context, packageName))
            {
                uninstalledPackages.add(packageName);
            }
        }

        // When every stored package is still installed, nothing is deleted and no writable
        // database is opened.
        if (CollectionUtils.isEmpty(uninstalledPackages))
        {
            return;
        }

        int cleanedPackages = 0;
        for (String packageName : uninstalledPackages)
        {
            SQLiteDatabase db = mDatabaseHelper.database.getWritableDatabase();
            // The package name is passed as a bound argument, and delete returns the number of
            // rows removed. A package with no matching row is logged as a failure and not counted;
            // for example, three uninstalled names where one row is already gone give a count of
            // 2.
            boolean deleted = db.delete("package_to_name", "package_name = ?", new String[]{packageName}) > 0;
            if (!deleted)
            {
                LOG.debug("Delete package name from package_to_name failed, packageName: " + packageName);
            } else
            {
                cleanedPackages +=1;
            }
        }

        LOG.info("Cleaned uninstalled package from package to name db, count: " + cleanedPackages);
    }
}
