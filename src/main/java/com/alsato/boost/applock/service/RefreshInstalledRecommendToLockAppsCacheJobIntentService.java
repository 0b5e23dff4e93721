/*
 * Background job that saves the recommended apps that are actually installed. onHandleWork
 * intersects the RecommendedLockApps list with the installed launcher apps from the business
 * AppLockManager and passes the result to saveLockedPackages. It then records the current time in
 * LockConfig as the cache time. enqueue posts the work under fixed job id 180903.
 */
package com.alsato.boost.applock.service;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.RecommendedLockApps;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.SafeJobIntentService;

import java.util.ArrayList;
import java.util.List;

/**
 * Refresh installed recommend to lock apps
 */
public class RefreshInstalledRecommendToLockAppsCacheJobIntentService extends SafeJobIntentService
{
    public static void enqueue(Context context)
    {
        Intent workIntent = new Intent(context, RefreshInstalledRecommendToLockAppsCacheJobIntentService.class);
        safeEnqueueWork(context, RefreshInstalledRecommendToLockAppsCacheJobIntentService.class, 180903, workIntent);
    }

    @Override
    public final void onHandleWork(Intent intent)
    {
        List<PackageItem> allLaunchablePackageItemList = AppLockManager.getInstance(getApplicationContext()).getInstalledLauncherApps();
        List<PackageItem> recommendLockApps = RecommendedLockApps.getInstance(getApplicationContext()).getApps();
        // If either list is empty, or the recommended one is null, the job returns before saving,
        // so the cache time is left unchanged.
        if (allLaunchablePackageItemList.size() <= 0)
        {
            return;
        }

        if (recommendLockApps == null || recommendLockApps.size() <= 0)
        {
            return;
        }

        List<PackageItem> recommendLockAppItemList = new ArrayList<>();
        // The saved order follows the recommended list, and matching relies on PackageItem
        // equality through indexOf. For example, recommended [A, B, C] and installed [B, C, D]
        // save [B, C].
        for (PackageItem allLaunchablePackageItem : recommendLockApps)
        {
            int indexOfApp = allLaunchablePackageItemList.indexOf(allLaunchablePackageItem);
            if (indexOfApp >= 0)
            {
                recommendLockAppItemList.add(allLaunchablePackageItem);
            }
        }

        AppLockManager.getInstance(getApplicationContext()).saveLockedPackages(recommendLockAppItemList);

        // The time is written only after a save, even when the intersection was empty.
        LockConfig.setCacheInstalledRecommendToLockAppsTime(getApplicationContext(), System.currentTimeMillis());
    }
}
