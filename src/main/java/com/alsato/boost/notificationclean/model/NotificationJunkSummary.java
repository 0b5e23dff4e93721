package com.alsato.boost.notificationclean.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * What the foreground summary notification shows: the stored count, the newest notifications and
 * their app icons.
 */
public class NotificationJunkSummary {
    public int notificationCount;
    public List<NotificationInfo> notifications;
    public List<Bitmap> bitmaps;

    public NotificationJunkSummary(int notificationCount, List<NotificationInfo> notifications, List<Bitmap> bitmaps) {
        this.notificationCount = notificationCount;
        this.notifications = notifications;
        this.bitmaps = bitmaps;
    }
}
