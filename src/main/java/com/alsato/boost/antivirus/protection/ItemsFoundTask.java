/*
 * A Runnable that, when the scanner has a listener, reports the current size of the scanner's
 * threats list to onItemsFound.
 */
package com.alsato.boost.antivirus.protection;

public final class ItemsFoundTask implements Runnable {

    final ThreatScanner scanner;

    public ItemsFoundTask(ThreatScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        if (scanner.listener != null) {
            scanner.listener.onItemsFound(scanner.threats.size());
        }
    }
}
