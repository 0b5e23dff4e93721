/*
 * Keeps entries in insertion order, with totalUsageTime as the running sum of their usageTime,
 * which stays in step only when entries are added through addEntry.
 */
package com.alsato.boost.appdiary.model;

import java.util.ArrayList;
import java.util.List;

public final class AppUsageSummary {
    public long totalUsageTime = 0;
    public List<PackageIconKey> entries;

    public AppUsageSummary() {
        entries = new ArrayList<>();
    }
    public final void addEntry(PackageIconKey entry) {
        entries.add(entry);
        totalUsageTime += entry.usageTime;
    }
}
