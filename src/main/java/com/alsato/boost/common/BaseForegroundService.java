package com.alsato.boost.common;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that briefly puts the service given by {@link #getService()} and itself into the
 * foreground with an empty notification, then leaves the foreground and stops itself.
 * 1. Subclass override {@link #getService()} to provide the service to put into the foreground
 * 2. Subclass override {@link #getForegroundId()} to provide notification id on foreground
 */
public abstract class BaseForegroundService extends Service {

    /**
     * Override this method to provide the service to put into the foreground, usually the 'proxy' service
     * @return The service passed to {@link #startForegroundCompat(Service, int)}
     */
    protected abstract Service getService();

    protected abstract int getForegroundId();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Service service = getService();
        if (service == null) {
            return START_NOT_STICKY;
        }

        // The given service enters the foreground first. This service then enters with the same
        // id, leaves the foreground removing its notification, and stops itself.
        startForegroundCompat(service, getForegroundId());
        startForegroundCompat(this, getForegroundId());
        stopForeground(true);

        stopSelf();

        // Not sticky, so the system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Starts the given service in the foreground with an empty notification
     */
    private static void startForegroundCompat(Service service, int id) {
        // The notification is built with no content set.
        Notification notification = new Notification.Builder(service).build();
        service.startForeground(id, notification);
    }
}
