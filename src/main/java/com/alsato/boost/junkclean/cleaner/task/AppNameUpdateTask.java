/*
 * Keeps the stored table of app names in step with the installed apps. runInBackground loads the
 * installed apps and reads every stored package-to-name pair. It rewrites names that have changed
 * and inserts apps with no stored name. onTaskFinished then tells the listener, but only when the
 * background step returned true.
 */
package com.alsato.boost.junkclean.cleaner.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.appmanager.business.AppManager;
import com.alsato.boost.appmanager.model.AppItem;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.cleaner.AppNameHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppNameUpdateTask extends BaseAsyncTask {
    private static final ThinkLog logger = ThinkLog.getLogger(AppNameUpdateTask.class);

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private AppNameHelper appNameStore;
    public AppNameUpdateListener listener;

    public AppNameUpdateTask(Context context) {
        // Only the application context is kept, so the task does not hold an activity alive while
        // it runs.
        this.context = context.getApplicationContext();
        appNameStore = new AppNameHelper(this.context);
    }

    @Override
    public final Object runInBackground(Object[] params) {
        // An empty app list ends the task with TRUE, so the listener is still notified.
        List<AppItem> currInstalledApps = AppManager.getInstance(this.context).loadApps();
        if (CollectionUtils.isEmpty(currInstalledApps)) {
            return Boolean.TRUE;
        }

        // Keep only installed apps whose names are not stored yet
        List<AppItem> unstoredAps = new ArrayList<>();
        // When nothing is stored yet, the filter below is skipped and every installed app is
        // inserted.
        Map<String, String> storedAppPkgMap = appNameStore.helper.getAllAppNames();
        if (!CollectionUtils.isEmpty(storedAppPkgMap)) {
            for (AppItem appItem : currInstalledApps) {
                String appName = appItem.appName;
                String appNameStored = storedAppPkgMap.get(appItem.packageName);
                if (TextUtils.isEmpty(appNameStored)) {
                    unstoredAps.add(appItem);
                } else {
                    // An app whose current name is null keeps its stored name. For example, stored
                    // {a:"A"} with installed a("A2") and b("B") updates a to "A2" and inserts only
                    // b.
                    if (appName != null && !appNameStored.equals(appName)) {
                        // Update old record
                        if (!appNameStore.helper.updateAppName(appItem.appName, appItem.packageName)) {
                            logger.debug("Update app name failed, app name: " + appItem.appName + " ,package name: " + appItem.packageName);
                        }
                    }
                }
            }
            // From here on, the list holds only apps with no stored name. Apps that were updated
            // are not inserted again.
            currInstalledApps = unstoredAps;
        }

        if (CollectionUtils.isEmpty(currInstalledApps)) {
            return Boolean.TRUE;
        }

        // Failed name updates are only logged; only a failed insert makes the result false and
        // stops the listener call.
        boolean ret = true;
        // Insert package names and app names of new installed apps
        if (!appNameStore.helper.insertAppNames(currInstalledApps)) {
            logger.debug("Insert package name and app name failed");
            ret = false;
        }
        return ret;
    }

    @Override
    public final void onTaskFinished(Object res) {
        Boolean ret = (Boolean) res;
        if (listener != null && ret) {
            listener.onAppNamesUpdated();
        }
    }

    public interface AppNameUpdateListener {
        /*
         * 已经更新完成
         */
        void onAppNamesUpdated();
    }
}
