/*
 * Animates a bitmap being drawn into a narrowing opening by warping it through a 40 by 40 mesh
 * whose side edges close in and whose rows slide down as progress runs from 0 to 1. setBitmap and
 * onMeasure pass the bitmap and view sizes into the AnimationScaler helper, and onDraw reads the
 * helper's width, height and scaled height. RestartInhaleRunnable replaces any earlier animator
 * with an 800 ms animator from 0 to 1. Its InhaleProgressListener passes each value to
 * setProgress, which redraws the view, and calls the end listener once the value reaches 1.
 * setBitmap must run before the first draw, because onDraw passes the field straight to
 * drawBitmapMesh.
 */
package com.alsato.boost.securebrowser.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.alsato.boost.securebrowser.core.AnimationScaler;

public class ExitInhaleAnimView extends View {
    private Bitmap bitmap;
    /**
     * Fraction of the inhale from 0 to 1, set only through setProgress; it sets both how far the
     * edges have closed and how far the mesh has moved down.
     */
    private float progress;
    private AnimationScaler meshHelper;
    private Paint paint = new Paint();

    /**
     * Called by InhaleProgressListener on the frame whose animated value is exactly 1.
     */
    AnimationEndListener animListener;

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    public ValueAnimator inhaleAnimator;

    public void setExitInhaleAnimListener(AnimationEndListener listener) {
        animListener = listener;
    }

    public ExitInhaleAnimView(Context context) {
        super(context);
        init();
    }

    public ExitInhaleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExitInhaleAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        meshHelper = new AnimationScaler();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Scales from the bitmap size; onMeasure repeats this once the view has its measured size.
        meshHelper.updateScale(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AnimationScaler helper = meshHelper;
        float value = progress;
        AnimationScaler.Line leftEdge;
        AnimationScaler.Line rightEdge;
        // The edges change their slope during the first 60% of the progress, then stay fixed
        if (value <= 0.6F) {
            // At value 0 the edge values passed are 0 on the left and 1.1 times viewWidth on the
            // right. At 0.3 they are 0.2W and 0.85W, and at 0.6 they are 0.4W and 0.6W.
            leftEdge = helper.new Line(0.0F, helper.viewWidth * 0.4F * (value / 0.6F), helper.viewHeight);
            rightEdge = helper.new Line(helper.viewWidth,
                    helper.viewWidth * 0.6F + helper.viewWidth * 0.5F * (0.6F - value) / 0.6F, helper.viewHeight);
        } else {
            // Past 0.6 the edges keep the values they reached at exactly 0.6, so the shape does
            // not jump at the switch.
            leftEdge = helper.new Line(0.0F, helper.viewWidth * 0.4F, helper.viewHeight);
            rightEdge = helper.new Line(helper.viewWidth, helper.viewWidth * 0.6F, helper.viewHeight);
        }
        // The whole mesh moves down in proportion to progress: none at 0, one full view height at
        // 1.
        float offsetY = helper.viewHeight * value;
        // (40 + 1) x (40 + 1) mesh vertices, two coordinates each
        float[] verts = new float[3362];
        int index = 0;
        for (int row = 0; row <= 40; row++) {
            for (int column = 0; column <= 40; column++) {
                // Each row's y spreads the scaled bitmap height over 40 steps, then adds the
                // downward offset, so all rows move together.
                float y = helper.scaledHeight * row / 40.0F + offsetY;
                float leftX = leftEdge.getX(y);
                // x is found by interpolating between the two edges at this row's y: column 0 lies
                // on the left edge, column 40 on the right edge and column 20 halfway between
                // them, so lower rows narrow as the edges close.
                verts[index] = (rightEdge.getX(y) - leftX) * column / 40.0F + leftX;
                index++;
                verts[index] = y;
                index++;
            }
        }
        canvas.drawBitmapMesh(bitmap, 40, 40, verts, 0, null, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Skips zero-sized measure passes, so the helper never holds a zero width or height from
        // an unlaid-out view.
        if (width > 0 && height > 0) {
            meshHelper.viewWidth = width;
            meshHelper.viewHeight = height;
            meshHelper.interpolator = new AccelerateDecelerateInterpolator();
            // Runs again here because setBitmap may have run before the view had its measured
            // size.
            if (bitmap != null) {
                meshHelper.updateScale(bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    public void setProgress(float value) {
        progress = value;
        // Requests a redraw so onDraw rebuilds the mesh for the new value.
        invalidate();
    }

    static final class RestartInhaleRunnable implements Runnable {
        final ExitInhaleAnimView host;

        public RestartInhaleRunnable(ExitInhaleAnimView view) {
            host = view;
        }

        @Override
        public final void run() {
            AccelerateDecelerateInterpolator interpolator;
            if (host.inhaleAnimator != null) {
                // Listeners are removed before end() because end() jumps the old animator to its
                // final value. With its listeners still attached, that jump would set progress to
                // 1 and fire the end callback early.
                host.inhaleAnimator.removeAllListeners();
                host.inhaleAnimator.removeAllUpdateListeners();
                host.inhaleAnimator.end();
            }
            interpolator = new AccelerateDecelerateInterpolator();
            host.inhaleAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
            host.inhaleAnimator.setDuration(800);
            host.inhaleAnimator.setInterpolator(interpolator);
            host.inhaleAnimator.addUpdateListener(new InhaleProgressListener(host));
            host.inhaleAnimator.start();
        }
    }

    static final class InhaleProgressListener implements ValueAnimator.AnimatorUpdateListener {
        final ExitInhaleAnimView host;

        InhaleProgressListener(ExitInhaleAnimView view) {
            host = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            float f = (Float) valueAnimator.getAnimatedValue();
            host.setProgress(f);
            // The exact float comparison means the callback runs only on a frame whose value is
            // exactly 1.0f, not on any frame close to it.
            if (f == 1.0f && host.animListener != null) {
                host.animListener.onAnimationEnd();
            }
        }
    }
}
