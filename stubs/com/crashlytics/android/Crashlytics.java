// Stand-in for Crashlytics (Fabric): only the members the app calls. Reports go to logcat only.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final Crashlytics instance = new Crashlytics();

    private Crashlytics() {
    }

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }

    /**
     * The developer menu's test crash.
     */
    public void crash() {
        throw new RuntimeException("This is a crash");
    }
}
