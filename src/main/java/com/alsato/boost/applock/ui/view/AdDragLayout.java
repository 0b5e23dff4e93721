/*
 * Shows two pages in a ViewPager: a narrow first page and a second page holding an ad container.
 * The first page takes 83% of the width, so the ad page peeks in at the edge. Scroll offsets are
 * passed to the DragListener, and the listener receives the ad container when page 1 is built.
 * moveAdToCenter scrolls to the ad by running a ValueAnimator that feeds fake-drag steps and then
 * ends the drag.
 */
package com.alsato.boost.applock.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.welvelix.common.util.DensityUtils;

public class AdDragLayout extends ViewPager {

    /**
     * May be null; every use checks it first. onAdPageCreated fires only if the listener is set
     * before page 1 is instantiated.
     */
    private DragListener dragListener;
    private final OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
            if (dragListener != null) {
                dragListener.onDrag(positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public AdDragLayout(Context context) {
        super(context);
        initView();
    }

    public AdDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setAdDragLayoutListener(DragListener listener) {
        dragListener = listener;
    }

    private void initView() {
        // These values are in pixels: 1 px side padding and a 1 px page margin. clipToPadding
        // false lets the neighbouring page draw into the padding.
        setPadding(1, 0, 1, 0);
        setPageMargin(1);
        setClipToPadding(false);

        setAdapter(new DragPagerAdapter());
        addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Slides from the first page to the ad page with a fake drag, so the ad comes into the
     * middle. Does nothing when the ad page is already shown or a drag is going on.
     */
    public void moveAdToCenter() {
        if (getCurrentItem() != 0 || !beginFakeDrag()) {
            return;
        }
        // The distance is page 0's width plus the margin. For a 1000 px wide pager that is
        // (int)(830.0) + 1 = 831 px over 500 ms.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) (getWidth() * 0.83f) + getPageMargin());
        animator.setDuration(500);
        animator.addUpdateListener(new FakeDragStepListener(this));
        animator.addListener(new FakeDragEndListener(this));
        animator.start();
    }

    final class DragPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout layout = new LinearLayout(container.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setGravity(Gravity.CENTER);
            container.addView(layout);

            FrameLayout frameLayout = new FrameLayout(container.getContext());
            // Each page centers a 300dp-wide frame. Only the frame on page 1 is handed out as the
            // ad container.
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(container.getContext(), 300.0f),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(frameLayout);
            if (position == 1 && dragListener != null) {
                dragListener.onAdPageCreated(frameLayout);
            }

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            // Page 0 is 83% of the pager width, and this fraction must match the 0.83f used in
            // moveAdToCenter.
            if (position == 0) {
                return 0.83f;
            }
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    public interface DragListener {

        void onDrag(float positionOffset);

        void onAdPageCreated(ViewGroup adContainerLayout);
    }

    /**
     * Ends the fake drag of the pager when the animation is cancelled or ends, so the pager settles on
     * the nearest page.
     */
    static final class FakeDragEndListener extends AnimatorListenerAdapter {

        final AdDragLayout layout;

        FakeDragEndListener(AdDragLayout adDragLayout) {
            super();
            layout = adDragLayout;
        }

        @Override
        public final void onAnimationCancel(Animator animator) {
            // An IllegalStateException when no fake drag is in progress is logged and swallowed.
            try {
                layout.endFakeDrag();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            try {
                // A cancelled animator also reaches onAnimationEnd, so this second endFakeDrag
                // finds no drag in progress and its exception is caught.
                layout.endFakeDrag();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    static final class FakeDragStepListener implements ValueAnimator.AnimatorUpdateListener {

        final AdDragLayout layout;
        /**
         * Starts at 0 to match the animator's first value. A new listener is made for each
         * animation.
         */
        private int previousValue;

        FakeDragStepListener(AdDragLayout adDragLayout) {
            layout = adDragLayout;
            previousValue = 0;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            try {
                int value = (Integer) animator.getAnimatedValue();
                // Only the change since the last frame is dragged, as a negative amount that moves
                // content toward page 1. For example, values 0, 200, 500 give drags of -200 and
                // then -300.
                layout.fakeDragBy(-(value - previousValue));
                previousValue = value;
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }
        }
    }
}
