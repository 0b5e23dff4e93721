package com.welvelix.license.billing.iab;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The purchases Play reports as owned, one-time and subscription apart.
 */
public final class InventoryResult {
    public List<Purchase> purchaseInappList;
    public List<Purchase> purchaseSubsList;

    public InventoryResult(List<Purchase> purchaseInappList, List<Purchase> purchaseSubsList) {
        this.purchaseInappList = purchaseInappList;
        this.purchaseSubsList = purchaseSubsList;
    }
}
