package com.alsato.boost.applock.ui.view;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;

/**
 * Each update turns the change in the animated value into a drag step with reversed sign. Values
 * 0, 30, 70 give offsets of -30 and -40, which raise scrollX by 30 and then 40.
 */
final class AdDragLayout$2 implements ValueAnimator.AnimatorUpdateListener {

    final AdDragLayout layout;
    /**
     * Starts at 0, so a first animated value other than 0 is applied entirely in the first step.
     */
    private int previousValue;

    AdDragLayout$2(AdDragLayout adDragLayout) {
        layout = adDragLayout;
        previousValue = 0;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        try {
            int value = (Integer) animator.getAnimatedValue();
            fakeDragBy(layout, -(value - previousValue));
            previousValue = value;
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }
    }

    private void fakeDragBy(ViewPager viewPager, float xOffset) {
        if (!viewPager.n) {
            throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
        }
        if (viewPager.c != null) {
            viewPager.i = viewPager.i + xOffset;
            float oldScrollX = viewPager.getScrollX();
            float scrollX = oldScrollX - xOffset;
            int width = viewPager.getClientWidth();
            float leftBound = (float) width * viewPager.e;
            float rightBound = (float) width * viewPager.f_3;
            ViewPager.b_2 firstItem = viewPager.b.get(0);
            ViewPager.b_2 lastItem = viewPager.b.get(viewPager.b.size() - 1);
            // The bounds default to e and f_3 times the width. They switch to the first or last
            // item's e when those items are not the adapter's ends.
            if (firstItem.b != 0) {
                leftBound = firstItem.e * (float) width;
            }
            if (lastItem.b != viewPager.c.c() - 1) {
                rightBound = lastItem.e * (float) width;
            }
            if (scrollX < leftBound) {
                scrollX = leftBound;
            } else if (scrollX > rightBound) {
                scrollX = rightBound;
            }

            // Keep the fractional part for the next drag step
            viewPager.i = viewPager.i + (scrollX - (int) scrollX);
            viewPager.scrollTo((int) scrollX, viewPager.getScrollY());
            viewPager.a((int) scrollX);
            long time = SystemClock.uptimeMillis();
            // Action 2 is MotionEvent.ACTION_MOVE. The event is recycled once the tracker has it.
            MotionEvent event = MotionEvent.obtain(viewPager.o, time, 2, viewPager.i, 0f, 0);
            viewPager.l.addMovement(event);
            event.recycle();
        }
    }
}
