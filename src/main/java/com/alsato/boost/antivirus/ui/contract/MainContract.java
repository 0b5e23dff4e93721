/*
 * Declares the presenter and view pair for the antivirus scan screen. The presenter starts a scan,
 * shows found threats one at a time, and applies the uninstall, ignore, trust-monitor and
 * clear-clipboard actions. The view receives scan-phase progress, counts, the final result and the
 * status of each threat.
 */
package com.alsato.boost.antivirus.ui.contract;

import android.content.Context;

import com.alsato.boost.antivirus.model.ScanResult2;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.antivirus.ui.result.ScanResultGroup;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public interface MainContract {
    interface MainPresenter2 extends Presenter {
        void trustRealTimeMonitorThreat(ThreatItem threatData);

        void handleThreatGroups(List<ScanResultGroup> threatGroups);

        void clearClipboardThreat(ThreatItem threatData);

        void checkUninstallResult();

        void uninstallThreat(ThreatItem threatData);

        void ignoreThreat(ThreatItem threatData);

        void showThreat(ThreatItem threatData);

        void startScan();

        void onUninstallFinished();
    }

    interface MainView extends MvpView {
        void showThreat(ThreatItem threat);

        void showScanResult(ScanResult2 result);

        void showScanningApp(String message);

        /**
         * The presenter passes true when handling threat groups leaves no queued app threat to
         * show.
         */
        void showResult(boolean noThreatLeft);

        void showProgress(int items);

        void showProgressCount(int processedCount, int total);

        void showThreatUninstalling(ThreatItem threat);

        void showCleanProgress(int threatCount);

        /**
         * The presenter calls this for every finished action: uninstalled, ignored, clipboard
         * cleared, monitor trusted, or a direct show.
         */
        void showThreatUninstallDone(ThreatItem threat);

        void showVirusProgress(int fileCount);

        void showFileProgress(int fileCount);

        void showPhaseProgress(int processedCount);

        void showPhaseDone(int malwareCount);

        /**
         * Receives the engine's own progress values and the fixed 10, 55 and 100 marks the
         * presenter sets at phase ends.
         */
        void setProgressPercent(int progress);

        void showScanStarted();

        Context getContext();

        void showScanFinished();

        void showScanCancelled();

        void showScanAborted();
    }
}
