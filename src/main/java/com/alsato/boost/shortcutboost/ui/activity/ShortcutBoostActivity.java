/*
 * Screen for the one-tap boost. On a fresh launch or a new intent, startBoosting hides the header,
 * asks the presenter to start the boost and reloads a native or banner ad into a container sized
 * from the screen width. The presenter drives the screen through the contract: startBoostAnimation
 * runs the PhoneBoostingView, and setBoostResult stores the numbers. showAlreadyOptimized or
 * onBoostFinished then swaps the boosting container for the result container and scales the icon
 * in. setBoostResult must come before onBoostFinished, which only reads the stored fields.
 * onDestroy stops the boosting view and destroys the ad.
 */
package com.alsato.boost.shortcutboost.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.alsato.boost.prime.R;
import com.alsato.boost.shortcutboost.ui.contract.ShortcutBoostContract;
import com.alsato.boost.shortcutboost.ui.presenter.ShortcutBoostPresenter;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.FileSizeUtils;

@ProvidedBy(value = ShortcutBoostPresenter.class)
public class ShortcutBoostActivity extends BaseActivity<ShortcutBoostContract.Presenter> implements
        PhoneBoostingView.Listener, ShortcutBoostContract.View2 {
    private static final ThinkLog log = ThinkLog.createLogger(ShortcutBoostActivity.class);

    private PhoneBoostingView boostingView;
    private ImageView iconView;
    private View headerView;
    private TextView resultText;
    private View resultContainer;
    private View boostingContainer;
    private AdPresenter2 adPresenter;
    /**
     * Default to no apps and zero memory until setBoostResult supplies the real values.
     */
    private boolean hasKilledApps = false;
    private long killedMemory = 0;
    private int killedAppCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations shows the screen without a transition.
        overridePendingTransition(0, 0);

        setContentView(R.layout.cf);

        boostingView = (PhoneBoostingView) findViewById(R.id.py);
        iconView = (ImageView) findViewById(R.id.kx);
        headerView = findViewById(R.id.ni);
        resultText = (TextView) findViewById(R.id.a15);
        resultContainer = findViewById(R.id.n7);
        boostingContainer = findViewById(R.id.xe);

        ImageView backImageView = findViewById(R.id.c9);

        boostingView.setPhoneBoostingViewListener(this);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only start on a fresh launch, not when the activity is restored
        if (savedInstanceState == null) {
            startBoosting();
        }

        // Clears a reminder notification through RemindManager on each creation, restored or not.
        RemindManager.getInstance(this).dismissNotification(1);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent to the running activity starts a fresh boost and ad load, without
        // recreating the activity.
        startBoosting();
    }

    private void startBoosting() {
        // The header stays hidden until showAlreadyOptimized or onBoostFinished makes it visible.
        headerView.setVisibility(View.GONE);
        presenterHolder.getPresenter().startBoost();
        loadAd();
    }

    private void loadAd() {
        if (adPresenter != null) {
            // Destroys the previous ad presenter so a reload after a new intent does not leave the
            // old ad alive.
            adPresenter.destroy(this);
        }

        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.mi);
        adContainer.setBackgroundColor(getResources().getColor(R.color.k_));
        // The container is sized before loading, so the ad is laid out at its final size.
        adjustAdSize(adContainer);

        adPresenter = AdManager.getInstance().createNativeAndBannerPresenter(this, "NB_OneTapBoost");

        // When no presenter is created for the NB_OneTapBoost placement, no ad is loaded and the
        // container keeps its background.
        if (adPresenter == null) {
            log.debug("Create AdPresenter from AD_PRESENTER_ONE_TAP_BOOST is null");
            return;
        }

        adPresenter.adListener = new NativeListenerAdapter() {
            @Override
            public void onAdLoaded(String adType) {
                // Ignores loads that finish after the activity has started finishing.
                if (isFinishing()) {
                    return;
                }

                // adPresenter is null after onDestroy, so a late load is logged rather than shown.
                if (adPresenter != null) {
                    adContainer.setVisibility(View.VISIBLE);
                    if ("Native".equals(adType)) {
                        adContainer.setBackgroundColor(getResources().getColor(2131099987));
                    }
                    adPresenter.showAd(ShortcutBoostActivity.this, adContainer);

                    log.detail("llAdContainer width: " + DensityUtils.pxToDp(ShortcutBoostActivity.this,
                            adContainer.getWidth()) + ", height: " + DensityUtils.pxToDp(ShortcutBoostActivity.this,
                            adContainer.getHeight()));
                } else {
                    log.detail("mAdPresenter is null");
                }
            }

            @Override
            public void onAdError() {
                log.debug("onAdError");
            }
        };

        adPresenter.load(this);
    }

    @Override
    public void onDestroy() {
        boostingView.stopBoosting();
        if (adPresenter != null) {
            adPresenter.destroy(this);
            adPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void startBoostAnimation() {
        boostingView.startBoosting();
    }

    @Override
    public void setBoostResult(boolean hasKilledApps, long killedMemory, int killedAppCount) {
        this.hasKilledApps = hasKilledApps;
        this.killedMemory = killedMemory;
        this.killedAppCount = killedAppCount;
    }

    @Override
    public void showAlreadyOptimized() {
        resultText.setText(R.string.a0r);
        showResult();
    }

    @Override
    public void onBoostFinished() {
        // Shows the plural app count, for example 3 with quantity 3, only when apps were killed
        // and the count is positive. Otherwise it shows the formatted memory size.
        if (hasKilledApps && killedAppCount > 0) {
            Resources resources = getResources();
            resultText.setText(resources.getQuantityString(R.plurals.a, killedAppCount, killedAppCount));
        } else {
            resultText.setText(FileSizeUtils.formatSize(killedMemory));
        }

        showResult();
    }

    /**
     * Shows the header and the result in place of the boosting view, and pops the icon in.
     */
    private void showResult() {
        headerView.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.VISIBLE);
        boostingContainer.setVisibility(View.GONE);
        startIconAnimation();
    }

    private void startIconAnimation() {
        AccelerateDecelerateInterpolator interpolator;
        // Scales the icon from 0 to full size over 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                iconView.setScaleX(value);
                iconView.setScaleY(value);
            }
        });
        animator.setDuration(500);
        interpolator = new AccelerateDecelerateInterpolator();
        animator.setInterpolator(interpolator);
        animator.start();
    }

    private void adjustAdSize(View adContainer) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        int topPadding = DensityUtils.dpToPx(this, 10);
        int headerHeight = DensityUtils.dpToPx(this, 113);
        final int maxAdWidth = DensityUtils.dpToPx(this, 420);
        final int minAdWidth = DensityUtils.dpToPx(this, 360);

        // The width is clamped to the range 360 to 420 dp. On screens narrower than 360 dp, the
        // container is therefore wider than the screen.
        if (screenWidth < minAdWidth) {
            screenWidth = minAdWidth;
        } else if (screenWidth > maxAdWidth) {
            screenWidth = maxAdWidth;
        }

        int adWidth = screenWidth;
        // Height is 9/16 of the width minus the 10 dp padding, plus a 113 dp header. At 1 px per
        // dp, a 400 px screen gives (390 × 9) / 16 = 219, and 219 + 113 = 332.
        int adHeight = (adWidth - topPadding) * 9 / 16 + headerHeight;

        ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
        lp.width = adWidth;
        lp.height = adHeight;
        adContainer.requestLayout();
    }

    @Override
    public Context provideContext() {
        return this;
    }
}
