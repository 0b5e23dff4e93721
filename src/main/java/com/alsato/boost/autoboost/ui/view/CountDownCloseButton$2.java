package com.alsato.boost.autoboost.ui.view;

import android.animation.ValueAnimator;

/**
 * Moves the countdown ring along with the animator (0 to 100).
 */
final class CountDownCloseButton$2 implements ValueAnimator.AnimatorUpdateListener
{
  final CountDownCloseButton val$button;

  CountDownCloseButton$2(CountDownCloseButton button) {
    val$button = button;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animator)
  {
    val$button.setProgress((Integer) animator.getAnimatedValue());
  }
}
