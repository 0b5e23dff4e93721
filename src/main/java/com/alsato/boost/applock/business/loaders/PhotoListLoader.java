package com.alsato.boost.applock.business.loaders;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.c.AppInfo;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the locked app records whose packages are still installed, with labels, sorted.
 */
public final class PhotoListLoader extends BaseAsyncTask {
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    private AppLockManager mAppLockManager;
    public PhotoListLoader.Callback mCallback;

    @Override
    public final Object runTask(Object[] paramArrayOfParams) {
        return loadPhotos();
    }

    @Override
    public final void onFinish(Object o) {
        List<AppInfo> list = (List<AppInfo>) o;
        if (mCallback != null) {
            mCallback.onLoaded(list);
        }
    }

    public interface Callback {
        void onLoaded(List<AppInfo> list);
    }

    public PhotoListLoader(Context context) {
        mContext = context.getApplicationContext();
        mAppLockManager = AppLockManager.getInstance(mContext);
    }

    private List<AppInfo> loadPhotos() {
        List<AppInfo> lockedRecords = mAppLockManager.getLockedAppRecords();
        // Returns null only when there are no records at all. If records exist but none is
        // installed, the result is an empty list instead.
        if (CollectionUtils.isEmpty(lockedRecords)) {
            return null;
        }
        List<AppInfo> appInfos = new ArrayList<>();
        for (AppInfo localAppInfo : lockedRecords) {
            // Records of uninstalled packages are dropped here and get no label loaded.
            if (AndroidUtils.isAppInstalled(this.mContext, localAppInfo.packageName)) {
                localAppInfo.loadLabel(this.mContext);
                appInfos.add(localAppInfo);
            }
        }
        Collections.sort(appInfos);
        return appInfos;
    }
}
