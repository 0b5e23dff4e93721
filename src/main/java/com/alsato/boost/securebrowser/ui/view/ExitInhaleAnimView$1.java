package com.alsato.boost.securebrowser.ui.view;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Restarts the inhale animation, with progress running from 0 to 1 over 800 ms.
 */
public final class ExitInhaleAnimView$1 implements Runnable {
	final ExitInhaleAnimView host;

	public ExitInhaleAnimView$1(ExitInhaleAnimView view) {
		host = view;
	}

	@Override
	public final void run() {
		AccelerateDecelerateInterpolator interpolator;
		// Any running animator is ended first, so two animators never drive progress at the same
		// time.
		if (host.inhaleAnimator != null) {
			host.inhaleAnimator.removeAllListeners();
			host.inhaleAnimator.removeAllUpdateListeners();
			host.inhaleAnimator.end();
		}
		interpolator = new AccelerateDecelerateInterpolator();
		host.inhaleAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
		host.inhaleAnimator.setDuration(800);
		host.inhaleAnimator.setInterpolator(interpolator);
		host.inhaleAnimator.addUpdateListener(new ExitInhaleAnimView$2(host));
		host.inhaleAnimator.start();
	}
}
