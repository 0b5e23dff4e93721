package com.alsato.boost.notificationclean.model.event;

/**
 * Posted after one junk notification was cleaned.
 */
public class JunkNotificationCleanedEvent extends NotificationCleanCompleteEvent {
}
