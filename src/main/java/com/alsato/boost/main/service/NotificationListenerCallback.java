package com.alsato.boost.main.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Receives the events forwarded by {@link AppNotificationListenerService}.
 * All methods do nothing by default.
 */
public class NotificationListenerCallback {

    public void handleCreate(NotificationListenerService context) {}

    public void handlePosted(NotificationListenerService context, StatusBarNotification sbn) {}

    public void handleConnected(NotificationListenerService context) {}

    public void handleDisconnected(NotificationListenerService context) {}

    public void handleDestroy(NotificationListenerService context) {}
}
