/*
 * A Runnable that, when the scanner has a listener, passes the shared ScanResult2's total count
 * and empty count to onSizesUpdated.
 */
package com.alsato.boost.antivirus.protection;

public final class SizesUpdatedTask implements Runnable {

    final ThreatScanner scanner;

    public SizesUpdatedTask(ThreatScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        if (scanner.listener != null) {
            scanner.listener.onSizesUpdated(
                    scanner.scanResult.getTotalCount(),
                    scanner.scanResult.getEmptyCount()
            );
        }
    }
}
