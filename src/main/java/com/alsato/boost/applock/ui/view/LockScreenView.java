package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows the hints of the locking screens that are not part of a screen, such as the re-locking
 * hint of delay lock. It is not a view of its own; the hint is a toast above the bottom edge.
 */
public class LockScreenView {

    final Context context;
    final int toastOffsetY;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LockScreenView(Context context) {
        this.context = context.getApplicationContext();
        this.toastOffsetY = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void showReLockingHints() {
        handler.post(new LockScreenView$1(this));
    }
}
