package com.welvelix.common.runtimepermissionguide.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welvelix.common.permissionguide.R;

/**
 * The overlay's panel: its texts come from the layout, its switch (toggle_view) is switched on
 * over and over, with a pause between, to show what to do in the settings screen.
 */
public class RuntimePermissionGuideView extends RelativeLayout {

    /**
     * Checked when a cycle ends: clearing it lets no further cycle start.
     */
    public boolean running;

    private ToggleView toggleView;
    private ValueAnimator animator;

    private final Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            startCycle();
        }
    };

    public RuntimePermissionGuideView(Context context) {
        super(context);
    }

    public RuntimePermissionGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuntimePermissionGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toggleView = findViewById(R.id.toggle_view);
    }

    public void start() {
        running = true;
        startCycle();
    }

    public void stop() {
        removeCallbacks(restartTask);
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    void startCycle() {
        stop();
        if (!running || toggleView == null) {
            return;
        }
        toggleView.reset();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                toggleView.setProgress(animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                toggleView.onProgressStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toggleView.progressFinished = true;
                toggleView.invalidate();
                if (running) {
                    postDelayed(restartTask, 1000);
                }
            }
        });
        animator.start();
    }
}
