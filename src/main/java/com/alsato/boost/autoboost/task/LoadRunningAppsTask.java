/*
 * Loads the list of running apps by calling PhoneBoostManager.scanRunningApps from runTask, then
 * hands the ScanResult2 to whichever ResultListener is held in the public listener field. onStart
 * announces the load and onFinish delivers the result. A null listener makes both do nothing, so
 * the listener has to be set before the task starts.
 */
package com.alsato.boost.autoboost.task;

import android.content.Context;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppScanCallback;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult2;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

public final class LoadRunningAppsTask extends BaseAsyncTask<Void, Void,
        ScanResult2> {
    /**
     * Lets the scan stop early: shouldCancel reports the task's own cancelled flag, and per-app
     * results are ignored.
     */
    private final AppScanCallback scanCallback = new AppScanCallback() {
        @Override
        public final void onAppScanned(long size, boolean flag, RunningApp runningApp) {
            // Per-app progress is not reported.
        }

        @Override
        public final boolean shouldCancel() {
            return isCancelled();
        }
    };
    public ResultListener listener;
    private PhoneBoostManager scanner;

    public LoadRunningAppsTask(Context context) {
        scanner = PhoneBoostManager.getInstance(context);
    }

    @Override
    public final void onStart() {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    public final ScanResult2 runTask(Void[] paramArray) {
        return scanner.scanRunningApps(scanCallback);
    }

    @Override
    public final void onFinish(ScanResult2 result) {
        if (listener != null) {
            // The result's timestamp, finished flag and app list fill the three callback
            // parameters in that order.
            listener.onResult(result.timestamp, result.finished, result.runningApps);
        }
    }

    public interface ResultListener {
        void onResult(long totalSize, boolean hasActiveBgProcess, List<RunningApp> runningApps);

        void onLoadStart();
    }
}
