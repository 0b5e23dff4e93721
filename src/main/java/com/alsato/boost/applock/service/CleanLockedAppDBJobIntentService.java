/*
 * Background job that removes locked-package entries whose apps are no longer installed. enqueue
 * posts a work intent under a fixed job id. onHandleWork reads the locked packages from the
 * business AppLockManager and checks each one with AndroidUtils.isAppInstalled. It then removes
 * only the missing ones in a single removePackages call.
 */
package com.alsato.boost.applock.service;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.common.SafeJobIntentService;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Clean up uninstalled locked app in background.
 */
public class CleanLockedAppDBJobIntentService extends SafeJobIntentService
{
    private static final ThinkLog logger = ThinkLog.getLogger(CleanLockedAppDBJobIntentService.class);

    public static void enqueue(Context context)
    {
        Intent workIntent = new Intent(context, CleanLockedAppDBJobIntentService.class);
        // Job id 180905 identifies this work; the recommend-apps job uses 180903.
        safeEnqueueWork(context, CleanLockedAppDBJobIntentService.class, 180905, workIntent);
    }

    @Override
    public final void onHandleWork(Intent intent)
    {
        Context context = getApplicationContext();
        com.alsato.boost.applock.business.AppLockManager appLockManager = com.alsato.boost.applock.business.AppLockManager.getInstance(context);
        List<String> packageNames = appLockManager.getLockedPackages();
        // With nothing locked, or nothing uninstalled, the job returns before touching storage.
        if (CollectionUtils.isEmpty(packageNames))
        {
            return;
        }

        List<String> uninstallPackages = new ArrayList<>();
        for (String packageName : packageNames)
        {
            if (!AndroidUtils.isAppInstalled(context, packageName))
            {
                uninstallPackages.add(packageName);
            }
        }

        if (CollectionUtils.isEmpty(uninstallPackages))
        {
            return;
        }

        // The count returned by removePackages is only logged.
        int addCount = appLockManager.removePackages(uninstallPackages);
        logger.detail("Cleaned uninstalled package from applock db, count: " + addCount);
    }
}
