/*
 * Pairs a scan view with its presenter: the presenter starts or resumes a scan and checks storage
 * permission, while the view receives progress buckets, the final categories with their selected
 * items, a finish signal and the permission outcome.
 */
package com.alsato.boost.junkclean.ui.contract;

import android.content.Context;
import android.util.SparseArray;

import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.JunkCategory;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface ScanJunkContract {
    interface View2 extends MvpView {
        void showScanProgress(SparseArray<JunkBucket> values);
        void showScanResult(List<JunkCategory> categories, Set<JunkItem> selectedItems);
        void showScanFinished();
        void onStoragePermissionResult(boolean allGranted);
        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void startScan();
        void resumeScan();
        void checkStoragePermission();
    }
}
