/*
 * Shows the CPU cooler screen: a coloured background and scan animation while the presenter
 * measures, then an animated result icon followed by an interstitial ad or the task result. The
 * presenter drives it through View2: showTemperature and showScanning during the run, then either
 * showCoolingResult, which fades from danger to safe colours over four seconds first, or
 * showCooled, which jumps to safe colours at once. showResultAnimation fills taskResult and
 * resultIcon, which onAdClosedOnResume needs later. The animating flag blocks back presses until
 * half a second after the icon finishes scaling.
 */
package com.alsato.boost.cpucooler.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.taskresult.model.TaskResultType;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.cpucooler.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.cpucooler.ui.view.CpuCoolerContract;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;

/**
 * CPU Cooler.
 */
@ProvidedBy(CpuCoolerPresenter.class)
public class CpuCoolerActivity
        extends BaseTaskResultActivity<CpuCoolerContract.Presenter>
        implements CpuCoolerContract.View2 {

    private ColorfulBgView bgView;
    private TextView statusText;
    private TextView tempText;
    private ScanAnimationView scanView;
    /**
     * Null until showResultAnimation builds it, so the result can only be shown after that
     * animation has run.
     */
    private TaskResultType taskResult;
    private ResultAdInfo taskResultHelper = new ResultAdInfo("NB_CpuCoolerTaskResult");
    private ImageView resultIcon;
    /**
     * True from the start of the icon scale animation until 500 ms after it ends; onBackPressed
     * ignores presses while it is set.
     */
    private boolean animating = false;

    @Override
    public final void onAdClosedOnResume() {
        // Called after an interstitial closes, and directly by the result animation when no ad is
        // shown; the result appears 500 ms later.
        showTaskResultDelayed(3, taskResult, taskResultHelper, resultIcon, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bb);

        // Records the entry time on every creation, including recreation from saved state.
        CpuCoolerPrefs.setLastEnterCpuCoolerTime(this, System.currentTimeMillis());
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect, and
        // both exist only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        bgView = findViewById(R.id.bg);
        statusText = findViewById(R.id.a21);
        scanView = findViewById(R.id.eo);
        tempText = findViewById(R.id.a1u);

        // Starts on the danger theme's second colour, which is also the start value of the fade in
        // showCoolingResult.
        int startColor = ThemeColorManager.getInstance(this).dangerColors.secondColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(startColor);
        }
        bgView.setColors(startColor, startColor);

        showInterstitialAd("I_CpuCoolerTaskResult");

        AdManager instance = AdManager.getInstance();
        instance.preloadNativeBannerAd(this, taskResultHelper.text);

        // Starting only when there is no saved state keeps a recreation, such as a rotation, from
        // running the measurement again.
        if (savedInstanceState == null) {
            presenterHolder.getPresenter().startCooling();
        }

        RemindManager.getInstance(this).dismissNotification(2);
    }

    @Override
    public void onDestroy() {
        // Stops the scan so its animation does not keep running after the activity is gone.
        if (scanView != null) {
            scanView.stopScanAnimation();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Ignore back button when animating
        if (!animating) {
            super.onBackPressed();
        }

    }

    @Override
    public final void showTemperature(float temperature) {
        tempText.setText(FormatUtils.formatTemperature(this, temperature));
    }

    @Override
    public final void showScanning() {
        statusText.setText(R.string.fd);
        scanView.startScanAnimation();
    }

    @Override
    public final void showCoolingResult(int progress) {
        Context context = getContext();

        // The value is shown as the number of degrees dropped in the result message.
        final int dropDegree = progress;
        ThemeColorManager tm = ThemeColorManager.getInstance(context);
        ThemeColorManager.ColorTriple ct1 = tm.dangerColors;
        ThemeColorManager.ColorTriple ct2 = tm.safeColors;
        // Fades from the danger to the safe second colour over 4000 ms, repainting the status bar
        // and background on each frame. The result animation starts only when the fade ends.
        ValueAnimator colorAnim =
                ValueAnimator.ofObject(new ArgbEvaluator(), ct1.secondColor, ct2.secondColor);
        colorAnim.setDuration(4000);
        colorAnim.setInterpolator(new LinearInterpolator());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // ArgbEvaluator produces packed ARGB colours as Integer values.
                int color = (int) animation.getAnimatedValue();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(color);
                }
                bgView.setColors(color, color);
            }
        });
        colorAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                showResultAnimation(false, dropDegree);
            }
        });

        colorAnim.start();
    }

    @Override
    public final void showCooled() {
        ThemeColorManager tm = ThemeColorManager.getInstance(this);
        ThemeColorManager.ColorTriple ct2 = tm.safeColors;
        int color2 = ct2.secondColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color2);
        }
        bgView.setColors(color2, color2);

        showResultAnimation(true, 0);
    }

    /**
     * When cooled is true no cooling ran: the temperature text is hidden and the icon scales over
     * 700 ms. Otherwise the dropped degrees go into the message and the scale takes 500 ms.
     */
    private void showResultAnimation(boolean cooled, int pDropDegree) {
        scanView.stopScanAnimation();
        scanView.setVisibility(View.GONE);
        long duration;
        String resultStr;
        if (!cooled) {
            duration = 500;
            resultStr = getString(R.string.yu, pDropDegree);
        } else {
            duration = 700;
            resultStr = getString(R.string.a1r);
            tempText.setVisibility(View.GONE);
        }
        // Kept in a field because onAdClosedOnResume may use it much later, after an ad closes.
        taskResult = new TaskResultType(getString(R.string.a3i), resultStr);

        statusText.setText(resultStr);
        // Assigning the field here is what lets onAdClosedOnResume pass the icon on later.
        resultIcon = findViewById(R.id.kx);
        resultIcon.setVisibility(View.VISIBLE);

        // Scales the icon from nothing up to its full size.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                resultIcon.setScaleX(value);
                resultIcon.setScaleY(value);
            }
        });

        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // Waits another 500 ms on the main thread before clearing animating, so back stays
                // blocked during that pause too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        animating = false;

                        // A finishing activity shows neither the ad nor the result.
                        if (isFinishing()) {
                            return;
                        }

                        // With no interstitial shown, the result goes through the same path an ad
                        // close would take.
                        boolean isAdShowing = showInterstitialAdInTaskResult();
                        if (!isAdShowing) {
                            onAdClosedOnResume();
                        }
                    }
                }, 500);
            }
        });
        animator.start();
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
