package com.alsato.boost.main.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class PulseEndListener extends AnimatorListenerAdapter {

    final PrimaryButton button;

    PulseEndListener(PrimaryButton primaryButton) {
        super();
        button = primaryButton;
    }

    /**
     * With an 800 ms pulse and a 3000 ms gap, a pulse begins every 3.8 seconds until the listeners
     * are removed.
     */
    public final void onAnimationEnd(Animator animator) {
        // Post a callback to start the pulse again after a delay
        button.postDelayed(button.startPulseRunnable, 3000);
    }
}
