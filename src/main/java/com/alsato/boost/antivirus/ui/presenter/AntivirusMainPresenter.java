/*
 * Drives the antivirus scan screen. startScan builds a ThreatScanner and fills it on a background
 * thread, posting each step to the scanner's handler, while scanListener forwards each scan event
 * to the view. handleThreatGroups takes the result groups: it clears the clipboard threat and
 * trusts the real-time monitor threat at once, and it queues the remaining app threats. Queued
 * threats are shown one at a time. uninstallThreat records the current threat,
 * checkUninstallResult confirms that its package is gone, and onUninstallFinished moves on to the
 * next threat.
 */
package com.alsato.boost.antivirus.ui.presenter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.antivirus.model.OtherThreatItem;
import com.alsato.boost.antivirus.model.RiskThreatItem;
import com.alsato.boost.antivirus.model.ScanResult2;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.antivirus.protection.AntivirusPrefs;
import com.alsato.boost.antivirus.protection.IgnoredAppManager;
import com.alsato.boost.antivirus.protection.ThreatScanner;
import com.alsato.boost.antivirus.protection.ItemsFoundTask;
import com.alsato.boost.antivirus.protection.ResultReadyTask;
import com.alsato.boost.antivirus.protection.ScanStartFinishTask;
import com.alsato.boost.antivirus.protection.ScanStoppedTask;
import com.alsato.boost.antivirus.protection.SizesUpdatedTask;
import com.alsato.boost.antivirus.ui.contract.MainContract;
import com.alsato.boost.antivirus.ui.result.RiskThreatSection;
import com.alsato.boost.antivirus.ui.result.ScanResultGroup;
import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.common.avengine.scan.ScanEngineHolder;
import com.alsato.boost.common.avengine.engine.ScanCallback;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class AntivirusMainPresenter extends BasePresenter<MainContract.MainView> implements MainContract.MainPresenter2 {

    private static final ThinkLog logger = ThinkLog.getLogger(AntivirusMainPresenter.class);

    /**
     * Queue of app threats still to show. Each handleThreatGroups call rebuilds it, and
     * showNextThreat takes threats from its front.
     */
    private List<ThreatItem> threats;

    /**
     * The running scanner. startScan replaces it, and onViewDetached cancels it and drops it.
     */
    private ThreatScanner scanner;
    /**
     * Every callback returns early when no view is attached, so events that arrive after detach
     * are dropped.
     */
    private final ThreatScanner.ScanListener scanListener = new ThreatScanner.ScanListener() {

        @Override
        public final void onScanStart() {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showScanStarted();
        }

        @Override
        public final void onScanFinished() {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showScanFinished();
            // The finished label reuses R.string.ge, the same string the scan uses as the title of
            // the clipboard risk item.
            final String virusAndAppsLabel = mainView.getContext().getString(R.string.ge);
            mainView.showScanningApp(virusAndAppsLabel);
        }

        @Override
        public final void onItemsFound(int items) {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showProgress(items);
        }

        @Override
        public final void onThreatCountFinal(int threatCount) {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showCleanProgress(threatCount);
            // Progress jumps to fixed marks at phase ends: 10 here, 55 when the virus phase
            // finishes and 100 when the malware phase finishes.
            mainView.setProgressPercent(10);
        }

        @Override
        public final void onScanStopped() {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showScanCancelled();
        }

        @Override
        public final void onVirusCountUpdated(int fileCount) {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showVirusProgress(fileCount);
        }

        @Override
        public final void onVirusFinished(int fileCount) {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showFileProgress(fileCount);
            mainView.setProgressPercent(55);
        }

        @Override
        public final void onVirusScanDone() {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showScanAborted();
        }

        @Override
        public final void onMalwareCountUpdated(int processedCount) {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showPhaseProgress(processedCount);
        }

        @Override
        public final void onMalwareFinished(int malwareCount) {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showPhaseDone(malwareCount);
            mainView.setProgressPercent(100);
        }

        @Override
        public final void onSizesUpdated(int processedCount, int total) {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showProgressCount(processedCount, total);
        }

        @Override
        public final void onProgress(int progress, String message) {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.setProgressPercent(progress);
            // A null or empty message only moves the progress bar and leaves the previous scanning
            // label in place.
            if (!TextUtils.isEmpty(message)) {
                mainView.showScanningApp(message);
            }
        }

        @Override
        public final void onResultReady(ScanResult2 result) {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }
            mainView.showScanResult(result);
            // The notification manager comes from RemindManager's application context.
            // Notification id 190719 is cancelled once the results are shown, and a null manager
            // is skipped.
            NotificationManager notificationManager = (NotificationManager) RemindManager.getInstance(mainView.getContext()).context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(190719);
            }
        }
    };

    /**
     * The threat being acted on. uninstallThreat and showNextThreat set it, and
     * checkUninstallResult reads it to confirm the removal.
     */
    private ThreatItem currentThreat;

    @Override
    public final void onViewDetached() {
        if (scanner != null) {
            // The listener is cleared first, detaching scan events from this presenter. Then the
            // cancelled flag is set and the third-party engine scan is cancelled.
            scanner.listener = null;
            scanner.cancelled = true;
            scanner.avEngine.engine.thirdPartyScanner.cancel();
            scanner = null;
        }
    }

    @Override
    public final void startScan() {
        final MainContract.MainView mainView = view;
        if (mainView == null) {
            return;
        }
        // The view is needed only for its context, so with no view attached no scan is started.
        final ThreatScanner newScanner = new ThreatScanner(mainView.getContext());
        scanner = newScanner;
        scanner.listener = scanListener;

        new Thread(new Runnable() {

            @Override
            public final void run() {
                // Runs on a new thread, so it uses the scanner created in startScan, not the field.
                // Each UI step is posted through threatScanner.handler, not called directly.
                ThreatScanner threatScanner = newScanner;
                // Ignored packages are copied into the scanner's exclusion set before the engine
                // scan begins.
                for (IgnoredApp ignoredApp : IgnoredAppManager.getInstance(threatScanner.context).getIgnoredApps()) {
                    ThreatScanner.LOG.detail("IgnoreApp: " + ignoredApp.mPackageName);
                    threatScanner.excludedPackages.add(ignoredApp.mPackageName);
                }
                threatScanner.handler.post(new ScanStartFinishTask(threatScanner));
                try {
                    // A fixed two-second pause follows the start step. An interrupt is only
                    // logged, and the scan continues.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    ThreatScanner.LOG.error(e);
                }
                // A type 0 risk item is added when real-time monitoring is off. handleThreatGroups
                // later turns type 0 into turning the monitor on.
                if (!AntivirusPrefs.isRealtimeMonitorEnabled(threatScanner.context)) {
                    RiskThreatItem realtimeItem = new RiskThreatItem(threatScanner.context.getString(R.string.a1a),
                        threatScanner.context.getString(R.string.a1b), R.drawable.i9, 0);
                    threatScanner.threats.add(realtimeItem);
                }
                // When clipboard monitoring is on and the clipboard has content, a type 1 risk
                // item is added, which handleThreatGroups later clears. The items-found step is
                // posted only in this case.
                if (ClipboardMonitor.getInstance(threatScanner.context).isEnabled()
                    && !TextUtils.isEmpty(ClipboardMonitor.getInstance(threatScanner.context).getClipContent())) {
                    RiskThreatItem clipboardItem = new RiskThreatItem(threatScanner.context.getString(R.string.ge),
                        threatScanner.context.getString(R.string.za), R.drawable.fh, 1);
                    threatScanner.threats.add(clipboardItem);
                    threatScanner.handler.post(new ItemsFoundTask(threatScanner));
                }
                threatScanner.handler.post(new SizesUpdatedTask(threatScanner));
                threatScanner.handler.post(new ScanStoppedTask(threatScanner));
                ScanEngineHolder avEngine = threatScanner.avEngine;
                List<PackageInfo> packages = threatScanner.getUserInstalledPackages();
                ScanCallback scanCallback = threatScanner.scanCallback;
                // The threat count below is read from scanResult only after scanPackages returns
                // on this thread.
                avEngine.engine.scanPackages(scanCallback, packages);
                int threatCount = threatScanner.scanResult.getAppAndCacheCount();
                // Example: a count of 3 sends detect_virus with count 3, and a count of zero sends
                // no event.
                if (threatCount > 0) {
                    AnalyticsManager.getInstance()
                        .sendEvent("detect_virus", new AnalyticsManager.ParamsBuilder().putInt("count", threatCount).params);
                }
                // With no app or cache threats, a type 4 item is added. It uses the count of every
                // installed package, not just the user-installed list scanned above.
                if (threatScanner.scanResult.getAppAndCacheCount() <= 0) {
                    OtherThreatItem noThreatItem = new OtherThreatItem(threatScanner.context.getString(R.string.a13),
                        threatScanner.context.getString(R.string.a14,
                            Integer.valueOf(threatScanner.context.getPackageManager().getInstalledPackages(0).size())), R.drawable.hw, 4);
                    threatScanner.scannedApps.add(noThreatItem);
                }
                // These checks mirror the earlier ones. An enabled monitor with an empty clipboard
                // adds a type 5 item, and an enabled real-time monitor adds a type 7 item, both to
                // scannedApps.
                if (ClipboardMonitor.getInstance(threatScanner.context).isEnabled()
                    && TextUtils.isEmpty(ClipboardMonitor.getInstance(threatScanner.context).getClipContent())) {
                    threatScanner.scannedApps.add(new OtherThreatItem(threatScanner.context.getString(R.string.z8),
                        threatScanner.context.getString(R.string.z9), R.drawable.ff, 5));
                }
                if (AntivirusPrefs.isRealtimeMonitorEnabled(threatScanner.context)) {
                    OtherThreatItem realtimeEnabledItem = new OtherThreatItem(threatScanner.context.getString(R.string.a1c),
                        threatScanner.context.getString(R.string.a1d), R.drawable.i_, 7);
                    threatScanner.scannedApps.add(realtimeEnabledItem);
                }
                // The result step is posted last, after every item list is filled.
                threatScanner.handler.post(new ResultReadyTask(threatScanner));
            }
        }).start();
    }

    @Override
    public final void trustRealTimeMonitorThreat(ThreatItem threatData) {
        final MainContract.MainView mainView = view;
        if (mainView == null) {
            return;
        }
        // Trusting the monitor threat means turning real-time monitoring on, then marking the item
        // done.
        AntivirusPrefs.setRealtimeMonitorEnabled(mainView.getContext(), true);
        mainView.showThreatUninstallDone(threatData);
    }

    @Override
    public final void clearClipboardThreat(ThreatItem threatData) {
        final MainContract.MainView mainView = view;
        if (mainView == null) {
            return;
        }
        ClipboardMonitor.getInstance(mainView.getContext()).clearClipboard();
        mainView.showThreatUninstallDone(threatData);
    }

    @Override
    public final void handleThreatGroups(List<ScanResultGroup> threatGroups) {
        // A new queue replaces any earlier one, so threats left over from a previous call are
        // dropped.
        threats = new ArrayList<>();

        ThreatItem clipboardThreat = null;
        ThreatItem realTimeThreat = null;

        RiskThreatSection groupData;

        // The first group holds the risk threats.
        groupData = (RiskThreatSection) threatGroups.get(0);

        if (groupData.getItemCount() != 0) {
            // Items are sorted by type: 1 is the clipboard item, 0 is the monitor item and 2 is an
            // app threat to queue. Other types are skipped, and if type 0 or 1 repeats, only the
            // last such item is kept. Example: types 0, 2, 1, 2 give one monitor trust, one
            // clipboard clear and two queued threats.
            for (RiskThreatItem riskThreatItem : groupData.threats) {
                if (riskThreatItem.type == 1) {
                    clipboardThreat = riskThreatItem;
                } else if (riskThreatItem.type == 0) {
                    realTimeThreat = riskThreatItem;
                } else if (riskThreatItem.type == 2) {
                    threats.add(riskThreatItem);
                }
            }
        }

        if (clipboardThreat != null) {
            clearClipboardThreat(clipboardThreat);
        }

        if (realTimeThreat != null) {
            trustRealTimeMonitorThreat(realTimeThreat);
        }

        // The first queued threat is shown right away. With none queued, the view gets
        // showResult(true).
        if (!threats.isEmpty()) {
            showNextThreat();
        } else {
            final MainContract.MainView mainView = view;
            if (mainView == null) {
                return;
            }

            mainView.showResult(true);
        }
    }

    @Override
    public final void uninstallThreat(ThreatItem threatData) {
        final MainContract.MainView mainView = view;
        if (mainView == null) {
            return;
        }
        // Recorded so that checkUninstallResult can later test whether this package is still
        // installed.
        currentThreat = threatData;
        mainView.showThreatUninstalling(threatData);
    }

    @Override
    public final void onUninstallFinished() {
        // Moves on to the next queued threat. With an empty queue, it only logs that the batch is
        // finished.
        if (!showNextThreat()) {
            logger.detail("uninstall batch apps finished");
        }
    }

    @Override
    public final void checkUninstallResult() {
        final MainContract.MainView mainView = view;
        if (mainView == null) {
            return;
        }
        // With no current threat, or one with an empty package name, there is nothing to check.
        if (currentThreat == null || TextUtils.isEmpty(currentThreat.packageName)) {
            return;
        }
        logger.detail("==> currentUninstallThreatData is not null");
        boolean isPackageInstalled = AndroidUtils.isAppInstalled(mainView.getContext(), currentThreat.packageName);
        // If the package is still installed, the view is left untouched.
        if (!isPackageInstalled) {
            mainView.showThreatUninstallDone(currentThreat);
        }
    }

    @Override
    public final void ignoreThreat(final ThreatItem threatData) {
        final MainContract.MainView mainView = view;
        if (mainView == null) {
            return;
        }
        // The ignore entry is saved on a separate thread, and the view is marked done at once
        // without waiting for the save.
        new Thread(new Runnable() {

            @Override
            public final void run() {
                IgnoredApp ignoreApp = new IgnoredApp(threatData.packageName);
                IgnoredAppManager.getInstance(mainView.getContext()).addIgnoredApp(ignoreApp);
            }
        }).start();
        mainView.showThreatUninstallDone(threatData);
    }

    @Override
    public final void showThreat(ThreatItem threatData) {
        final MainContract.MainView mainView = view;
        if (mainView == null) {
            return;
        }
        mainView.showThreatUninstallDone(threatData);
    }

    private boolean showNextThreat() {
        // Returns false only when the queue is missing or empty.
        if (threats == null || threats.size() <= 0) {
            return false;
        }

        // get & set top app
        ThreatItem threat = threats.get(0);
        // With no view attached, the threat stays in the queue, yet true is still returned.
        if (view != null) {
            // Removing the threat before showing it makes the queue's front the next threat, and
            // currentThreat then matches what the view shows.
            threats.remove(threat);
            view.showThreat(threat);
            currentThreat = threat;
        }

        return true;
    }
}
