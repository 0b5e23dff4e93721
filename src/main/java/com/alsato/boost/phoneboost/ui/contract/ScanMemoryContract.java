/*
 * Pairs a view that receives scan progress, the final scan result and then either a permission
 * prompt or a completion signal with a presenter whose single action starts the scan.
 */
package com.alsato.boost.phoneboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ScanMemoryContract {
    interface ScanMemoryView extends MvpView {
        void showScanProgress(long scannedMemorySize, boolean isInWhiteList, List<RunningApp> apps);
        void showScanResult(long lruCacheSize, boolean isInWhiteList, List<RunningApp> runningApps);

        /**
         * After showScanResult the presenter calls exactly one of these two, choosing the prompt
         * when usage access is missing on Android O or later.
         */
        void showPermissionRequest();
        void showScanComplete();

        Context getContext();
    }

    interface ScanMemoryPresenterActions extends Presenter {
        void startScan();
    }
}
