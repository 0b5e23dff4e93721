package com.alsato.boost.autoboost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class CountDownCloseButton$3 extends AnimatorListenerAdapter
{
  final CountDownCloseButton val$button;

  CountDownCloseButton$3(CountDownCloseButton button) {
    val$button = button;
  }
  
  /**
   * Runs on cancel() and end() as well as on natural completion, so the listener cannot tell a
   * finished countdown from a stopped one.
   */
  @Override
  public final void onAnimationEnd(Animator animator)
  {
    if (val$button.listener != null) {
      val$button.listener.onCountDownFinished();
    }
  }
}
