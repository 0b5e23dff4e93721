/*
 * An engine contract: prepare with init, then run a blocking scan that reports progress to a
 * callback, and stop it with cancel.
 */
package com.alsato.boost.common.avengine.engine;

import com.alsato.boost.common.avengine.model.ScanResult;
import com.alsato.boost.common.avengine.model.VirusScanEntry;

import java.util.List;

public interface ScanEngine {
    void init();
    List<ScanResult> scan(List<VirusScanEntry> infos, ScanCallback callback);
    void cancel();
}
