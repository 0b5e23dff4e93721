/*
 * Loads a sorted list of apps in the background for the ignore-list screen and hands it to the
 * listener inside a Result; the listener is also told when loading starts. The constructor fixes
 * mIgnoredOnly at true, so the ignored apps from IgnoredAppManager are returned. The other branch
 * lists every installed app except this one and drops those already ignored.
 */
package com.alsato.boost.antivirus.ignore;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.antivirus.protection.IgnoredAppManager;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IgnoreListLoader extends BaseAsyncTask {

    private IgnoredAppManager mManager;
    private boolean mIgnoredOnly;
    public LoadCallback listener;

    final class Result {
        List<IgnoredApp> mApps;
    }

    public interface LoadCallback {
        void onLoadStart();
        void onLoadFinished(List<IgnoredApp> apps);
    }

    public IgnoreListLoader(Context context) {
        mManager = IgnoredAppManager.getInstance(context);
        mIgnoredOnly = true;
    }

    @Override
    public final void onStart() {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    public final Object runTask(Object[] params) {
        Result result = new Result();
        if (mIgnoredOnly) {
            List<IgnoredApp> appList = mManager.getIgnoredApps();
            // Sorting uses IgnoredApp.compareTo, which orders by sort key, label or package name,
            // whichever is set first.
            Collections.sort(appList);
            result.mApps = appList;
        } else {
            // 本应用以外的已安装应用，去掉已忽略的
            IgnoredAppManager manager = mManager;
            List<ApplicationInfo> installedApps = manager.packageManager.getInstalledApplications(0);
            List<IgnoredApp> appList = new ArrayList<>();
            for (ApplicationInfo info : installedApps) {
                String packageName = info.packageName;
                // A case-insensitive match against this app's own package name keeps it out of the
                // list.
                if (!manager.appContext.getPackageName().equalsIgnoreCase(packageName)) {
                    IgnoredApp app = new IgnoredApp(packageName);
                    app.mLabel = info.loadLabel(manager.packageManager).toString();
                    appList.add(app);
                }
            }
            // removeAll works because IgnoredApp equality rests on the package name alone, so the
            // labels set above make no difference.
            appList.removeAll(manager.getIgnoredApps());
            Collections.sort(appList);
            result.mApps = appList;
        }
        return result;
    }

    @Override
    public final void onFinish(Object res) {
        Result result = (Result) res;
        if (listener != null) {
            listener.onLoadFinished(result.mApps);
        }
    }
}
