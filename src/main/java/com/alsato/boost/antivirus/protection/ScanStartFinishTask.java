/*
 * A Runnable that, when the scanner has a listener, calls onScanStart and then onScanFinished, one
 * after the other in that order.
 */
package com.alsato.boost.antivirus.protection;

public final class ScanStartFinishTask implements Runnable {

    final ThreatScanner scanner;

    public ScanStartFinishTask(ThreatScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        if (scanner.listener != null) {
            scanner.listener.onScanStart();
            scanner.listener.onScanFinished();
        }
    }
}
