package com.alsato.boost.applock.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.VelocityTracker;

import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;

/**
 * Runs on both cancel and end of the animation. The two callbacks are identical, so any change to
 * one must be copied to the other.
 */
final class AdDragLayout$1 extends AnimatorListenerAdapter {

    final AdDragLayout layout;

    AdDragLayout$1(AdDragLayout adDragLayout) {
        super();
        layout = adDragLayout;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Any exception is logged to Crashlytics and swallowed. This includes the
        // IllegalStateException thrown when n is false, and in that case n is left as it was.
        try {
            if (!layout.n) {
                throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
            }
            if (layout.c != null) {
                VelocityTracker velocityTracker = layout.l;
                // Units of 1000 give pixels per second, capped at m.
                velocityTracker.computeCurrentVelocity(1000, (float) layout.m);
                int initialVelocity = (int) velocityTracker.getXVelocity(layout.k);
                layout.g = true;
                int clientWidth = layout.getClientWidth();
                int scrollX = layout.getScrollX();
                ViewPager.b_2 itemInfo = layout.c();
                // Example: scrollX 540 with clientWidth 1080 gives 0.5. With itemInfo.e at 0 and
                // itemInfo.d at 0.83, that becomes about 0.60.
                float pageOffset = (float) scrollX / (float) clientWidth;
                pageOffset = (pageOffset - itemInfo.e) / itemInfo.d;
                // Cast to int, so any fractional part of the distance is dropped.
                int totalDelta = (int) (layout.i - layout.j);
                int nextPage = layout.a(itemInfo.b, pageOffset, initialVelocity, totalDelta);
                layout.a(nextPage, true, true, initialVelocity);
            }
            layout.d();
            layout.n = false;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        try {
            if (!layout.n) {
                throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
            }
            if (layout.c != null) {
                VelocityTracker velocityTracker = layout.l;
                velocityTracker.computeCurrentVelocity(1000, (float) layout.m);
                int initialVelocity = (int) velocityTracker.getXVelocity(layout.k);
                layout.g = true;
                int clientWidth = layout.getClientWidth();
                int scrollX = layout.getScrollX();
                ViewPager.b_2 itemInfo = layout.c();
                float pageOffset = (float) scrollX / (float) clientWidth;
                pageOffset = (pageOffset - itemInfo.e) / itemInfo.d;
                int totalDelta = (int) (layout.i - layout.j);
                int nextPage = layout.a(itemInfo.b, pageOffset, initialVelocity, totalDelta);
                layout.a(nextPage, true, true, initialVelocity);
            }
            layout.d();
            layout.n = false;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
