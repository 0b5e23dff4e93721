package com.welvelix.common.util.rom;

import android.os.Build;

/**
 * Meizu Flyme.
 */
public final class FlymeRom {

    private FlymeRom() {
    }

    public static boolean isCurrent() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
