/*
 * Holds a private logger and an enabled flag that starts false.
 */
package com.alsato.boost.notificationclean.intercept;

import com.welvelix.common.ThinkLog;

public class NotificationLog {
    private static final ThinkLog LOG = ThinkLog.getLogger(NotificationLog.class);

    private static boolean enabled = false;
}
