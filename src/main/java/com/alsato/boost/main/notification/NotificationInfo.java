/*
 * Mutable holder for one notification's package, texts, id, icon and importance, with no
 * validation or defaults beyond Java's.
 */
package com.alsato.boost.main.notification;

import android.graphics.Bitmap;

public final class NotificationInfo {
    public String packageName;
    public CharSequence title;
    public CharSequence subText;
    public CharSequence text;
    public int notificationId;
    public Bitmap icon;
    public int importance;
}
