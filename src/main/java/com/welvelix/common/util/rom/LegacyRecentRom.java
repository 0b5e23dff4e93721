package com.welvelix.common.util.rom;

import android.os.Build;

/**
 * Android before Lollipop, whose recents screen is com.android.systemui.recent.RecentsActivity.
 */
public final class LegacyRecentRom {

    private LegacyRecentRom() {
    }

    public static boolean isCurrent() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
