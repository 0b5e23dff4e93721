/*
 * Restarts the ShiningStarView's twinkle animator by writing straight into the view's fields, so
 * it must run on the view's thread, which startShining ensures by posting it.
 */
package com.alsato.boost.notificationclean.ui.view;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

public final class StartAnimationTask implements Runnable {
    final ShiningStarView view;

    public StartAnimationTask(ShiningStarView view) {
        super();
        this.view = view;
    }

    public final void run() {
        // The old animator is detached and ended so only one animator drives the view.
        if (this.view.animator != null) {
            this.view.animator.removeAllListeners();
            this.view.animator.end();
        }

        this.view.paint.setAlpha(255);
        // Goes 0 up to 255 and back to 0 in 1500 ms linearly, e.g. 255 at 750 ms and about 127 at
        // 375 ms.
        this.view.animator = ValueAnimator.ofFloat(0, 255f, 0);
        this.view.animator.setInterpolator(new LinearInterpolator());
        this.view.animator.setDuration(1500);
        // Loops until a later task replaces it.
        this.view.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.view.animator.addUpdateListener(new ShineUpdateListener(this.view));
        this.view.animator.start();
    }
}
