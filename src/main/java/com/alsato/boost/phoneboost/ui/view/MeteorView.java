/*
 * Animates falling streaks: 20 meteors, each a vertical white line of random length and alpha, are
 * drawn and moved down by speed pixels per frame while running is true. The frames loop through
 * postInvalidateDelayed. onMeasure gives every meteor the view's bounds and a random starting
 * place. meteorSpeedProperty lets an ObjectAnimator change speed while frames run.
 */
package com.alsato.boost.phoneboost.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Property;
import android.view.View;

import com.welvelix.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class MeteorView extends View {
    private int speed;
    private List<Meteor> meteors;
    boolean running = false;


    public MeteorView(Context context) {
        super(context);
        // The starting step is 10 dp per frame.
        speed = DensityUtils.dpToPx(getContext(), 10);
        createMeteors();
    }

    private void createMeteors() {
        meteors = new ArrayList<>();
        for (int i = 0; i < 20; ++i) {
            Meteor star = new Meteor();
            meteors.add(star);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Meteors are placed only once both sizes are positive, because reset() passes them to
        // Random.nextInt, which throws on zero.
        if (w > 0 && h > 0) {
            for (Meteor star : meteors) {
                star.maxX = w;
                star.maxY = h;
                star.active = true;
                star.reset();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each frame draws every active meteor at its current spot and then moves it; one that
        // passes the bottom or right bound is reset to a new random place and length.
        if (running) {
            for (Meteor star : meteors) {
                if (star.active) {

                    canvas.drawLine(star.x, star.y, star.x, star.y + star.length, star.paint);
                    star.y += speed;
                    if (star.x > star.maxX || star.y > star.maxY) {
                        star.reset();
                    }
                }
            }

            // Schedules the next frame about 10 ms later; setting running to false ends the loop
            // at the next draw.
            postInvalidateDelayed(10);
        }
    }

    public int getMeteorSpeed() {
        return speed;
    }

    public void setMeteorSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * An inner class, so it can call getContext() for dp conversion.
     */
    final class Meteor {
        Paint paint;
        int x;
        int y;
        int length = 0;
        int maxX;
        int maxY;

        boolean active = false;
        private int strokeWidth;
        private Random random;

        Meteor() {
            strokeWidth = DensityUtils.dpToPx(getContext(), 2);
            paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(strokeWidth);
            random = new Random();
        }

        /**
         * Requires maxX and maxY above zero. Length is 40 dp plus 0 up to one pixel under 15 dp,
         * and alpha is 50 to 169.
         */
        void reset() {
            x = random.nextInt(maxX);
            y = random.nextInt(maxY);
            length = DensityUtils.dpToPx(getContext(), 40) + random.nextInt(DensityUtils.dpToPx(getContext(), 15));
            paint.setAlpha(50 + random.nextInt(120));
        }
    }

    /**
     * Exposes speed to ObjectAnimator as an int property.
     */
    public static final Property<MeteorView, Integer> meteorSpeedProperty = new Property<MeteorView, Integer>(Integer.class, "meteor_speed") {
        @Override
        public Integer get(MeteorView object) {
            return object.getMeteorSpeed();
        }

        @Override
        public void set(MeteorView object, Integer value) {
            object.setMeteorSpeed(value);
        }
    };
}
