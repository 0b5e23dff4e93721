/*
 * Builds the app list for the battery saver screen on a background task and hands it to a
 * ScanCallback. runInBackground takes the candidates from BatterySaverManager. Packages in the
 * RecommendedLockApps list, or whose names contain "welvelix" or "dcmobile", are moved to a
 * separate list; the rest go into the suggested set. Labels are loaded for both lists. The
 * remaining apps are then sorted and the moved ones appended after them. onPostRun passes the
 * combined list and the suggested set to the callback.
 */
package com.alsato.boost.batterysaver.engine;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.batterysaver.model.PackageName;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AppListLoadTask extends BaseAsyncTask {

    /**
     * Must be set before the task runs to receive events; onStart and onPostRun skip it when null.
     */
    public ScanCallback callback;
    @SuppressLint("StaticFieldLeak")
    private Context context;

    public AppListLoadTask(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    @Override
    public final void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public final Object runInBackground(Object[] params) {
        List<PackageName> pkgs = BatterySaverManager.getInstance(context).getAppsToStop();
        List<PackageName> systemApps = new ArrayList<>(pkgs.size());

        List<PackageName> protectedPkgs = RecommendedLockApps.getInstance(context).getRecommendedApps();
        Set<PackageName> suggestedPkgs = new HashSet<>();
        Iterator<PackageName> iterator = pkgs.iterator();
        while (iterator.hasNext()) {
            PackageName pkg = iterator.next();
            if (protectedPkgs.contains(pkg) || pkg.packageName.contains("welvelix") || pkg.packageName
                    .contains("dcmobile")) {
                systemApps.add(pkg);
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking pkgs.
                iterator.remove();
            } else {
                suggestedPkgs.add(pkg);
            }
        }

        for (PackageName pkg : pkgs) {
            pkg.loadLabel(context);
        }
        for (PackageName pkg : systemApps) {
            pkg.loadLabel(context);
        }
        // Only the remaining apps are sorted, by PackageName's natural order. The moved apps keep
        // their scan order and always come last.
        Collections.sort(pkgs);
        pkgs.addAll(systemApps);

        // runInBackground returns a single Object, so this holder carries both the list and the
        // set to onPostRun.
        ScanResult2 result = new ScanResult2();
        result.apps = pkgs;
        result.suggestedApps = suggestedPkgs;

        return result;
    }

    @Override
    public final void onPostRun(Object result) {
        ScanResult2 r = (ScanResult2) result;
        if (callback != null) {
            callback.onScanFinished(r.apps, r.suggestedApps);
        }
    }

    public interface ScanCallback {

        void onStart();

        void onScanFinished(final List<PackageName> apps, final Set<PackageName> suggestedApps);
    }

    final class ScanResult2 {
        List<PackageName> apps;
        Set<PackageName> suggestedApps;
    }
}
