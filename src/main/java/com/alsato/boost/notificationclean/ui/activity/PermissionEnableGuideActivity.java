/*
 * Slides a guide view up from below into place when the screen opens, then starts the view's own
 * animation; the first touch slides it back down and closes the activity. Both slides last 1000 ms
 * on an accelerate-decelerate curve and travel the view's own height, and the activity opens and
 * closes with no window transition.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.notificationclean.ui.view.PermissionEnableGuideView;
import com.alsato.boost.prime.R;

/**
 * 展示如何开启权限的指引界面。
 */
public class PermissionEnableGuideActivity extends BaseActivity {
    Handler handler;
    PermissionEnableGuideView guideView;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PermissionEnableGuideActivity.class);
        activity.startActivity(intent);
        // Passing 0 for both animations turns off the default window transition, so the slide-in
        // is the only motion.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c3);
        handler = new Handler();
        guideView = findViewById(R.id.a3r);
        guideView.setText(getString(
                R.string.i5,
                getString(R.string.ag)
        ));

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read in a posted runnable rather than inline, because getHeight returns 0 before
                // the view's first layout pass; for a 600 px view the slide starts 600 px below
                // its resting place.
                int height = guideView.getHeight();
                ObjectAnimator animator = ObjectAnimator.ofFloat(guideView, View.TRANSLATION_Y, height, 0);
                animator.setDuration(1000);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                // Kept hidden until start() has run, which with no start delay applies the first
                // offset at once, so the view appears already below its place instead of flashing
                // at rest.
                guideView.setVisibility(View.INVISIBLE);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the view's own animation if a touch has already begun
                                // closing the screen.
                                if (isFinishing()) {
                                    return;
                                }
                                guideView.startAnimation();
                            }
                        });
                    }
                });
                animator.start();
                guideView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        guideView.enabled = false;
        guideView.stopAnimation();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first finger down counts; further fingers arrive as ACTION_POINTER_DOWN and do
        // not match. A tap anywhere in the window reverses the slide-in, moving the view from 0 to
        // its full height.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int height = guideView.getHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(guideView, View.TRANSLATION_Y, 0, height);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                }
            });
            animator.start();
        }
        return super.dispatchTouchEvent(ev);
    }
}
