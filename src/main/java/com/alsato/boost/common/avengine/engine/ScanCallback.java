/*
 * Receives per-app results with a progress percentage, errors as a code or text, and cancellation
 * queries.
 */
package com.alsato.boost.common.avengine.engine;

import com.alsato.boost.common.avengine.model.ScanResult;

public interface ScanCallback {
    boolean isCancelled();

    void onProgress(ScanResult scanResult, int progress);

    void onError(int code);

    void onErrorText(String message);
}
