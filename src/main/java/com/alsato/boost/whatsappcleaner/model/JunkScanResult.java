/*
 * Bundles the per-category scan results with the combined size of all categories.
 */
package com.alsato.boost.whatsappcleaner.model;

import java.util.List;

public final class JunkScanResult {
    public List<JunkCategory2> categories;
    public long totalSize;

    public JunkScanResult(List<JunkCategory2> categories, long totalSize) {
        this.categories = categories;
        this.totalSize = totalSize;
    }
}
