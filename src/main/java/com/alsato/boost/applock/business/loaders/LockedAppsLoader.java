package com.alsato.boost.applock.business.loaders;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.Collections;
import java.util.List;

/**
 * Loads the locked apps with their labels, sorted, and passes them to mOnLoadedListener.
 */
public final class LockedAppsLoader extends BaseAsyncTask {
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    private AppLockManager mAppLockManager;
    public LockedAppsLoader.OnLoadedListener mOnLoadedListener;

    @Override
    public final void onFinish(Object o) {
        List<PackageItem> list = (List<PackageItem>) o;
        if (mOnLoadedListener != null) {
            mOnLoadedListener.onLoaded(list);
        }
    }

    public interface OnLoadedListener {
        void onLoaded(List<PackageItem> list);
    }

    public LockedAppsLoader(Context context) {
        mContext = context.getApplicationContext();
        mAppLockManager = AppLockManager.getInstance(mContext);
    }

    @Override
    public final Object runTask(Object[] paramArrayOfVarArgs) {
        List<PackageItem> lockedAppInfos = mAppLockManager.getLockedAppInfos();
        // Returns null, not an empty list, when nothing is locked, and onFinish passes that null
        // to the listener.
        if (CollectionUtils.isEmpty(lockedAppInfos)) {
            return null;
        }

        // Every label is loaded before the sort and before the list is returned.
        for (PackageItem lockedAppInfo : lockedAppInfos) {
            lockedAppInfo.loadLabel(mContext);
        }

        Collections.sort(lockedAppInfos);
        return lockedAppInfos;
    }
}
