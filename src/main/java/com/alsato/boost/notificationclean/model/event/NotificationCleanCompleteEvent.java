package com.alsato.boost.notificationclean.model.event;

/**
 * Posted after one junk notification was cleaned; NotificationCleanMainPresenter and
 * NotificationCleanService subscribe to it.
 */
public class NotificationCleanCompleteEvent {
}
