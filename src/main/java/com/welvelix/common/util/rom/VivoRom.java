package com.welvelix.common.util.rom;

import android.os.Build;

/**
 * Vivo Funtouch OS, whose recents screen is in com.vivo.upslide.
 */
public final class VivoRom {

    private VivoRom() {
    }

    public static boolean isCurrent() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
