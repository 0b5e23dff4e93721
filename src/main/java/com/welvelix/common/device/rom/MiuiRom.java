package com.welvelix.common.device.rom;

import android.os.Build;

/**
 * Whether the device runs Xiaomi's MIUI.
 */
public final class MiuiRom {
    private MiuiRom() {
    }

    public static boolean isCurrentRom() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
