/*
 * Declares static state for an enabled flag and a counter, starting at false and zero.
 */
package com.alsato.boost.batterysaver.engine;

import com.welvelix.common.ThinkLog;

public class BatterySaverState {
    private static final ThinkLog logger = ThinkLog.getLogger(BatterySaverState.class);
    private static boolean enabled = false;
    private static int counter = 0;
}
