/*
 * Holds total and available memory and derives the used amount and used percentage.
 */
package com.alsato.boost.phoneboost.model;

public final class MemoryInfo {
    public boolean lowMemory = false;
    public long totalMemory;
    public long availableMemory;

    public MemoryInfo(long totalMemory, long availableMemory) {
        this.totalMemory = totalMemory;
        this.availableMemory = availableMemory;
    }

    public final long getUsedMemory() {
        return this.totalMemory - this.availableMemory;
    }

    /*
         * Get used memory percentage.
         */
    public final int getUsedPercent() {
        // For example, total 4000 and available 1000 give 3000 / 4000.0 = 0.75, rounded to 75.
        return (int) Math.round(((this.totalMemory - this.availableMemory) / (double) this.totalMemory) * 100.0d);
    }

    @Override
    public final String toString() {
        // Both values are integer-divided by 1048576, dropping any remainder.
        return "total: " + (this.totalMemory / 1048576) + ", avail: " + (this.availableMemory / 1048576);
    }
}
