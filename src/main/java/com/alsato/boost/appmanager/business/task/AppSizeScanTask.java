package com.alsato.boost.appmanager.business.task;

import android.content.Context;

import com.alsato.boost.appmanager.business.AppListCache;
import com.alsato.boost.appmanager.business.AppManager;
import com.welvelix.common.task.BaseAsyncTask;

/**
 * Measures the sizes of the apps in AppListCache into AppStorageSizeCache.
 */
public class AppSizeScanTask extends BaseAsyncTask<Void, Void, Boolean> {
    private final Context appContext;

    public AppSizeScanTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        return AppManager.getInstance(appContext).calculateAppsSize(AppListCache.getApps());
    }
}
