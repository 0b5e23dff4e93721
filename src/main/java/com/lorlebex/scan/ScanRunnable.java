/*
 * Runs one scan on the thread that executes it. It posts message 2 with the list, calls scan with
 * persist false, then posts message 5 with the packages only when the report contains them.
 */
package com.lorlebex.scan;

import java.util.List;

public final class ScanRunnable implements Runnable {
    final List list;
    final boolean persist = false;
    final CloudScanner scanner;

    public ScanRunnable(CloudScanner scannerObj, List list) {
        this.scanner = scannerObj;
        this.list = list;
    }

    @Override
    public final void run() {
        this.scanner.sendMessage(2, this.list);
        ScanReport scanReport = this.scanner.scan(this.list, this.persist);
        if (scanReport != null && scanReport.packages != null) {
            this.scanner.sendMessage(5, scanReport.packages);
        }
    }
}
