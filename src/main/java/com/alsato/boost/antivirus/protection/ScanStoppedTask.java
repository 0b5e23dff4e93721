/*
 * A Runnable that, when the scanner has a listener, reports the final threat count, then the
 * sizes, then the stop. Unlike SizesUpdatedTask, the first size passed here is the threats list
 * size rather than the result's total count.
 */
package com.alsato.boost.antivirus.protection;

public final class ScanStoppedTask implements Runnable {

    final ThreatScanner scanner;

    public ScanStoppedTask(ThreatScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        if (scanner.listener != null) {
            scanner.listener.onThreatCountFinal(scanner.threats.size());
            scanner.listener.onSizesUpdated(scanner.threats.size(), scanner.scanResult.getEmptyCount());
            scanner.listener.onScanStopped();
        }
    }
}
