package com.alsato.boost.autoboost.ui.view;

import android.animation.ValueAnimator;

public final class CountDownCloseButton$1
  implements Runnable
{
  final CountDownCloseButton val$button;

  /**
   * Restarts the countdown on the button it holds.
   */
  public CountDownCloseButton$1(CountDownCloseButton button) {
    val$button = button;
  }
  
  @Override
  public final void run()
  {
    // Any running countdown is ended first so that only one animator drives the ring. Its end
    // listener still fires.
    if (val$button.countDownAnimator != null)
    {
      val$button.countDownAnimator.removeAllUpdateListeners();
      val$button.countDownAnimator.end();
    }
    // Runs 0 to 100 over countDownDuration, the same range setProgress expects.
    val$button.countDownAnimator = ValueAnimator.ofInt(new int[] { 0, 100 });
    val$button.countDownAnimator.setDuration(val$button.countDownDuration);
    val$button.countDownAnimator.addUpdateListener(new CountDownCloseButton$2(val$button));
    val$button.countDownAnimator.addListener(new CountDownCloseButton$3(val$button));
    val$button.countDownAnimator.start();
  }
}
