/*
 * Fixed stubs: setLevel ignores its argument and isEnabled always returns true.
 */
package com.welvelix.common.util;

public final class FlagUtils {
    public static void setLevel(final int showLogLevel) {
    }
    
    public static boolean isEnabled() {
        return true;
    }
}
