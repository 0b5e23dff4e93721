/*
 * Shows a looping demo of switching a toggle on: a hand image slides right while the ToggleView's
 * progress runs from 0 to 1, both over 700 ms, then the cycle restarts after a 1000 ms pause.
 * startAnimation posts its work to the view, cancels any earlier run, resets the hand and toggle,
 * and plays both animators in one AnimatorSet. stopAnimation cancels and drops all three animators
 * and their listeners. The public enabled flag is checked at the start of each cycle, including
 * the rescheduled ones.
 */
package com.alsato.boost.notificationclean.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsato.boost.prime.R;
import com.welvelix.common.runtimepermissionguide.ui.view.ToggleView;

public class PermissionEnableGuideView extends RelativeLayout {

    private ObjectAnimator mTranslateAnimator;
    private ValueAnimator mProgressAnimator;
    private AnimatorSet mAnimatorSet;
    private ImageView mHandView;
    private TextView mDescriptionView;

    ToggleView mToggleView;
    /**
     * Pixels per dp, read once in initView, so the hand travels the same physical distance on
     * every screen.
     */
    private float mDensity;
    /**
     * Read when a posted cycle runs, not when startAnimation is called; clearing it stops later
     * cycles but not the one already playing.
     */
    public boolean enabled;

    /**
     * Bound to the thread that built the view and used only to schedule the delayed restart.
     */
    Handler handler;

    public PermissionEnableGuideView(Context context) {
        super(context);
        initView(context);
    }

    public PermissionEnableGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PermissionEnableGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater lay = LayoutInflater.from(context);
        // Inflates with this view as parent; the three ids looked up next must exist in that
        // layout, or the fields stay null and the animation code fails.
        lay.inflate(R.layout.view_permission_enable_guide, this);
        mDescriptionView = (TextView) findViewById(R.id.tv_description);
        mHandView = (ImageView) findViewById(R.id.iv_hand);
        mToggleView = (ToggleView) findViewById(R.id.toggle_view);

        mDensity = getResources().getDisplayMetrics().density;
        handler = new Handler();

        this.enabled = true;
    }

    public void setText(String descriptionText) {
        mDescriptionView.setText(descriptionText);
    }

    /**
     * 开始开关动画
     */
    public final void startAnimation() {
        // Runs the setup later on the UI thread through the view's queue.
        post(new Runnable() {
            @Override
            public final void run() {
                if (!enabled) {
                    return;
                }

                // Clears the previous run first; stopAnimation strips the old set's listeners, so
                // its end callback cannot schedule a second, overlapping restart.
                stopAnimation();
                mHandView.setTranslationX(0);
                mHandView.setTranslationY(0);
                mToggleView.reset();

                // The end offset is 30 dp in pixels, e.g. density 2.0 gives 0 to 60 px.
                mTranslateAnimator = ObjectAnimator.ofFloat(mHandView, TRANSLATION_X, 0, 30 * mDensity);
                mTranslateAnimator.setDuration(700);
                mTranslateAnimator.setInterpolator(new DecelerateInterpolator());

                mProgressAnimator = ValueAnimator.ofFloat(0, 1);
                mProgressAnimator.setDuration(700);
                mProgressAnimator.setInterpolator(new AccelerateInterpolator());
                mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animator) {
                        // The fraction already has the accelerate curve applied, so the toggle
                        // fills slowly at first while the hand decelerates.
                        final float progress = animator.getAnimatedFraction();
                        mToggleView.setProgress(progress);
                    }
                });
                mProgressAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        mToggleView.progressFinished = true;
                    }

                    @Override
                    public final void onAnimationStart(Animator animation) {
                        mToggleView.onProgressStart();
                    }

                });

                mAnimatorSet = new AnimatorSet();
                // Both children last 700 ms, so the set ends when both finish together.
                mAnimatorSet.playTogether(mTranslateAnimator, mProgressAnimator);
                mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // Each cycle is about 1700 ms: 700 ms of motion plus this 1000 ms pause
                        // before startAnimation rebuilds everything.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                startAnimation();
                            }
                        }, 1000);
                    }

                });
                mAnimatorSet.start();
            }
        });
    }

    /**
     * 停止开关动画
     */
    public final void stopAnimation() {
        // Each animator is null-checked, so this can be called repeatedly or before any start.
        if (mTranslateAnimator != null) {
            mTranslateAnimator.cancel();
            mTranslateAnimator = null;
        }

        if (mProgressAnimator != null) {
            // Listeners go before cancel, because cancel triggers end callbacks that would
            // otherwise set progressFinished.
            mProgressAnimator.removeAllUpdateListeners();
            mProgressAnimator.removeAllListeners();
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }

        if (mAnimatorSet != null) {
            // Without removing this listener, cancel would end the set and schedule a restart
            // anyway.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }
}
