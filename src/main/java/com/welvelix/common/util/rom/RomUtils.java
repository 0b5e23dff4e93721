package com.welvelix.common.util.rom;

import android.text.TextUtils;

import com.welvelix.common.util.AndroidUtils;

/**
 * Tells a vendor ROM (MIUI, EMUI) from a stock one.
 */
public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isCustomRom() {
        return MiuiUtils.isHuaweiRom()
                || !TextUtils.isEmpty(AndroidUtils.getSystemProperty("ro.miui.ui.version.name"))
                || !TextUtils.isEmpty(AndroidUtils.getSystemProperty("ro.build.version.emui"));
    }
}
