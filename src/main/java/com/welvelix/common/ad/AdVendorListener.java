package com.welvelix.common.ad;

/**
 * Vendor-level callbacks, identified by the owner key.
 */
public interface AdVendorListener {

    void onVendorLoaded(String ownerKey);

    void onVendorShown(String ownerKey);

    void onVendorFailed(String ownerKey);
}
