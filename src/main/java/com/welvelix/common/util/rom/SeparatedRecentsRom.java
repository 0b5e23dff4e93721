package com.welvelix.common.util.rom;

import android.os.Build;

/**
 * OnePlus OxygenOS, whose recents screen is SeparatedRecentsActivity.
 */
public final class SeparatedRecentsRom {

    private SeparatedRecentsRom() {
    }

    public static boolean isCurrent() {
        return "oneplus".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
