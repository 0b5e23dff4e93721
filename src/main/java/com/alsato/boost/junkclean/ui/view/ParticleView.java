/*
 * Draws 15 dots that drift from the outer area toward the centre, fading as they go, and recycles
 * each one once it reaches the centre area. onMeasure sets each particle's inner and outer radius
 * from the centre size and the view size, marks it active and gives it a first random position.
 * onDraw moves and draws only while running is true, then reschedules itself every 20 ms. That
 * redraw is the frame loop JunkCleaningView switches through the running flag.
 */
package com.alsato.boost.junkclean.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.welvelix.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ParticleView extends View {

    boolean running = false;
    private int centerPartSizePx = 0;
    private List<Particle> particles;

    final class Particle {

        Paint paint = new Paint();
        int radius = 3;
        int currentDistance;
        int speed;
        int angle;
        int maxRadius;
        int minRadius;
        int alphaStep = 0;
        boolean active = false;
        private Random random;
        private int strokeWidth = DensityUtils.dpToPx(ParticleView.this.getContext(), 1.0f);
        private int color = -1426063361;

        Particle() {
            paint.setColor(this.color);
            paint.setStrokeWidth((float) this.strokeWidth);
            random = new Random();
        }

        // Places the particle at a random outer position, moving inward and fading out.
        final void reset() {
            Context context = ParticleView.this.getContext();
            radius = DensityUtils.dpToPx(context, 1.0f) + random.nextInt(DensityUtils.dpToPx(context, 5.0f));
            // Random.nextInt needs a positive bound, so maxRadius must exceed minRadius before
            // reset runs.
            currentDistance = (random.nextInt(maxRadius - minRadius) + 30) + minRadius;
            speed = -(DensityUtils.dpToPx(context, 2.0f) + random.nextInt(DensityUtils.dpToPx(context, 5.0f)));
            angle = random.nextInt(360);
            int alpha = random.nextInt(200) + 55;
            paint.setAlpha(alpha);
            // The alpha fade is spread over the frames left before minRadius, and the divisor is
            // at least 30 because of the +30 above. Example: alpha 155, speed -10 and distance 230
            // px past minRadius give -1550/230, truncated to -6 per frame.
            alphaStep = -Math.abs((alpha * speed) / (currentDistance - minRadius));
        }
    }

    public ParticleView(Context context) {
        super(context);
        createParticles();
    }

    private void createParticles() {
        particles = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            particles.add(new Particle());
        }
    }

    public final void setCenterPartSizePx(int centerSizePx) {
        centerPartSizePx = centerSizePx;
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > 0 && height > 0) {
            for (Particle p : particles) {
                p.minRadius = centerPartSizePx / 2;
                // The outer radius is 1.5 times half the longer side, for example 1440 px for a
                // 1080 x 1920 view, so starting points can lie beyond the view's corners.
                p.maxRadius = (int) (1.5d * ((double) Math.max(width, height)) / 2.0d);
                p.active = true;
                p.reset();
            }
        }
    }

    protected final void onDraw(Canvas canvas) {
        if (running) {
            for (Particle particle: particles) {
                if (particle.active) {
                    // A particle at or inside minRadius gets a fresh random position instead of
                    // being drawn this frame.
                    if (particle.currentDistance <= particle.minRadius) {
                        particle.reset();
                    } else {
                        canvas.save();
                        // Translating to the centre and rotating by the particle's angle lets the
                        // dot be drawn on the x axis at its distance; save and restore keep this
                        // transform from carrying over to the next particle.
                        canvas.translate((float) (canvas.getWidth() / 2), (float) (canvas.getHeight() / 2));
                        canvas.rotate((float) particle.angle);
                        canvas.drawCircle((float) particle.currentDistance, 0.0f, (float) particle.radius, particle.paint);
                        canvas.restore();
                        particle.currentDistance = particle.currentDistance + particle.speed;
                        particle.paint.setAlpha(particle.paint.getAlpha() + particle.alphaStep);
                    }
                }
            }
            postInvalidateDelayed(20);
        }
    }
}
