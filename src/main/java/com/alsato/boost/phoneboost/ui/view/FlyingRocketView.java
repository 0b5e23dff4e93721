/*
 * Draws a rocket image that rises from the bottom of the view, shakes sideways, then leaves
 * through the top, with a coloured trail painted beneath it. startFlightAnimation chains three
 * ObjectAnimators in one AnimatorSet. They drive the image through the rocketYProperty and
 * rocketXProperty wrappers, and each setter moves the image and requests a redraw so dispatchDraw
 * repaints the trail at the new spot. The view must be laid out before the animation starts,
 * because start and end values are read from current sizes. RocketListener hears onFlightEnd only
 * when the set finishes without being cancelled.
 */
package com.alsato.boost.phoneboost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsato.boost.prime.R;
import com.welvelix.common.util.DensityUtils;

import java.util.Random;

public final class FlyingRocketView extends FrameLayout
{

    ImageView rocketImage;
    private Paint paint;
    RocketListener rocketListener;
    AnimatorSet animatorSet;

    public FlyingRocketView(Context context)
    {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ka, this);
        rocketImage = view.findViewById(R.id.la);
        // The image stays hidden until the animation set starts, so it does not show at its layout
        // position beforehand.
        rocketImage.setVisibility(INVISIBLE);

        paint = new Paint();
        paint.setColor(0xFFFFCC3E);
    }

    public void setFlyingRocketViewListener(RocketListener rocketListener)
    {
        this.rocketListener = rocketListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {

        int imageWidth = rocketImage.getWidth();
        int imageHeight = rocketImage.getHeight();
        // The trail is drawn only while the rocket is shown and its bottom edge lies inside the
        // canvas, so nothing is painted before launch or after it leaves the top.
        if (rocketImage.getVisibility() == VISIBLE && rocketImage.getY() + imageHeight > 0
                && rocketImage.getY() + imageHeight < canvas.getHeight())
        {
            // The trail is 15% of the image width, centred under the image; e.g. width 100 gives
            // flyWidth 15 and startX = x + 42, because (100 - 15) / 2 is integer division.
            int flyWidth = (int) (imageWidth * 0.15f);
            float startX = rocketImage.getX() + (imageWidth - flyWidth) / 2;
            float endX = startX + flyWidth;
            // 从火箭尾部向下画到画布底部
            canvas.drawRect(startX, rocketImage.getY() + imageHeight * 6 / 7, endX, canvas.getHeight(), paint);
        }
        // Children are drawn after the trail, so the rocket image covers the top of the rect,
        // which starts at 6/7 of the image height (e.g. 60 px down on a 70 px image).
        super.dispatchDraw(canvas);
    }

    /**
     * Setter used by rocketYProperty; postInvalidate is needed because the trail is painted by
     * this view, not by the image, and would otherwise stay at the old spot.
     */
    private void setRocketY(float rocketY)
    {
        rocketImage.setY(rocketY);
        postInvalidate();
    }

    private float getRocketY()
    {
        return rocketImage.getY();
    }

    /**
     * Lets ObjectAnimator drive the image's Y through the private accessors instead of looking up
     * a named setter.
     */
    static final Property<FlyingRocketView, Float> rocketYProperty = new Property<FlyingRocketView, Float>(Float.class, "rocket_y")
    {
        @Override
        public Float get(FlyingRocketView object)
        {
            return object.getRocketY();
        }

        @Override
        public void set(FlyingRocketView object, Float value)
        {
            object.setRocketY(value);
        }
    };

    private void setRocketX(float rocketX)
    {
        rocketImage.setX(rocketX);
        postInvalidate();
    }

    private float getRocketX()
    {
        return rocketImage.getX();
    }

    static final Property<FlyingRocketView, Float> rocketXProperty = new Property<FlyingRocketView, Float>(Float.class, "rocket_x")
    {
        @Override
        public Float get(FlyingRocketView object)
        {
            return object.getRocketX();
        }

        @Override
        public void set(FlyingRocketView object, Float value)
        {
            object.setRocketX(value);
        }
    };

    public void cancelAnimation()
    {
        // Uses cancel rather than end, so the set's listener marks itself cancelled and
        // onFlightEnd is not delivered.
        if (animatorSet != null)
        {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public void startFlightAnimation()
    {

        int upDuration = 500;
        ObjectAnimator upAnimator;
        {
            // Rise: the image moves from the view's bottom edge (its top at getHeight()) up to
            // where it is vertically centred, decelerating over 500 ms.
            int height = getHeight();
            upAnimator = ObjectAnimator.ofFloat(FlyingRocketView.this, rocketYProperty, height, height / 2 - rocketImage.getHeight() / 2);
            upAnimator.setDuration(upDuration);
            upAnimator.setInterpolator(new DecelerateInterpolator());
        }

        int flyDuration = 5000;
        ObjectAnimator flyAnimator;
        {
            // Shake: 50 keyframes over 5000 ms. The first and last equal the current X, so the
            // rocket ends where it began. The others alternate right (even index) and left (odd
            // index) by lrPanMin plus a random 0 to lrPan-1 pixels, about 3 to 7 dp.
            float startX = rocketImage.getX();
            int lrPan = DensityUtils.dpToPx(getContext(), 5);
            int lrPanMin = DensityUtils.dpToPx(getContext(), 3);
            float[] keyValues = new float[50];
            Random random = new Random();
            for (int i = 0; i < keyValues.length; ++i)
            {
                if (i == 0 || i == keyValues.length - 1)
                {
                    keyValues[i] = startX;
                } else
                {
                    int direction = (i % 2 == 0) ? 1 : -1;
                    keyValues[i] = startX + (lrPanMin + random.nextInt(lrPan)) * direction;
                }
            }
            flyAnimator = ObjectAnimator.ofFloat(FlyingRocketView.this, rocketXProperty, keyValues);
            flyAnimator.setDuration(flyDuration);
            flyAnimator.setInterpolator(new AccelerateInterpolator());
        }

        int disappearDuration = 100;
        ObjectAnimator disappearAnimator;
        {
            // Exit: moves the image from the Y read here to minus its height, so it is fully above
            // the view after 100 ms.
            float startY = rocketImage.getY();
            float endY = -rocketImage.getHeight();
            disappearAnimator = ObjectAnimator.ofFloat(FlyingRocketView.this, rocketYProperty, startY, endY);
            disappearAnimator.setDuration(disappearDuration);
            disappearAnimator.setInterpolator(new AccelerateInterpolator());
        }

        // The previous set's listeners are removed before end(), so finishing it early does not
        // call onFlightEnd for the old flight.
        if (animatorSet != null)
        {
            animatorSet.removeAllListeners();
            animatorSet.end();
        }
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            // AnimatorSet.cancel() calls onAnimationCancel before onAnimationEnd, so this flag
            // keeps a cancelled flight from reporting completion.
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation)
            {
                rocketImage.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (!cancelled && rocketListener != null)
                {
                    rocketListener.onFlightEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                cancelled = true;
            }
        });
        // The three phases run one after another: rise, shake, exit.
        animatorSet.playSequentially(upAnimator, flyAnimator, disappearAnimator);
        animatorSet.start();

    }

    /**
     * Must match the three durations used in startFlightAnimation; PhoneBoostingView sums them
     * (5600 ms) to time the meteor speed-up.
     */
    public static int[] getAnimationDurations()
    {
        return new int[]{500, 5000, 100};
    }

    /**
     * Callback for a flight that ran to its end without being cancelled.
     */
    public interface RocketListener
    {
        void onFlightEnd();
    }

}
