package com.alsato.boost.notificationclean.a;

/**
 * Told the position of each notification as cleanAllNotifications removes it.
 */
public interface ProgressCallback {
    void onProgress(int position);
}
