package com.lorlebex.scan;

/**
 * Receives scan progress updates and a single completion notice.
 */
public abstract class ScanCallback2 {
    public abstract void onProgress(int progress);
    public abstract void onComplete();
}
