package com.alsato.boost.notificationclean.model.event;

/**
 * Posted after notification clean was turned on.
 */
public class NotificationCleanEnabledEvent {
}
