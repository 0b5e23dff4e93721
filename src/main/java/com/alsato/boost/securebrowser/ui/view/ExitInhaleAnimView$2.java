package com.alsato.boost.securebrowser.ui.view;

import android.animation.ValueAnimator;

 final class ExitInhaleAnimView$2 implements ValueAnimator.AnimatorUpdateListener {
	 final ExitInhaleAnimView host;

	 ExitInhaleAnimView$2(ExitInhaleAnimView view) {
		 host = view;
	 }

	 @Override
	 public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		 float f = (Float) valueAnimator.getAnimatedValue();
		 host.setProgress(f);
		 // The end callback depends on the animated value reaching exactly 1.0f, which the final
		 // frame reports.
		 if (f == 1.0f && host.animListener != null) {
			 host.animListener.onAnimationEnd();
		 }
	 }
}
