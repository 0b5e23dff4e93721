/*
 * Receives the platform's notification-listener lifecycle and posting events and passes each one,
 * in list order, to a fixed list of NotificationListenerCallback handlers, which holds only a
 * NotificationCleanService. The list is built in onCreate, which the service lifecycle runs before
 * any connection or notification event, so the later methods can loop over it without a null
 * check. Handlers hear of creation and connection after the platform's own setup has run. They
 * hear of disconnection and destruction before super is called, so they can still use the service
 * while tearing down.
 */
package com.alsato.boost.main.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.service.NotificationCleanService;
import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification listener service that forwards its events to the registered callbacks.
 */
public class AppNotificationListenerService extends NotificationListenerService {

    private static final ThinkLog LOG = ThinkLog.getLogger(AppNotificationListenerService.class);

    private List<NotificationListenerCallback> handlers;

    @Override
    public void onCreate() {
        super.onCreate();

        /** Add all notification listener callbacks to {@link #handlers}*/
        handlers = new ArrayList<>();
        // Adding another handler here is enough for it to receive every forwarded event, and the
        // order of adding is the order of delivery.
        handlers.add(new NotificationCleanService());

        for (NotificationListenerCallback notificationListenerCallback : handlers) {
            notificationListenerCallback.handleCreate(this);
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();

        for (NotificationListenerCallback notificationListenerCallback : handlers) {
            notificationListenerCallback.handleConnected(this);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        for (NotificationListenerCallback notificationListenerCallback : handlers) {
            notificationListenerCallback.handlePosted(this, sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        for (NotificationListenerCallback notificationListenerCallback : handlers) {
        }
    }

    @Override
    public void onListenerDisconnected() {
        for (NotificationListenerCallback notificationListenerCallback : handlers) {
            notificationListenerCallback.handleDisconnected(this);
        }
        super.onListenerDisconnected();
    }

    @Override
    public void onDestroy() {
        for (NotificationListenerCallback notificationListenerCallback : handlers) {
            notificationListenerCallback.handleDestroy(this);
        }
        super.onDestroy();
    }
}
