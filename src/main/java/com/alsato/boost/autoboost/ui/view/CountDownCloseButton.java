/*
 * Draws a round close button: a white disc, a black cross, and a gray ring that grows clockwise
 * from the top while a countdown runs. startCountDown posts a runnable that ends any running
 * ValueAnimator and builds a new one counting from 0 to 100 over countDownDuration. Each animated
 * value goes through setProgress, which turns it into a sweep angle and redraws. When the animator
 * ends, the end listener calls the CountDownListener. stopCountDown ends the animator with its
 * listeners removed, so the ring freezes where it is and no finish event fires.
 */
package com.alsato.boost.autoboost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A close button with a ring that fills clockwise as the countdown runs. The fields without
 * private are read and written by its nested classes.
 */
public class CountDownCloseButton extends View {

    CountDownListener listener;
    /**
     * Countdown length in milliseconds, 8000 by default. It is read only when the animator is
     * built, so a change during a run takes effect on the next start.
     */
    long countDownDuration = 8000;
    private RectF arcBound;
    private Path crossPath;
    private Paint backgroundPaint;
    private Paint crossPaint;
    private Paint ringPaint;
    /**
     * Angles are in degrees in Canvas terms, where 0 is three o'clock and positive runs clockwise,
     * so -90 starts the ring at twelve o'clock.
     */
    private float startAngle;
    private float sweepAngle;
    ValueAnimator countDownAnimator;

    public CountDownCloseButton(Context context) {
        super(context);
        initPaints();
    }

    public CountDownCloseButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();
    }

    private void initPaints() {
        crossPath = new Path();
        startAngle = -90F;
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
        ringPaint.setStrokeWidth(4F);
        crossPaint = new Paint();
        crossPaint.setColor(Color.BLACK);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setAntiAlias(true);
        crossPaint.setDither(true);
        crossPaint.setStrokeWidth(4F);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        arcBound = new RectF();
    }

    public void setCountDownDuration(long duration) {
        countDownDuration = duration;
    }

    final void setProgress(int progress) {
        // Maps progress 0..100 onto 0..360 degrees: 25 gives 90 and 100 gives a full 360.
        sweepAngle = (float) (progress * 3.6);
        if (sweepAngle <= 360F) {
            postInvalidate();
            return;
        } else {
            // This branch is reached only for progress above 100. The ring is reset to empty
            // without an invalidate, so the last drawn frame stays on screen until the next
            // redraw.
            startAngle = -90F;
            sweepAngle = 0.0F;
            return;
        }
    }

    public void setCountDownCloseButtonListener(CountDownListener countDownListener) {
        listener = countDownListener;
    }

    /**
     * Runs the ring from 0 to 100 over countDownDuration, then tells the listener.
     */
    public final void startCountDown() {
        // Posting moves the animator setup onto the view's UI thread, so startCountDown may be
        // called from any thread.
        post(new RestartCountDownRunnable(this));
    }

    public final void stopCountDown() {
        if (countDownAnimator != null) {
            // Update listeners are removed first so end() does not jump the ring to full. The end
            // listener is removed too, so onCountDownFinished does not fire here.
            countDownAnimator.removeAllUpdateListeners();
            countDownAnimator.removeAllListeners();
            countDownAnimator.end();
            countDownAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float viewWidth = width;
        float backgroundRadius = viewWidth / 2.0F;
        float viewHeight = height;
        float centerY = viewHeight / 2.0F;
        // The disc is centred in the view and its radius is half the width; the cross below runs
        // corner to corner between 30% and 70% of each side.
        canvas.drawCircle(backgroundRadius, centerY, backgroundRadius, backgroundPaint);
        crossPath.reset();
        crossPath.moveTo(viewWidth * 30.0F / 100.0F, 30.0F * viewHeight / 100.0F);
        crossPath.lineTo(viewWidth * 70.0F / 100.0F, viewHeight * 70.0F / 100.0F);
        crossPath.moveTo(viewWidth * 70.0F / 100.0F, 30.0F * viewHeight / 100.0F);
        crossPath.lineTo(viewWidth * 30.0F / 100.0F, viewHeight * 70.0F / 100.0F);
        canvas.drawPath(crossPath, crossPaint);
        // The ring's oval is the disc's bounding square inset by half the stroke width, so the 4px
        // stroke stays inside the disc. For a 100px-wide view it spans 2 to 98 horizontally, and
        // centerY-48 to centerY+48 vertically.
        arcBound.set(backgroundRadius - backgroundRadius + ringPaint.getStrokeWidth() / 2.0F, centerY - backgroundRadius + ringPaint.getStrokeWidth() / 2.0F, backgroundRadius + backgroundRadius - ringPaint.getStrokeWidth() / 2.0F, centerY + backgroundRadius - ringPaint.getStrokeWidth() / 2.0F);
        // With useCenter false only the arc outline is drawn, not a pie wedge.
        canvas.drawArc(arcBound, startAngle, sweepAngle, false, ringPaint);
    }

    public interface CountDownListener {

        void onCountDownFinished();

    }

    static final class RestartCountDownRunnable
        implements Runnable
    {
        final CountDownCloseButton button;

        public RestartCountDownRunnable(CountDownCloseButton button) {
            this.button = button;
        }

        @Override
        public final void run()
        {
            // An animator left from an earlier start is ended with its update listeners removed,
            // so the ring does not jump to full. Its end listener is kept, so that earlier run
            // still reports onCountDownFinished once.
            if (button.countDownAnimator != null)
            {
                button.countDownAnimator.removeAllUpdateListeners();
                button.countDownAnimator.end();
            }
            // The new animator is stored in the field so that stopCountDown and the next restart
            // act on this run.
            button.countDownAnimator = ValueAnimator.ofInt(new int[] { 0, 100 });
            button.countDownAnimator.setDuration(button.countDownDuration);
            button.countDownAnimator.addUpdateListener(new CountDownProgressListener(button));
            button.countDownAnimator.addListener(new CountDownEndListener(button));
            button.countDownAnimator.start();
        }
    }

    /**
     * Moves the countdown ring along with the animator (0 to 100).
     */
    static final class CountDownProgressListener implements ValueAnimator.AnimatorUpdateListener
    {
        final CountDownCloseButton button;

        CountDownProgressListener(CountDownCloseButton button) {
            this.button = button;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator)
        {
            // ofInt delivers boxed Integer values, hence the cast before the int parameter.
            button.setProgress((Integer) animator.getAnimatedValue());
        }
    }

    static final class CountDownEndListener extends AnimatorListenerAdapter
    {
        final CountDownCloseButton button;

        CountDownEndListener(CountDownCloseButton button) {
            this.button = button;
        }

        @Override
        public final void onAnimationEnd(Animator animator)
        {
            // The listener is read when the animation ends, so one set after startCountDown is
            // still notified.
            if (button.listener != null) {
                button.listener.onCountDownFinished();
            }
        }
    }
}
