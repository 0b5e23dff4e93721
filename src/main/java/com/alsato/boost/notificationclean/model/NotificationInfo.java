/*
 * Holds one stored notification's package, id, title, text, time and bitmap fields, as filled from
 * notification_manage rows. It also serves as an icon model keyed by package name.
 */
package com.alsato.boost.notificationclean.model;

import com.alsato.boost.common.glide.PackageIconModel;

import java.security.MessageDigest;

public final class NotificationInfo implements PackageIconModel {
    public String packageName;
    public int notificationId;
    public String title;
    public String description;
    public long time;
    public int haveBmp;
    public int bmpWidth;
    public int bmpHeight;

    public NotificationInfo(String pkg) {
        this.packageName = pkg;
    }

    @Override
    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(this.packageName.getBytes(CHARSET));
    }

    /**
     * Two records are equal when both package name and notification id match; title, text, time
     * and bitmap fields are ignored.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof NotificationInfo)) {
            return false;
        }

        NotificationInfo other = (NotificationInfo) obj;
        return this.packageName.equals(other.packageName) && this.notificationId == other.notificationId;
    }

    @Override
    public final int hashCode() {
        // Package hash h and id 7 give 31*h+7; a null package counts as 0.
        return 31 * (this.packageName == null ? 0 : this.packageName.hashCode()) + this.notificationId;
    }
}
