package com.welvelix.common.util.rom;

import android.os.Build;

/**
 * Stock Android, whose recents screen is com.android.systemui.recents.RecentsActivity.
 */
public final class SystemUiRecentsRom {

    private SystemUiRecentsRom() {
    }

    public static boolean isCurrent() {
        return "google".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
