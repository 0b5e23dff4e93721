package com.alsato.boost.notificationclean.model.event;

/**
 * Posted after all junk notifications were cleaned.
 */
public class NotificationCleanAllCompleteEvent {
}
