/*
 * Draws a pulsing ring effect centred in the view, with a solid inner disc of radius baseRadius.
 * In wave mode, onDraw grows and fades up to three translucent rings outward from the disc, then
 * calls invalidate so it redraws every frame. In static mode it draws three fixed faint rings
 * around the disc. alphaList and radiusList are parallel lists, indexed together, that hold each
 * ring's alpha and its growth beyond baseRadius; setShudWave resets both before switching mode.
 */
package com.alsato.boost.networkanalysis.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alsato.boost.prime.R;
import com.welvelix.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleGradientView extends View {
    private float baseRadius;
    private int maxRadius;
    private int ringSpacing;
    private int color;
    private Paint paint;
    /**
     * Starts true, so a new view animates until setShudWave(false) is called.
     */
    private boolean shudWave = true;
    private List<Integer> radiusList;
    private List<Integer> alphaList;

    public CircleGradientView(Context context) {
        super(context);
        init(context);
    }

    public CircleGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        color = getResources().getColor(R.color.kf);

        baseRadius = DensityUtils.dpToPx(context, 80.5f);
        ringSpacing = DensityUtils.dpToPx(context, 7.5f);
        maxRadius = DensityUtils.dpToPx(context, 205f);

        alphaList = new ArrayList<>();
        radiusList = new ArrayList<>();
        // Wave mode begins with one ring at alpha 76 and zero growth; both lists must always keep
        // the same length because they are read by the same index.
        alphaList.add(76);
        radiusList.add(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(color);
        if (shudWave) {
            for (int i = 0; i < alphaList.size(); i++) {
                int alpha = alphaList.get(i);
                paint.setAlpha(alpha);
                int radiusD = radiusList.get(i);
                float radius = baseRadius + radiusD;
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
                // Each frame a ring fades by one alpha step and grows by one pixel, and the change
                // shows on the next frame. A ring that starts at alpha 76 stops changing after 76
                // frames, or sooner if its growth reaches maxRadius.
                if (alpha > 0 && radiusD < maxRadius) {
                    alphaList.set(i, alpha - 1);
                    radiusList.set(i, radiusD + 1);
                }
            }
            // A new ring is spawned when the newest one has grown by maxRadius/ringSpacing pixels.
            // For example, with maxRadius 410 and ringSpacing 15, integer division gives 27, so
            // rings start 27 frames apart.
            if (radiusList.get(radiusList.size() - 1) == (maxRadius / ringSpacing)) {
                alphaList.add(76);
                radiusList.add(0);
            }
            // Adding a fourth ring drops the oldest from both lists, so at most three rings are
            // drawn.
            if (radiusList.size() >= 4) {
                radiusList.remove(0);
                alphaList.remove(0);
            }

            // The solid disc is drawn last at full opacity, so it covers the inner edge of every
            // ring.
            paint.setAlpha(255);
            paint.setColor(getResources().getColor(R.color.br));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, baseRadius, paint);
            // Requesting another draw from inside onDraw keeps the wave animating continuously.
            invalidate();
        } else {
            paint.setColor(color);
            // Static rings sit one ringSpacing apart outside baseRadius, with the faintest (alpha
            // 10) innermost and the strongest (alpha 30) outermost.
            for (int i = 0; i < alphaList.size(); i++) {
                paint.setAlpha(alphaList.get(i));
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, baseRadius + ringSpacing * (i + 1), paint);
            }
            paint.setAlpha(255);
            paint.setColor(getResources().getColor(R.color.br));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, baseRadius, paint);
        }
    }

    public void setShudWave(boolean shudWave) {
        this.shudWave = shudWave;
        // Switching off loads the three fixed alphas; switching on restarts from a single fresh
        // ring.
        if (!shudWave) {
            alphaList.clear();
            radiusList.clear();
            for (int i = 0; i < 3; i++) {
                alphaList.add(alphas[i]);
                radiusList.add(radii[i]);
            }
        } else {
            alphaList.clear();
            radiusList.clear();
            alphaList.add(76);
            radiusList.add(0);
        }
        // postInvalidate lets this setter be called from a non-UI thread.
        postInvalidate();
    }

    private static int[] alphas = {10, 20, 30};
    private static int[] radii = {180, 188, 196};
}
