package com.welvelix.common.util.rom;

import android.os.Build;

/**
 * Oppo ColorOS, whose recents screen is a package of its own.
 */
public final class ColorOsRom {

    private ColorOsRom() {
    }

    public static boolean isCurrent() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
