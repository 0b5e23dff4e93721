package com.welvelix.common.ad;

/**
 * Preload progress of a placement, identified by its placement id.
 */
public interface AdVendorListener {

    void onPreloading(String ownerKey);

    void onPreloaded(String ownerKey);

    void onPreloadFailed(String ownerKey);
}
