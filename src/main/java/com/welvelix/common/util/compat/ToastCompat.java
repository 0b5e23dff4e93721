package com.welvelix.common.util.compat;

import android.os.Build;

/**
 * Toast helpers across Android versions.
 */
public final class ToastCompat {

    /**
     * From API 30 a toast with a custom view is not shown while the app is in the background, so
     * callers fall back to the plain system toast there.
     */
    public static boolean shouldUseSystemToast() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
