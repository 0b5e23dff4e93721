package com.alsato.boost.applock.utils;

import android.os.Build;

import com.alsato.boost.applock.monitor.AppUsageController;

public class AppLockUtils {

    private AppLockUtils() {
    }

    /**
     * The extra locks (recent tasks) need the foreground activity, which only usage stats give.
     */
    public static boolean isExtraLockSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppUsageController.isSupported();
    }
}
