package com.alsato.boost.applock.business.loaders;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.RecommendedLockApps;
import com.alsato.boost.applock.c.PackageItem;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds the list of apps to offer for locking. Up to 10 installed recommended apps come first, in
 * recommendation order, and every other launcher app follows, sorted.
 */
public final class RecentAppsLoader extends BaseAsyncTask {
    public RecentAppsLoader.Callback mCallback;
    @SuppressLint("StaticFieldLeak")
    private Context mContext;

    @Override
    public final void onFinish(Object o) {
        LoadResult loadResult = (LoadResult) o;
        if (mCallback != null) {
            this.mCallback.onLoaded(loadResult.apps, loadResult.recentApps);
        }
    }

    public interface Callback {
        void onStart();

        void onLoaded(List<PackageItem> list, Set<PackageItem> list2);
    }

    public RecentAppsLoader(Context paramContext) {
        this.mContext = paramContext.getApplicationContext();
    }

    @Override
    public final void onStart() {
        if (this.mCallback != null) {
            this.mCallback.onStart();
        }
    }

    @Override
    public final Object runTask(Object[] paramArrayOfVarArgs) {
        AppLockManager localAppLockManager = AppLockManager.getInstance(this.mContext);
        List localList1 = localAppLockManager.getInstalledLauncherApps();
        List<PackageItem> localList2 = RecommendedLockApps.getInstance(this.mContext).getApps();
        ArrayList localArrayList = new ArrayList(localList1.size());
        HashSet localHashSet = new HashSet();
        // Move up to 10 recommended apps to the front of the list
        for (PackageItem localPackageItem1 : localList2) {
            // The match uses PackageItem equality. Recommended apps that are not installed are
            // skipped and do not count toward the 10.
            int i = localList1.indexOf(localPackageItem1);
            if (i < 0) {
                continue;
            }
            localArrayList.add(localPackageItem1);
            localHashSet.add(localPackageItem1);
            // Removing the match keeps it out of the sorted remainder, so no app appears twice.
            localList1.remove(i);
            // This is checked after adding, so the front part holds at most 10. For example, 12
            // installed recommended apps put the first 10 in front, and the other 2 are sorted
            // with the rest.
            if (localArrayList.size() >= 10) {
                break;
            }
        }
        Iterator localIterator = localList1.iterator();
        while (localIterator.hasNext()) {
            ((PackageItem) localIterator.next()).loadLabel(this.mContext);
        }
        // Only the remainder is sorted. The front part keeps the recommendation order.
        Collections.sort(localList1);
        Iterator localIterator2 = localArrayList.iterator();
        while (localIterator2.hasNext()) {
            ((PackageItem) localIterator2.next()).loadLabel(this.mContext);
        }
        localArrayList.addAll(localList1);
        RecentAppsLoader.LoadResult loadResult = new RecentAppsLoader.LoadResult();
        loadResult.apps = localArrayList;
        // recentApps holds exactly the apps placed in front.
        loadResult.recentApps = localHashSet;
        return loadResult;
    }

    final class LoadResult {
        List<PackageItem> apps;
        Set<PackageItem> recentApps;
    }
}
