package com.welvelix.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread helpers.
 */
public final class ThreadHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread, else posts to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
