/*
 * Draws eight copies of one star bitmap, each with its own position, size, scale and alpha kept in
 * a StarInfo. Positions start from fixed pixel values and, once the view has a size, are replaced
 * by fractions of the measured width and height. onDraw scales each star about its centre and
 * applies its alpha, so whatever changes those fields and redraws the view animates the stars.
 * startShining posts a StartAnimationTask that installs a looping animator on the view.
 */
package com.alsato.boost.notificationclean.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alsato.boost.prime.R;

import java.util.ArrayList;
import java.util.List;

public class ShiningStarView extends View {
    // left, top, size
    private static final int[][] STAR_POSITIONS = {
            {120, 80, 66},
            {240, 160, 50},
            {120, 240, 45},
            {360, 420, 66},
            {120, 400, 90},
            {360, 100, 66},
            {500, 160, 90},
            {400, 240, 100},
    };
    /**
     * Row i belongs to star i: the first column times width gives left, the second times height
     * gives top.
     */
    private static final float[][] STAR_RATIOS = {
            {0.1f, 0.2f, 66f},
            {0.2f, 0.4f, 50f},
            {0.3f, 0.7f, 45f},
            {0.4f, 0.3f, 66f},
            {0.65f, 0.65f, 90f},
            {0.5f, 0.5f, 66f},
            {0.8f, 0.3f, 90f},
            {0.75f, 0.8f, 100f},
    };

    /**
     * Public so StartAnimationTask can replace it.
     */
    public ValueAnimator animator;
    List<StarInfo> stars;
    Paint paint;
    /**
     * Reused for every star on every draw instead of allocating a new Rect.
     */
    private Rect destRect;
    private Bitmap starBitmap;

    public ShiningStarView(Context context) {
        super(context);
        init();
    }

    public ShiningStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShiningStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // A zero size keeps the pixel positions from initStars. Example: width 1000 puts star 0 at
        // left 100; size is never rescaled.
        if (w > 0 && h > 0) {
            for (int i = 0; i < stars.size(); i++) {
                StarInfo si = stars.get(i);
                si.left = (int) (w * STAR_RATIOS[i][0]);
                si.top = (int) (h * STAR_RATIOS[i][1]);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // decodeResource returns null when the image cannot be decoded; then nothing is drawn.
        if (starBitmap == null) {
            return;
        }

        for (StarInfo si : stars) {
            // save and restore keep each star's scale from carrying over to the next star.
            canvas.save();

            destRect.set(si.left, si.top, si.left + si.size, si.top + si.size);
            // Scales about the star's centre; size / 2 is integer division, e.g. 45 gives 22.
            canvas.scale(si.scale, si.scale, si.left + si.size / 2, si.top + si.size / 2);

            // The float alpha is truncated; Paint uses the 0 to 255 range.
            paint.setAlpha((int) si.alpha);
            canvas.drawBitmap(starBitmap, null, destRect, paint);

            canvas.restore();
        }
    }

    /**
     * Starts the twinkle on the view's thread; StartAnimationTask replaces any running animator.
     */
    public void startShining() {
        post(new StartAnimationTask(this));
    }

    private void init() {
        stars = new ArrayList<>();
        paint = new Paint();
        destRect = new Rect();

        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shining_star);
        initStars();
    }

    private void initStars() {
        // Eight stars, matching the rows of both tables; alpha starts at 0, so they stay invisible
        // until animated.
        for (int i = 0; i < 8; i++) {
            StarInfo star = new StarInfo();
            star.left = STAR_POSITIONS[i][0];
            star.top = STAR_POSITIONS[i][1];
            star.size = STAR_POSITIONS[i][2];
            star.scale = 1.0f;
            star.alpha = 0.0f;
            stars.add(star);
        }
    }

    final class StarInfo {
        int left;
        int top;
        int size;
        float scale;
        float alpha;
    }
}
