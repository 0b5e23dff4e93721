package com.welvelix.common.device.rom;

/**
 * A vendor ROM with its own SD-card permission guide pictures. The code does not name the vendor,
 * so no device is recognised as it and the default pictures are shown.
 */
public final class FirstVendorRom {
    private FirstVendorRom() {
    }

    public static boolean isCurrentRom() {
        return false;
    }
}
