/*
 * Holds only a logger bound to this class and no other members.
 */
package com.alsato.boost.junkclean.cleaner;

import com.welvelix.common.ThinkLog;

public class JunkCleanLogger {
    private static final ThinkLog LOG = ThinkLog.getLogger(JunkCleanLogger.class);
}
