/*
 * Defines the contract between a scanner and its consumer: scan reports found items and their
 * sizes through the callback and polls it to learn whether to stop early.
 */
package com.alsato.boost.junkclean.scan;

import com.alsato.boost.junkclean.model.junkItem.JunkItem;

public interface ScanListener
{
    // scan process
    void scan(ScanCallback callback);

    interface ScanCallback
    {
        void addItem(JunkItem junkItem);

        void addSize(long size);

        boolean isCancelled();
    }
}
