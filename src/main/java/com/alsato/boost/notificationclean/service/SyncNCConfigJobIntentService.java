/*
 * Runs background work that keeps notification_clean_config in step with the apps that have a
 * launcher activity. Launcher packages that lack a config get one through
 * NotificationCleanManager. Configured packages that no longer have a launcher activity have their
 * config removed. startSync only enqueues the job; onHandleWork compares the launcher query with
 * the set of already configured packages.
 */
package com.alsato.boost.notificationclean.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.alsato.boost.common.SafeJobIntentService;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationListLoader;
import com.welvelix.common.ThinkLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 主要是将有Launcher的应用存入通知栏的配置数据库中，并删除已卸载应用的配置
 */
public class SyncNCConfigJobIntentService extends SafeJobIntentService {
    private static final ThinkLog LOG = ThinkLog.getLogger(SyncNCConfigJobIntentService.class);

    public static void startSync(Context context) {
        Intent intent = new Intent(context, SyncNCConfigJobIntentService.class);
        // Every enqueue uses the same job id, since JobIntentService expects one constant id per
        // service class.
        enqueueWork(context, SyncNCConfigJobIntentService.class, 180906, intent);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        Context context = this.getApplicationContext();
        NotificationCleanManager notificationCleanManager = NotificationCleanManager.getInstance(context);
        
        PackageManager pm = this.getPackageManager();
        // 现在只将有Launcher的应用保存起来
        Intent queryIntent0 = new Intent();
        queryIntent0.addCategory(Intent.CATEGORY_LAUNCHER);
        queryIntent0.setAction(Intent.ACTION_MAIN);
        // A package with several launcher activities appears here more than once.
        // outdatedPackageSet is not changed inside the loop, so for a new package addPackageConfig
        // runs once per such entry.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(queryIntent0, 0);

        // 获取之前保存过的配置信息
        Set<String> outdatedPackageSet = NotificationListLoader.queryConfiguredPackages(context);
        Set<String> currentPackageSet = new HashSet<>();
        // 遍历launcher项
        for (ResolveInfo info : resolveInfos) {
            String pkgName = info.activityInfo.packageName;
            if (outdatedPackageSet.contains(pkgName)) {
                currentPackageSet.add(pkgName);
            } else {
                // 数据库中缺少的应用生成一条记录
                notificationCleanManager.addPackageConfig(pkgName);
                currentPackageSet.add(pkgName);
            }
        }

        // 去除数据库中配置信息里面重复的
        outdatedPackageSet.removeAll(currentPackageSet);
        if (CollectionUtils.isEmpty(outdatedPackageSet)) {
            return;
        }

        // 删除保存起来的已被卸载的应用的配置信息
        LOG.detail("remove uninstalled package configs");
        for (String pkg : outdatedPackageSet) {
            notificationCleanManager.removePackageConfig(pkg);
        }
    }
}
