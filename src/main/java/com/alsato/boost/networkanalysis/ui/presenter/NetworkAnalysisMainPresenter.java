/*
 * Drives the network analysis screen. On attach it creates a speed monitor, a runtime-permission
 * helper and a connectivity receiver, and releases all three in onViewDetached. checkPermissions
 * requests READ_PHONE_STATE and reports the outcome through setScanning. startAnalysis reads a
 * stats snapshot on a new thread and schedules the monitor task from it; monitor results come back
 * through onResult and are posted via handler to showNetworkInfo. Connectivity broadcasts update
 * networkChanged and the status text, and the flag travels with every result; onPause stops
 * sampling and clears the list.
 */
package com.alsato.boost.networkanalysis.ui.presenter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.alsato.boost.networkanalysis.NetworkNameProvider;
import com.alsato.boost.networkanalysis.model.AppInfo;
import com.alsato.boost.networkanalysis.model.NetworkSpeedStat;
import com.alsato.boost.networkanalysis.monitor.TimerTaskHolder;
import com.alsato.boost.networkanalysis.ui.contract.NetworkAnalysisMainContract;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;
import java.util.Timer;

public class NetworkAnalysisMainPresenter extends BasePresenter<NetworkAnalysisMainContract.View2>
        implements TimerTaskHolder.ResultCallback, NetworkAnalysisMainContract.Presenter {

    private static final ThinkLog log = ThinkLog.getLogger(NetworkAnalysisMainPresenter.class);

    /**
     * Created in onViewAttached, so results are re-posted to the thread that attached the view.
     */
    private Handler handler;
    private TimerTaskHolder speedMonitor;
    /**
     * Starts true and becomes false only when a broadcast reports the network name equal to the
     * R.string.h_ text; each result passes it to the view.
     */
    private boolean networkChanged = true;
    private RuntimePermissionHelper permissionHelper;
    /**
     * Only READ_PHONE_STATE is checked and requested.
     */
    private String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE,};

    @Override
    public void onViewAttached(NetworkAnalysisMainContract.View2 view) {
        super.onViewAttached(view);

        handler = new Handler();
        speedMonitor = new TimerTaskHolder(view.getContext());
        // Routes monitor results into onResult.
        speedMonitor.listener = this;

        permissionHelper = new RuntimePermissionHelper(view.getContext(), R.string.a47);
        // Both register calls here are undone in onViewDetached; skipping either undo would leave
        // the helper or receiver bound to the detached view's context.
        permissionHelper.register();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        view.getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onPause() {
        NetworkAnalysisMainContract.View2 view = NetworkAnalysisMainPresenter.this.view;
        if (view == null) {
            return;
        }

        speedMonitor.cancelTimer();
        view.clearAdapter();
    }

    @Override
    public void onViewDetached() {
        NetworkAnalysisMainContract.View2 view = NetworkAnalysisMainPresenter.this.view;
        if (view == null) {
            return;
        }

        // The listener is cleared so the monitor keeps no reference to this presenter once
        // detached.
        speedMonitor.listener = null;
        speedMonitor.cancelTimer();
        view.getContext().unregisterReceiver(connectivityReceiver);
        permissionHelper.unregister();

        super.onViewDetached();
    }

    @Override
    public void checkPermissions() {
        NetworkAnalysisMainContract.View2 view = NetworkAnalysisMainPresenter.this.view;
        if (view == null) {
            return;
        }

        // A missing permission is requested and the answer arrives in permissionCallback;
        // otherwise scanning starts right away.
        if (!permissionHelper.checkPermissions(requiredPermissions)) {
            permissionHelper.requestPermissions(requiredPermissions, permissionCallback);
        } else {
            view.setScanning(true);
        }
    }

    @Override
    public void startAnalysis() {
        NetworkAnalysisMainContract.View2 view = NetworkAnalysisMainPresenter.this.view;
        if (view == null) {
            return;
        }

        log.detail("==> startNetworkAnalysis");
        view.showEmptyState();

        // The stats snapshot is read on a new thread rather than the caller's; view is captured
        // from the enclosing local.
        Thread initApps = new Thread(new Runnable() {
            public void run() {
                final NetworkSpeedStat speedStat = NetworkNameProvider.getInstance(view.getContext())
                        .helper.getNetworkStats();
                log.detail("Init Summary speed"
                        + speedStat.totalRxBytes + " "
                        + speedStat.totalTxBytes + " "
                        + speedStat.downloadSpeed + " "
                        + speedStat.uploadSpeed);

                // Restart the periodic speed sampling from the initial stat
                TimerTaskHolder monitor = speedMonitor;
                // Any running timer is cancelled and a Timer is created only if the field is then
                // null; the task starts from the fresh snapshot and runs after 1 s, then every 2
                // s.
                if (monitor.timer != null) {
                    monitor.cancelTimer();
                }
                if (monitor.timer == null) {
                    monitor.timer = new Timer();
                }
                monitor.networkStat = speedStat;
                monitor.timerTask = new TimerTaskHolder.MonitorTask(monitor);
                if (monitor.timer != null) {
                    monitor.timer.schedule(monitor.timerTask, 1000L, 2000L);
                }
            }
        });
        initApps.start();
    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                return;
            }

            NetworkAnalysisMainContract.View2 view = NetworkAnalysisMainPresenter.this.view;
            if (view == null) {
                return;
            }

            String disAvailableNetworkName = view.getContext().getString(R.string.h_);
            String currenetNetworkName = NetworkNameProvider.getInstance(context).getNetworkName();

            networkChanged = !disAvailableNetworkName.equalsIgnoreCase(currenetNetworkName);
            view.setStatusText(currenetNetworkName);
        }
    };


    @Override
    public void onResult(final NetworkSpeedStat stat, final Set<AppInfo> apps) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NetworkAnalysisMainContract.View2 view = NetworkAnalysisMainPresenter.this.view;
                if (view == null) {
                    return;
                }

                log.detail("Current Summary speed" + stat.downloadSpeed + " " + stat.uploadSpeed);
                view.showNetworkInfo(networkChanged, stat, apps);
            }
        });
    }

    private final RuntimePermissionHelper.PermissionResultListener permissionCallback
            = new RuntimePermissionHelper.PermissionResultListener() {
        @Override
        public void onPermissionsRequestResults(List<String> grantedPermissions, List<String> deniedPermissions, boolean allGranted) {
            NetworkAnalysisMainContract.View2 view = NetworkAnalysisMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.setScanning(allGranted);
        }
    };

}
