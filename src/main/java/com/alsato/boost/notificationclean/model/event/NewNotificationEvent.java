package com.alsato.boost.notificationclean.model.event;

/**
 * Posted after a new junk notification was stored.
 */
public class NewNotificationEvent {
}
