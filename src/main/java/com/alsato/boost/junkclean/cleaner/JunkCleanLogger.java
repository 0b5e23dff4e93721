package com.alsato.boost.junkclean.cleaner;

import com.welvelix.common.Logger;

/**
 * Holds only a logger tagged with this class and declares no methods.
 */
public class JunkCleanLogger {
    private static final Logger LOG = Logger.getLogger(JunkCleanLogger.class);
}
