package com.welvelix.common.util.device;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Whether the device runs Android S (API 31) or later.
     */
    public static boolean isSDevice() {
        return Build.VERSION.SDK_INT >= 31;
    }
}
