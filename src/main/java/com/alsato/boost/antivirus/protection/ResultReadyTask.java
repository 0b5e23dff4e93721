/*
 * A Runnable that, when the scanner has a listener, hands the scanner's shared ScanResult2 to
 * onResultReady.
 */
package com.alsato.boost.antivirus.protection;

public final class ResultReadyTask implements Runnable {

    final ThreatScanner scanner;

    public ResultReadyTask(ThreatScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        if (scanner.listener != null) {
            scanner.listener.onResultReady(scanner.scanResult);
        }
    }
}
