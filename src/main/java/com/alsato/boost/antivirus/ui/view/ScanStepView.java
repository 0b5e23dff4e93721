/*
 * Builds one scan step indicator: a 50dp square inflated from a layout with an icon, a spinner
 * image, front and back panels with a number, and a progress area with its own number.
 * startSpinning and stopSpinning share one lazily built rotation animator to turn the spinner or
 * halt it. setNumber flips the panels with two inflated animator sets.
 */
package com.alsato.boost.antivirus.ui.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsato.boost.prime.R;
import com.welvelix.common.util.DensityUtils;

public final class ScanStepView extends LinearLayout {

    private ImageView spinIcon;
    private ImageView icon;
    private RelativeLayout frontLayout;
    private RelativeLayout backLayout;
    private TextView numberText;
    private FrameLayout progressLayout;
    private TextView progressNumText;
    private ObjectAnimator rotateAnimator;
    private Context context;
    /**
     * Read only once, when the animator is first built.
     */
    private long rotateDuration = 1000L;

    public ScanStepView(Context context) {
        this(context, null, 0);
    }

    /**
     * This constructor is private, so the Context constructor is the only public way in, and
     * instances are made in code, as ScanView does.
     */
    private ScanStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        RelativeLayout view = (RelativeLayout) View.inflate(context, R.layout.k6, null);
        int containerSize = DensityUtils.dpToPx(this.context, 50.0f);
        LayoutParams lp = new LayoutParams(containerSize, containerSize);
        addView(view, lp);
        // These lookups search this view's own hierarchy, so they find the views only because the
        // layout was added just above.
        spinIcon = findViewById(R.id.jd);
        icon = findViewById(R.id.k9);
        frontLayout = findViewById(R.id.rf);
        backLayout = findViewById(R.id.re);
        numberText = findViewById(R.id.a0d);
        progressLayout = findViewById(R.id.hg);
        progressNumText = findViewById(R.id.a0u);
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public final ScanStepView setIconResource(int resId) {
        icon.setImageResource(resId);
        return this;
    }

    public final void startSpinning() {
        progressLayout.setVisibility(VISIBLE);
        spinIcon.setVisibility(VISIBLE);
        icon.setAlpha(1.0f);
        // Built on the first call and reused after that. It turns the spinner from 0 to 359
        // degrees once per second, without end, at constant speed.
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(spinIcon, View.ROTATION, 0, 359);
            rotateAnimator.setDuration(rotateDuration);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
        }
        // Skipping an animator that has already started keeps repeated calls from snapping the
        // spinner back to 0 degrees.
        if (rotateAnimator != null && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    @Deprecated
    public final void setNumber(int num) {
        numberText.setText(String.valueOf(num));
        // Set up a 3D camera to change MDP. Value = pixel * dpi
        AnimatorSet animFrontToBack = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.
                anim.a8);
        AnimatorSet animBackToFront = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.
                anim.a9);
        // Scaling by density keeps the distance consistent across screens: at density 2 the
        // distance is 3200.
        float scale = getResources().getDisplayMetrics().density;
        frontLayout.setCameraDistance(1600 * scale); // change value depending on pixel size.
        backLayout.setCameraDistance(1600 * scale);
        // Switch the animation set
        animBackToFront.setTarget(frontLayout);
        animFrontToBack.setTarget(backLayout);
        animBackToFront.start();
        animFrontToBack.start();
        backLayout.setVisibility(View.VISIBLE);
    }

    public final void setProgressNum(int num) {
        progressNumText.setText(String.valueOf(num));
    }

    public final void setProgressNumColor(int color) {
        progressNumText.setTextColor(color);
    }

    /**
     * The progress area that startSpinning made visible stays visible here; only the spinner is
     * hidden.
     */
    public final void stopSpinning() {
        spinIcon.setVisibility(GONE);
        icon.setAlpha(0.4f);
        if (rotateAnimator != null) {
            if (rotateAnimator.isStarted()) {
                rotateAnimator.cancel();
            }
        }
    }
}
