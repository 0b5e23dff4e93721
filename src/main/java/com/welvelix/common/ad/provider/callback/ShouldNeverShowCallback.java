package com.welvelix.common.ad.provider.callback;

/**
 * Asked by a native provider before it loads: true means ads must not be shown at all.
 */
public interface ShouldNeverShowCallback {
    boolean shouldNeverShow();
}
