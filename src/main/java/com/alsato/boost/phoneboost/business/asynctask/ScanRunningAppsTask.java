/*
 * Scans running apps in the background through PhoneBoostManager.getRunningAppsByType and streams
 * partial results to a ScanCallback. The scanner reports each app it finds. That app is inserted,
 * in descending memory order, into a fresh copy of the current list, which is published as a
 * ScanProgress. onProgressUpdate then makes that copy the current list. The ScanResult2 returned
 * by the scan goes to onCompleted, and the scanner can query shouldCancel, which follows the
 * task's cancelled state.
 */
package com.alsato.boost.phoneboost.business.asynctask;

import android.content.Context;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppScanCallback;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult2;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ScanRunningAppsTask extends BaseAsyncTask {
    public ScanCallback callback;
    private PhoneBoostManager boostManager;
    /**
     * Holds the latest list delivered by onProgressUpdate. It is replaced, never mutated, so lists
     * already handed to the callback stay unchanged.
     */
    private List<RunningApp> runningApps;
    private final AppScanCallback progressListener = new AppScanCallback() {
        @Override
        public final void onAppScanned(long duration, boolean finished, RunningApp runningApp) {
            List arrayList = new ArrayList(ScanRunningAppsTask.this.runningApps.size() + 1);
            arrayList.addAll(ScanRunningAppsTask.this.runningApps);

            // Keep the list sorted by memory usage, largest first
            int index = 0;
            Iterator it = arrayList.iterator();
            // The loop stops at the first app using less memory, so an equal entry stays ahead:
            // usages 500, 300, 100 with a new 300 give index 2.
            while (it.hasNext() && ((RunningApp) it.next()).memoryUsage >= runningApp.memoryUsage) {
                index++;
            }
            arrayList.add(index, runningApp);

            ScanProgress progress = new ScanProgress();
            progress.timestamp = duration;
            progress.apps = arrayList;
            progress.finished = finished;
            ScanRunningAppsTask.this.publishProgress(new ScanProgress[]{progress});
        }

        @Override
        public final boolean shouldCancel() {
            return ScanRunningAppsTask.this.isCancelled();
        }
    };

    public interface ScanCallback {
        void onStart();

        void onProgress(long timestamp, boolean finished, List<RunningApp> list);

        void onCompleted(long timestamp, boolean finished, List<RunningApp> list);
    }

    final class ScanProgress {
        List<RunningApp> apps;
        long timestamp;
        boolean finished;
    }

    public ScanRunningAppsTask(Context context) {
        this.boostManager = PhoneBoostManager.getInstance(context);
        this.runningApps = new ArrayList();
    }

    @Override
    public final void onStart() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }

    @Override
    public final Object runTask(Object[] params) {
        // The listener is passed in so each scanned app can be published before the whole scan
        // returns.
        return boostManager.getRunningAppsByType(progressListener);
    }

    @Override
    protected final void onProgressUpdate(Object[] params) {
        ScanProgress progress = ((ScanProgress[]) params)[0];
        this.runningApps = progress.apps;
        if (this.callback != null) {
            this.callback.onProgress(progress.timestamp, progress.finished, this.runningApps);
        }
    }

    @Override
    public final void onFinish(Object taskResult) {
        ScanResult2 scanResult = (ScanResult2) taskResult;
        if (this.callback != null) {
            this.callback.onCompleted(scanResult.timestamp, scanResult.finished, scanResult.runningApps);
        }
    }
}
