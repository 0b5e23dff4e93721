package com.alsato.boost.applock.business.loaders;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.c.PackageItem;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Locks the given apps through AppLockManager by package name.
 */
public final class LockAppsTask extends BaseAsyncTask {
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    private List<String> mPackageNames;
    private Set<PackageItem> mPackageItems;
    public Callback mCallback;

    @Override
    public final void onFinish(Object o) {
        int paramInt = (Integer) o;
        // A result of zero means nothing was added, and the callback is not called.
        if ((paramInt > 0) && (this.mCallback != null)) {
            this.mCallback.onLocked();
        }
    }

    public interface Callback {
        void onLocked();
    }

    public LockAppsTask(Context paramContext, Set<PackageItem> paramArrayList) {
        this.mContext = paramContext.getApplicationContext();
        this.mPackageItems = paramArrayList;
        this.mPackageNames = new ArrayList();
    }

    @Override
    public final void onStart() {
        // Names are copied in the set's iteration order. runTask uses this list, not the set.
        Iterator<PackageItem> localIterator = this.mPackageItems.iterator();
        while (localIterator.hasNext()) {
            this.mPackageNames.add((localIterator.next()).packageName);
        }
    }

    @Override
    public final Object runTask(Object[] paramArrayOfParams) {
        return AppLockManager.getInstance(this.mContext).addPackages(this.mPackageNames);
    }
}
