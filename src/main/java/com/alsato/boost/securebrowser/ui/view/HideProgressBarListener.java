/*
 * Keeps the location bar it was given and reaches its public progressBar directly; start and
 * repeat events do nothing.
 */
package com.alsato.boost.securebrowser.ui.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the progress bar of a {@link BrowserLocationBar} when its animation ends.
 */
public final class HideProgressBarListener implements Animation.AnimationListener {

    final BrowserLocationBar bar;

    public HideProgressBarListener(BrowserLocationBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE frees the bar's space; the next progress display must make it visible again.
        bar.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
