package com.alsato.boost.common.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a gesture as a moving touch point: it slides in to the centre, presses there for a long
 * press, then fades. The steps are the animators, played one after another from currentIndex 0;
 * currentIndex is -1 while nothing plays.
 */
public class TranslationView extends View {

    public boolean isPlaying = false;
    public int currentIndex = -1;
    public final List<Animator> animators = new ArrayList<>();

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offset = 1f;
    private float pressed = 0f;
    private float alpha = 0f;

    public TranslationView(Context context) {
        this(context, null);
    }

    public TranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setColor(Color.WHITE);
        shadowPaint.setColor(Color.argb(0x66, 0, 0, 0));

        animators.add(step(800, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                offset = 1f - f;
                alpha = f;
                invalidate();
            }
        }));
        animators.add(step(1200, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pressed = (float) animation.getAnimatedValue();
                invalidate();
            }
        }));
        animators.add(step(400, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = 1f - (float) animation.getAnimatedValue();
                invalidate();
            }
        }));
    }

    private Animator step(long duration, ValueAnimator.AnimatorUpdateListener updateListener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(updateListener);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || !isPlaying) {
                    return;
                }
                if (currentIndex + 1 < animators.size()) {
                    currentIndex++;
                    animators.get(currentIndex).start();
                } else {
                    stop();
                }
            }
        });
        return animator;
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    /**
     * Stops the playback and goes back to the start.
     */
    public void stop() {
        isPlaying = false;
        if (currentIndex >= 0 && currentIndex < animators.size()) {
            animators.get(currentIndex).cancel();
        }
        currentIndex = -1;
        offset = 1f;
        pressed = 0f;
        alpha = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (alpha <= 0f) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 10f;
        float cx = getWidth() / 2f + offset * getWidth() / 3f;
        float cy = getHeight() / 2f + offset * getHeight() / 3f;
        int a = (int) (alpha * 255);
        shadowPaint.setAlpha((int) (a * 0.4f));
        pointPaint.setAlpha(a);
        canvas.drawCircle(cx, cy, radius * (1.4f + pressed * 0.6f), shadowPaint);
        canvas.drawCircle(cx, cy, radius * (1f - pressed * 0.2f), pointPaint);
    }
}
