package com.alsato.boost.phoneboost.business;

import com.alsato.boost.phoneboost.model.RunningApp;

/**
 * Progress of a running-app scan in AppSettings. Each app found is reported with the memory
 * total so far and whether the scan runs in app mode (memory unknown, apps counted instead).
 */
public interface AppScanCallback {
    void onAppScanned(long totalSize, boolean appMode, RunningApp runningApp);

    /**
     * Checked after each app; returning true stops the scan.
     */
    boolean shouldCancel();
}
