/*
 * Runs a background scan of running apps and forwards its progress and final result to the view.
 * After the result it picks the next screen state: on Android O and later without usage access it
 * asks the view to request permission, otherwise it reports the scan complete. When the view
 * detaches, the task's callback is cleared and the task is cancelled.
 */
package com.alsato.boost.phoneboost.ui.presenter;

import android.os.Build;

import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.business.asynctask.ScanRunningAppsTask;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.ScanMemoryContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

public class ScanMemoryPresenter extends BasePresenter<ScanMemoryContract.ScanMemoryView> implements ScanMemoryContract.ScanMemoryPresenterActions {
    private static final ThinkLog log = ThinkLog.getLogger(ScanMemoryPresenter.class);

    private ScanRunningAppsTask scanTask;

    private final ScanRunningAppsTask.ScanCallback scanListener = new ScanRunningAppsTask.ScanCallback() {
        @Override
        public final void onStart() {
            // Start is only logged; the view has no scan-start method, so a progress call is the
            // first thing it sees.
            log.detail("==> onScanStart");
        }

        @Override
        public final void onProgress(long lruCacheSize, boolean isInWhiteList, List<RunningApp> runningApps) {
            ScanMemoryContract.ScanMemoryView view = ScanMemoryPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showScanProgress(lruCacheSize, isInWhiteList, runningApps);
        }

        @Override
        public final void onCompleted(long lruCacheSize, boolean result, List<RunningApp> runningApps) {
            ScanMemoryContract.ScanMemoryView view = ScanMemoryPresenter.this.view;
            if (view == null) {
                return;
            }
            // The result is shown before the permission decision, so the view gets showScanResult
            // followed by one of the two follow-up calls.
            view.showScanResult(lruCacheSize, result, runningApps);

            boolean needGrantPermission = false;
            AppSettings appSettings = AppSettings.getInstance(view.getContext());
            // Below Android O needGrantPermission stays false, so older devices go straight to
            // showScanComplete.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!PermissionHelper.isUsageGranted(appSettings.context)) {
                    needGrantPermission = true;
                }
            }

            if (needGrantPermission) {
                view.showPermissionRequest();
            } else {
                view.showScanComplete();
            }
        }
    };

    @Override
    public final void onViewDetached() {
        if (scanTask != null) {
            scanTask.callback = null;
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    @Override
    public final void startScan() {
        ScanMemoryContract.ScanMemoryView view = this.view;
        if (view == null) {
            return;
        }

        // Each call starts a new task and replaces the reference, so only the latest scan is
        // cancelled on detach.
        scanTask = new ScanRunningAppsTask(view.getContext());
        scanTask.callback = scanListener;
        TaskRunner.execute(scanTask);
    }
}
