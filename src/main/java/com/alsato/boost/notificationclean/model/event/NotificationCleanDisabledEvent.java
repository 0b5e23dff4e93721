package com.alsato.boost.notificationclean.model.event;

/**
 * Posted after notification clean was turned off.
 */
public class NotificationCleanDisabledEvent {
}
