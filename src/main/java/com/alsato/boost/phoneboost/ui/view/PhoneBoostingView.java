/*
 * Plays the boost scene by stacking a MeteorView under a FlyingRocketView. startBoosting waits for
 * layout, then starts the rocket flight, turns on the meteor loop and speeds the meteors up over
 * the total rocket flight time. When the rocket reports onFlightEnd, the meteors stop and
 * Listener.onBoostFinished is called. stopBoosting cancels everything without that callback.
 */
package com.alsato.boost.phoneboost.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.welvelix.common.util.DensityUtils;

public class PhoneBoostingView extends FrameLayout
{
    private MeteorView meteorView;
    private FlyingRocketView rocketView;
    private Animator animator;
    private Listener listener;

    public PhoneBoostingView(Context context)
    {
        super(context);
        initViews(context);
    }

    public PhoneBoostingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public PhoneBoostingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setPhoneBoostingViewListener(Listener listener)
    {
        this.listener = listener;
    }

    private void initViews(Context context)
    {
        // 初始化流星图
        meteorView = new MeteorView(context);

        // 初始化火箭图
        rocketView = new FlyingRocketView(context);
        rocketView.setFlyingRocketViewListener(new FlyingRocketView.RocketListener()
        {
            @Override
            public void onFlightEnd()
            {
                // Stops the meteor frame loop once the rocket has left.
                meteorView.running = false;

                if (listener != null)
                {
                    listener.onBoostFinished();
                }
            }
        });

        // Order matters: the rocket is added last so it draws above the meteors.
        addView(meteorView);
        addView(rocketView);
    }


    public void startBoosting()
    {
        // 在 View 大小确定好了之后才开始动画
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // Each child's start is posted to that child, so it runs after the outer post,
                // once sizes are set.
                rocketView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rocketView.startFlightAnimation();
                    }
                });

                meteorView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        meteorView.running = true;
                        meteorView.invalidate();
                    }
                });

                // An earlier speed animator is ended with its listeners removed, so a repeated
                // start replaces it.
                if (animator != null)
                {
                    animator.removeAllListeners();
                    animator.end();
                }
                // Meteor speed rises from 10 dp to 100 dp per frame, accelerating, over the same
                // 5600 ms the rocket takes.
                animator = ObjectAnimator.ofInt(meteorView, MeteorView.meteorSpeedProperty,
                        DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 100));
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(getBoostingAnimationLength());
                animator.start();
            }
        });
    }

    /**
     * Cancels the rocket through cancelAnimation, whose cancelled flag keeps onBoostFinished from
     * firing; the meteors stop at their next frame.
     */
    public void stopBoosting()
    {
        if (animator != null)
        {
            animator.cancel();
            animator = null;
        }

        rocketView.cancelAnimation();
        meteorView.running = false;
    }

    /**
     * Sums 500 + 5000 + 100 = 5600 ms from FlyingRocketView so the two animations stay in step.
     */
    private int getBoostingAnimationLength()
    {
        int length = 0;
        for (int d : FlyingRocketView.getAnimationDurations())
        {
            length += d;
        }
        return length;
    }

    public interface Listener
    {
        void onBoostFinished();
    }
}
