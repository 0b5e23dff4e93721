/*
 * Groups junk items into one set per type code and sums their sizes, with equals deciding
 * duplicates: subclasses that override equals merge items with the same key, the others compare by
 * identity.
 */
package com.alsato.boost.junkclean.model;

import android.util.SparseArray;

import com.alsato.boost.junkclean.model.junkItem.JunkItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class JunkItemSummary {
    public SparseArray<Set<JunkItem>> itemsByType;

    /**
     * Total size of the items, each distinct item counted once per type.
     */
    public long totalSize;

    public JunkItemSummary(Collection<JunkItem> items) {
        itemsByType = new SparseArray<>();
        if (items == null || items.isEmpty()) {
            return;
        }

        for (JunkItem item : items) {
            int type = item.type;
            Set<JunkItem> set  = itemsByType.get(type);
            if (set == null) {
                set = new HashSet<>();
                itemsByType.append(type, set);
            }
            // Only the first of equal items adds to the total, e.g. two cache items with the same
            // key and sizes 10 and 20 add 10.
            if (!set.contains(item)) {
                totalSize += item.size.get();
            }

            set.add(item);
        }
    }
}
