/*
 * Collects the junk items found for one type code, with a count and running totals of found and
 * scanned bytes.
 */
package com.alsato.boost.junkclean.model;

import com.alsato.boost.junkclean.model.junkItem.JunkItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class JunkBucket {
    public int type;
    public int count;
    /**
     * Atomic so the totals can be added to without a lock.
     */
    public AtomicLong totalSize;
    public AtomicLong scannedSize;
    public final List<JunkItem> items;

    public JunkBucket(int type) {
        this.type = type;
        count = 0;
        totalSize = new AtomicLong(0);
        scannedSize = new AtomicLong(0);
        items = new ArrayList<>();
    }
}
