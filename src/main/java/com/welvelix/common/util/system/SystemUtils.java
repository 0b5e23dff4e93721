package com.welvelix.common.util.system;

import android.os.Build;

public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * From Android 11 a toast with a custom view is not shown for an app in the background, so the
     * plain text toast must be used there.
     */
    public static boolean shouldUseDefaultToast() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
