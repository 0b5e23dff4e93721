/*
 * Runs one junk scan per JunkBucket. Each GroupScanRunnable picks a scanner by the bucket's type
 * code, feeds that scanner's findings into the same bucket, and counts down a shared latch when
 * the scan returns. The outer class holds the state all runnables share: context, ignored names,
 * the cancel flag and the latch. The constructor leaves the latch null, so it must be assigned
 * before any runnable runs. Setting cancelled makes each callback's isCancelled report true, so
 * scanners that poll it can stop early.
 */
package com.alsato.boost.junkclean.cleaner;

import android.content.Context;
import android.util.SparseArray;

import com.alsato.boost.junkclean.scan.AdJunkScanner;
import com.alsato.boost.junkclean.scan.ApkScanner;
import com.alsato.boost.junkclean.scan.GalleryThumbnailScanner;
import com.alsato.boost.junkclean.scan.MemoryScanner;
import com.alsato.boost.junkclean.scan.ResidualFilesScanner;
import com.alsato.boost.junkclean.scan.ResidualScanner;
import com.alsato.boost.junkclean.scan.ScanListener;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.junkItem.CacheJunkItem;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.welvelix.common.ThinkLog;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class GroupScanner {
    static final ThinkLog logger  = ThinkLog.getLogger(GroupScanner.class);
    /**
     * Each runnable that gets past scanner selection counts this down once. A latch sized to the
     * number of runnables started therefore lets a waiter block until all groups are scanned.
     */
    CountDownLatch    doneLatch;
    SparseArray<JunkBucket> groups;
    /**
     * Volatile, so a cancel set on one thread is seen by scanner threads polling isCancelled.
     */
    volatile boolean cancelled = false;
    private Context        context;
    private Set<String> ignoredNames;

    GroupScanner(Context context, SparseArray<JunkBucket> groups, Set<String> ignoredNames) {
        this.context = context;
        this.groups = groups;
        this.ignoredNames = ignoredNames;
    }

    final class GroupScanRunnable implements Runnable {
        private JunkBucket group;

        GroupScanRunnable(JunkBucket group) {
            this.group = group;
        }

        @Override
        public final void run() {
            JunkBucket group = this.group;
            ScanListener scanner;

            Context context = GroupScanner.this.context;

            JunkBucket group1 = this.group;
            Set<String> ignoredNames = GroupScanner.this.ignoredNames;
            // Pick the scanner matching the group's type
            switch (group1.type) {
                case 0:
                    scanner = new ResidualScanner(context, group1, ignoredNames);
                    break;
                case 1:
                    scanner = new AdJunkScanner(context, group1, ignoredNames);
                    break;
                case 2:
                    scanner = new ApkScanner(context, group1, ignoredNames);
                    break;
                case 3:
                    scanner = new MemoryScanner(context, group1, ignoredNames);
                    break;
                case 4:
                    scanner = new ResidualFilesScanner(context, group1, ignoredNames);
                    break;
                case 5:
                    scanner = new GalleryThumbnailScanner(context, group1, ignoredNames);
                    break;
                // Only type codes 0 to 5 map to scanners. Any other code throws before scanning
                // starts, so that group's runnable never reaches the latch countdown.
                default:
                    throw new IllegalArgumentException("Cannot recognize " + group1.type);
            }
            scanner.scan(new ScanListener.ScanCallback() {
                @Override
                public final void addItem(JunkItem item) {
                    if (item instanceof CacheJunkItem) {
                        // Merge cache items that are already present in the group
                        int index = GroupScanRunnable.this.group.items.indexOf(item);
                        // indexOf relies on CacheJunkItem equality. An equal item added earlier
                        // absorbs the new item's paths and size, so the item does not appear twice
                        // in the list.
                        if (index != -1) {
                            CacheJunkItem cacheItem = (CacheJunkItem) GroupScanRunnable.this.group.items.get(index);
                            cacheItem.paths.addAll(((CacheJunkItem) item).paths);
                            cacheItem.size.addAndGet(item.size.get());
                        } else {
                            GroupScanRunnable.this.group.items.add(item);
                        }
                    } else {
                        GroupScanRunnable.this.group.items.add(item);
                    }
                    // The group total grows by the size of every reported item, merged or not, so
                    // totalSize equals the sum over the group's items.
                    GroupScanRunnable.this.group.totalSize.addAndGet(item.size.get());
                }

                @Override
                public final void addSize(long size) {
                    // scannedSize counts bytes examined, while totalSize is raised only by
                    // reported junk items in addItem.
                    GroupScanRunnable.this.group.scannedSize.addAndGet(size);
                }

                @Override
                public final boolean isCancelled() {
                    return cancelled;
                }
            });
            // Runs once scan returns, whether it ran to the end or stopped on cancellation, and
            // then releases one latch count.
            group.count = 2;
            doneLatch.countDown();
        }
    }
}
