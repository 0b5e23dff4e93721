package com.alsato.boost.batterysaver.ui.activity;

import android.os.SystemClock;

/**
 * The current battery saver session: started each time the main battery saver screen opens.
 */
public final class BatterySaverSession {
    private static final BatterySaverSession instance = new BatterySaverSession();

    /**
     * SystemClock.elapsedRealtime() of the last start, or 0 before the first.
     */
    public long startTime;

    private BatterySaverSession() {
    }

    public static BatterySaverSession getInstance() {
        return instance;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }
}
