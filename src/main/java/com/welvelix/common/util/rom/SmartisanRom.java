package com.welvelix.common.util.rom;

import android.os.Build;

/**
 * Smartisan OS, whose system UI has its own package.
 */
public final class SmartisanRom {

    private SmartisanRom() {
    }

    public static boolean isCurrent() {
        return "smartisan".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
