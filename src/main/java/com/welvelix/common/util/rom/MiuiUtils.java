package com.welvelix.common.util.rom;

import android.os.Build;

/**
 * Vendor ROM checks.
 */
public final class MiuiUtils {

    public static boolean isHuaweiRom() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
