/*
 * Holds product records with a count set separately, so count need not equal items.size().
 */
package com.welvelix.license.model;

import java.util.List;

public final class ProductList {
    public List<LicenseRecord.LicenseBase> items;
    public int count;

    public ProductList(List<LicenseRecord.LicenseBase> items, int count) {
        this.items = items;
        this.count = count;
    }
}
