package com.alsato.boost.applock.business.loaders;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.RecommendedLockApps;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.adapter.CountableSection;
import com.alsato.boost.applock.ui.adapter.LockedAppListAdapter;
import com.alsato.boost.applock.ui.adapter.OtherAppSection;
import com.alsato.boost.prime.R;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Builds up to two sections from the launcher apps that are not locked: recommended apps first,
 * then the rest. A section with no items is left out, so the result may be empty but is never
 * null.
 */
public final class AppListWithHeadersLoader extends BaseAsyncTask {
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    public Callback mCallback;

    @Override
    public final void onFinish(Object o) {
        List<CountableSection> list = (List<CountableSection>) o;
        if (this.mCallback != null) {
            this.mCallback.onLoaded(list);
        }
    }

    public AppListWithHeadersLoader(Context paramContext) {
        this.mContext = paramContext.getApplicationContext();
    }

    @Override
    public final void onStart() {
        if (this.mCallback != null) {
            this.mCallback.onStart();
        }
    }

    // Moves the items of list2 that are contained in list1 from list1 into list3
    private static void moveItems(List<PackageItem> list1, List<PackageItem> list2, List<PackageItem> list3) {
        // list3 receives the items in list2's order. An item repeated in list2 is moved only once,
        // because it is gone from list1 after the first match.
        for (PackageItem packageItem : list2) {
            int i = list1.indexOf(packageItem);
            if (i >= 0) {
                list3.add(packageItem);
                list1.remove(i);
            }
        }
    }

    @Override
    public final Object runTask(Object[] paramArrayOfParams) {
        ArrayList<CountableSection> sectionList = (ArrayList<CountableSection>) new ArrayList();
        AppLockManager mAppLockManager = AppLockManager.getInstance(this.mContext);
        List<PackageItem> launcherApps = mAppLockManager.getInstalledLauncherApps();
        AppLockManager appLockManager = AppLockManager.getInstance(this.mContext);
        List<PackageItem> infos = appLockManager.getLockedAppInfos();
        ArrayList<PackageItem> localArrayList2 = new ArrayList();
        // Locked apps are taken out first, so neither section lists them.
        moveItems(launcherApps, infos, localArrayList2);
        // Labels are loaded and the list is sorted before the recommended apps are split off. This
        // way both sections have labels and the other-apps section stays sorted.
        Iterator<PackageItem> iterator = launcherApps.iterator();
        while (iterator.hasNext()) {
            (iterator.next()).loadLabel(this.mContext);
        }
        Collections.sort(launcherApps);
        ArrayList localArrayList3 = new ArrayList();
        // The recommended section follows the recommendation order, not the sorted order.
        moveItems(launcherApps, RecommendedLockApps.getInstance(this.mContext).getApps(), localArrayList3);
        LockedAppListAdapter lockedAppListAdapter = new LockedAppListAdapter();
        if (!localArrayList3.isEmpty()) {
            lockedAppListAdapter.apps = localArrayList3;
            lockedAppListAdapter.title = this.mContext.getString(R.string.xz);
            sectionList.add(lockedAppListAdapter);
        }
        if (!launcherApps.isEmpty()) {
            OtherAppSection localOtherAppSection = new OtherAppSection();
            localOtherAppSection.apps = launcherApps;
            localOtherAppSection.title = this.mContext.getString(R.string.u0);
            sectionList.add(localOtherAppSection);
        }
        return sectionList;
    }

    public interface Callback {
        void onStart();

        void onLoaded(List<CountableSection> paramList);
    }
}
