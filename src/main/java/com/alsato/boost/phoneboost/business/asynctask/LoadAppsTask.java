/*
 * Loads a sorted list of InstalledApp on a background task and passes it to
 * LoadAppsCallback.onLoaded. With useCache true the list is the game boost apps held by
 * AppSettings. Otherwise it is every installed application except this app's own package and the
 * game boost apps. The list travels from runTask to onFinish wrapped in AppListResult.
 */
package com.alsato.boost.phoneboost.business.asynctask;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.model.InstalledApp;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LoadAppsTask extends BaseAsyncTask {
    private AppSettings gameBoostManager;
    private boolean useCache;
    public LoadAppsCallback callback;

    public interface LoadAppsCallback {
        void onStart();

        void onLoaded(List<InstalledApp> apps);
    }

    /**
     * Carries the list from runTask to onFinish as the task's single result object.
     */
    final class AppListResult {
        List<InstalledApp> apps;
    }

    public LoadAppsTask(Context context, boolean useCache) {
        this.gameBoostManager = AppSettings.getInstance(context);
        this.useCache = useCache;
    }

    @Override
    public final void onStart() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }

    @Override
    public final Object runTask(Object[] params) {
        List<InstalledApp> apps;
        AppListResult resultValueHolder = new AppListResult();
        if (useCache) {
            apps = gameBoostManager.getGameBoostApps();
            // Sorts in place the list that getGameBoostApps returned, in InstalledApp.compareTo
            // order.
            Collections.sort(apps);
            resultValueHolder.apps = apps;
        } else {
            // All installed apps except this one and those already added to game boost
            AppSettings gameBoostManager = this.gameBoostManager;
            List<ApplicationInfo> installedApplications = gameBoostManager.packageManager.getInstalledApplications(0);
            apps = new ArrayList();
            for (ApplicationInfo applicationInfo : installedApplications) {
                String packageName = applicationInfo.packageName;
                // Skips this app's own package, compared ignoring case.
                if (!gameBoostManager.context.getPackageName().equalsIgnoreCase(packageName)) {
                    InstalledApp installedApp = new InstalledApp(packageName);
                    // Setting label directly leaves the label-derived sort key unset, so compareTo
                    // orders these entries by the label itself.
                    installedApp.label = applicationInfo.loadLabel(gameBoostManager.packageManager).toString();
                    apps.add(installedApp);
                }
            }
            // removeAll matches by InstalledApp.equals, which compares package names only, so
            // labels need not agree.
            apps.removeAll(gameBoostManager.getGameBoostApps());
            Collections.sort(apps);
            resultValueHolder.apps = apps;
        }
        return resultValueHolder;
    }

    @Override
    public final void onFinish(Object taskResult) {
        AppListResult result = (AppListResult) taskResult;
        if (this.callback != null) {
            this.callback.onLoaded(result.apps);
        }
    }
}
