/*
 * Hosts a circular action button with a title, a subtitle and two ripple images, and forwards taps
 * on its click target to a ButtonClickListener. Text and color setters change the inflated views
 * directly. The animations live in public AnimatorSet fields that PulseStartRunnable fills, using
 * createRippleAnimator for each ripple. startPulseRunnable replays the pulse, and PulseEndListener
 * posts it three seconds after each pulse ends; the package-private ripple and click-target views
 * are shared with those classes.
 */
package com.alsato.boost.main.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.prime.R;

/**
 * A view class to house the collection of
 * widgets that make up the animating junk cleaning button.
 */
public class PrimaryButton extends FrameLayout implements View.OnClickListener {
    /**
     * Null until PulseStartRunnable runs; that runnable cancels any earlier sets before replacing
     * them.
     */
    public AnimatorSet pulseAnimator;
    public AnimatorSet ripple1Animator;
    public AnimatorSet ripple2Animator;

    ImageView ripple1;
    ImageView ripple2;
    View clickTarget;
    private ImageView circleIcon;
    private TextView titleView;
    private TextView subtitleView;

    private ButtonClickListener listener;
    /**
     * While set, the subtitle keeps its fixed text and memory percentages are ignored.
     */
    private boolean inHealthPeriod;

    public PrimaryButton(Context context) {
        super(context);
        inflateLayout(context);
    }

    public PrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public PrimaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.kb, this);

        ripple1 = (ImageView) view.findViewById(R.id.lz);
        ripple2 = (ImageView) view.findViewById(R.id.m0);
        clickTarget = view.findViewById(R.id.iq);
        circleIcon = (ImageView) view.findViewById(R.id.l_);
        titleView = (TextView) view.findViewById(R.id.a21);
        subtitleView = (TextView) view.findViewById(R.id.a00);

        clickTarget.setOnClickListener(this);
    }

    public void setPrimaryButtonListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void setIsInHealthPeriod(boolean isInHealthPeriod) {
        inHealthPeriod = isInHealthPeriod;
        // Clearing the flag changes no text; the subtitle keeps its current content until the next
        // setter call.
        if (inHealthPeriod) {
            subtitleView.setText(R.string.a02);
        }
    }

    public void setMemoryUsagePercentage(int percentage) {
        if (inHealthPeriod) {
            return;
        }
        // The percentage is formatted into the string resource, so 45 is filled into that
        // resource's text.
        subtitleView.setText(getContext().getString(R.string.a0s, percentage));
    }

    /**
     * Each ripple fades from 0.2 to 0 alpha while growing from 0.95 to 1.8 times its size over
     * 1900 ms, repeating forever; the start delay lets two ripples run out of step.
     */
    static AnimatorSet createRippleAnimator(ImageView ripple, long startDelay) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ripple, ALPHA, .2f, 0f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator scaleXanimator = ObjectAnimator.ofFloat(ripple, SCALE_X, 0.95f, 1.8f);
        scaleXanimator.setInterpolator(new LinearInterpolator());
        scaleXanimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator scaleYanimator = ObjectAnimator.ofFloat(ripple, SCALE_Y, 0.95f, 1.8f);
        scaleYanimator.setInterpolator(new LinearInterpolator());
        scaleYanimator.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, scaleXanimator, scaleYanimator);
        animatorSet.setDuration(1900);
        animatorSet.setStartDelay(startDelay);

        return animatorSet;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setPrimaryColor(int color) {
        titleView.setTextColor(color);
        subtitleView.setTextColor(color);
    }

    public void setPrimaryTitle(String text) {
        // Null or empty titles are ignored, leaving the current text and size. Titles longer than
        // eight characters drop to 22sp, so a nine-character title uses 22sp and an
        // eight-character one uses 34sp.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        titleView.setText(text);
        if (text.length() > 8) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
        }
    }

    public void setJunkInfoMsg(String infoMsg) {
        subtitleView.setText(infoMsg);
    }

    public void setCircleColor(int color) {
        circleIcon.setColorFilter(color);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onButtonClick();
        }
    }

    /**
     * Starts the pulse animation again if it exists.
     */
    public final Runnable startPulseRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting the existing set keeps its attached end listener, so the pulse-and-wait
            // cycle continues without building new animators.
            if (pulseAnimator != null) {
                pulseAnimator.start();
            }
        }
    };

    public interface ButtonClickListener {
        void onButtonClick();
    }
}
