/*
 * Shows the auto-boost screen: start() passes the mode flag in the Intent and the apps through
 * TransientDataStore, and onCreate hands those apps to the presenter's boostApps and loads a
 * native/banner ad sized to the screen. The contract callbacks then drive the page: onScanStarted
 * starts the boosting animation, updateProgress records the latest size and count, and
 * onBoostFinished shows the result and, unless disabled, a countdown that closes the page. The
 * shared countDownEnabled flag is cleared by tapping the countdown or by the menu's disable item;
 * both keep the page open and reveal the button that finishes it.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.autoboost.ui.presenter.AutoBoostPresenter;
import com.alsato.boost.autoboost.ui.view.CountDownCloseButton;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.TransientDataStore;

import java.util.Collection;

@ProvidedBy(AutoBoostPresenter.class)
public class AutoBoostActivity extends BaseActivity<AutoBoostContract.Presenter>
        implements PopupMenu.OnMenuItemClickListener, AutoBoostContract.View2, CountDownCloseButton.CountDownListener,
        PhoneBoostingView.Listener {
    static final ThinkLog logger = ThinkLog.getLogger(AutoBoostActivity.class);
    private PhoneBoostingView boostingView;
    /**
     * Cleared once the user stops the countdown; after that onBoostFinished starts no countdown
     * and onCountDownFinished no longer closes the page.
     */
    private boolean countDownEnabled = true;
    private ImageView resultImage;
    private CountDownCloseButton countDownButton;
    private ImageView settingsButton;
    /**
     * Last totals from updateProgress, shown by onBoostFinished; if no progress arrives they stay
     * 0 and the summary shows the formatted size of 0.
     */
    private long boostedSize = 0;
    private int boostedCount = 0;
    /**
     * Read from the Intent only on a fresh creation; in app mode a non-zero count is shown as a
     * plural app count instead of a size.
     */
    private boolean isAppMode;
    private ImageView backButton;
    private TextView titleView;
    private TextView summaryView;
    PopupMenu popupMenu;
    AdPresenter2 adPresenter;

    public static void start(Activity activity, boolean fromApp, Collection<RunningApp> apps) {
        Intent intent = new Intent(activity, AutoBoostActivity.class);
        intent.putExtra("auto_boost://is_app_mode", fromApp);
        TransientDataStore.getInstance().put("auto_boost://apps", apps);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resource IDs turn off the window transition animation when this page opens.
        overridePendingTransition(0, 0);
        setContentView(R.layout.ai);
        backButton = findViewById(R.id.ku);
        // This button opens the popup menu anchored to it rather than leaving the page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                popupMenu.show();
            }
        });
        boostingView = findViewById(R.id.py);
        resultImage = findViewById(R.id.kx);
        titleView = findViewById(R.id.zd);
        summaryView = findViewById(R.id.a15);

        countDownButton = findViewById(R.id.cb);
        settingsButton = findViewById(R.id.c9);

        popupMenu = new PopupMenu(this, backButton);
        popupMenu.inflate(R.menu.b);
        popupMenu.setOnMenuItemClickListener(this);

        boostingView.setPhoneBoostingViewListener(this);
        countDownButton.setCountDownCloseButtonListener(this);
        // Tapping the running countdown keeps the page open: the countdown is stopped and hidden,
        // the flag is cleared so a later finish callback is ignored, and the button that finishes
        // the page takes its place.
        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }

                AutoBoostActivity.logger.detail("CountDown continued");
                countDownEnabled = false;
                countDownButton.stopCountDown();
                countDownButton.setVisibility(View.INVISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only a fresh creation pops the apps, starts the boost and loads the ad; after recreation
        // from saved state none of this runs again, so the boost is not restarted.
        if (savedInstanceState == null) {
            isAppMode = getIntent().getBooleanExtra("auto_boost://is_app_mode", false);
            Collection<RunningApp> apps = (Collection<RunningApp>) TransientDataStore.getInstance().pop("auto_boost://apps");
            presenterHolder.getPresenter().boostApps(apps);

            // Any previous presenter is released before a new one is created below.
            if (adPresenter != null) {
                adPresenter.destroy(this);
            }

            final LinearLayout nativeAdContainer = findViewById(R.id.mi);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidthPx = dm.widthPixels;

            // The ad width is the screen width clamped to 360–420 dp; e.g. where dpToPx scales by
            // 3, a 1080 px screen stays 1080 px, while a 1440 px screen is cut to 1260 px.
            int maxWidthPx = DensityUtils.dpToPx(this, 420);
            int minWidthPx = DensityUtils.dpToPx(this, 360);
            if (screenWidthPx < minWidthPx) {
                screenWidthPx = minWidthPx;
            } else if (screenWidthPx > maxWidthPx) {
                screenWidthPx = maxWidthPx;
            }
            // AdView 的高度为 113dp + 16:9 的媒体区域
            int adViewHeight = DensityUtils.dpToPx(this, 113) + (screenWidthPx - DensityUtils.dpToPx(this, 10)) * 9 / 16;

            ViewGroup.LayoutParams adLayoutParams = nativeAdContainer.getLayoutParams();
            adLayoutParams.width = screenWidthPx;
            adLayoutParams.height = adViewHeight;
            // The sizes were written into the container's existing params object, so requestLayout
            // makes it re-measure with them.
            nativeAdContainer.requestLayout();
            nativeAdContainer.setBackgroundColor(getResources().getColor(R.color.k_));

            // A null presenter means no ad for this placement, and the page then works without
            // one.
            adPresenter = AdManager.getInstance().createNativeAndBannerPresenter(this, "NB_AutoBoost");
            if (adPresenter == null) {
                logger.debug("Create AdPresenter from AD_PRESENTER_AUTO_BOOST is null");
                return;
            }

            adPresenter.nativeListener = new NativeListenerAdapter() {
                @Override
                public void onAdLoaded(String adType) {
                    // A load reported while the page is finishing is dropped, so nothing is shown
                    // in a closing window.
                    if (isFinishing()) {
                        return;
                    }

                    if (adPresenter != null) {
                        nativeAdContainer.setVisibility(View.VISIBLE);
                        // Native ads get a different background colour from the one set when the
                        // container was sized.
                        if ("Native".equals(adType)) {
                            nativeAdContainer.setBackgroundColor(getResources().getColor(2131099987));
                        }
                        adPresenter.showAd(AutoBoostActivity.this, nativeAdContainer);
                    } else {
                        logger.detail("mAdPresenter is null");
                    }
                }

                @Override
                public void onAdError() {
                    AutoBoostActivity.logger.debug("onAdError");
                }
            };
            adPresenter.loadAd(this);

        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The disable item stops the countdown if it is still showing, reveals the finish button
        // so the page stays open, and asks in a dialog whether to turn auto boost off.
        if (menuItem.getItemId() == R.id.fe) {
            if (countDownButton.getVisibility() == View.INVISIBLE) {
                countDownEnabled = false;
                logger.detail("Do not startAnimation CountDown");
            } else {
                logger.detail("Stop CountDown");
                countDownEnabled = false;
                countDownButton.stopCountDown();

                countDownButton.setVisibility(View.INVISIBLE);
            }

            settingsButton.setVisibility(View.VISIBLE);
            DisableAutoBoostDialog.newInstance()
                    .showWithTag(this, "DisableAutoBoostDialogFragment");
        }

        // Returns true for every item, marking the click as handled.
        return true;
    }

    @Override
    public void onDestroy() {
        // Animation, countdown, popup and ad are released before super.onDestroy, so none of them
        // keeps running against the destroyed page.
        boostingView.stopBoosting();
        countDownButton.stopCountDown();
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        if (adPresenter != null) {
            adPresenter.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public final void onScanStarted() {
        boostingView.startBoosting();
    }

    @Override
    public final void updateProgress(long size, int count) {
        boostedSize = size;
        boostedCount = count;

        // Each progress update also dismisses reminder notification 1 through RemindManager.
        RemindManager.getInstance(this).dismissNotification(1);
    }

    @Override
    public final void onBoostFinished() {
        summaryView.setVisibility(View.VISIBLE);
        // Example: app mode with 3 boosted apps shows the quantity string for 3; with 0 apps, or
        // outside app mode, the freed size is shown instead.
        if (isAppMode && boostedCount > 0) {
            summaryView.setText(getResources().getQuantityString(R.plurals.a, boostedCount,
                    boostedCount));
        } else {
            summaryView.setText(AndroidUtils.formatFileSize(boostedSize));
        }
        titleView.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.VISIBLE);
        // Pops the result image in by scaling it from 0 to 1 over 500 ms.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                resultImage.setScaleX(value);
                resultImage.setScaleY(value);
            }
        });
        scaleAnimator.setDuration(500);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimator.start();

        if (countDownEnabled) {
            // The countdown length comes from a remote config key built from
            // "AutoBoostCountDownDuration", and falls back to 8000 when that key is not set.
            countDownButton.setCountDownDuration(RemoteConfigManager.getInstance().getLong(
                    RemoteConfig.buildConfigParam(this, "AutoBoostCountDownDuration"), 8000));
            countDownButton.setVisibility(View.VISIBLE);
            // Starting is posted so that it runs after the current message, once the button has
            // been made visible and can lay out.
            countDownButton.post(new Runnable() {
                @Override
                public void run() {
                    countDownButton.startCountDown();
                }
            });
        }
    }

    @Override
    public final void onCountDownFinished() {
        logger.detail("CountDownButton onClose");
        // If the user stopped the countdown in the meantime, reaching its end no longer closes the
        // page.
        if (countDownEnabled) {
            finish();
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Confirmation dialog for turning auto boost off, opened from the popup menu.
     */
    public static final class DisableAutoBoostDialog
            extends BaseDialogFragment<AutoBoostActivity> {
        public static DisableAutoBoostDialog newInstance() {
            return new DisableAutoBoostDialog();
        }

        @Override
        public final void onStart() {
            super.onStart();
            Context context = getContext();
            if (context != null) {
                AlertDialog dialog = (AlertDialog) getDialog();
                // Button -2 is the negative button; it exists only once the dialog is shown, which
                // is why its colour is set in onStart.
                dialog.getButton(-2).setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getActivity())
                    .setTitle(R.string.a38);
            builder.messageResId = R.string.gi;
            // Only the negative button acts: it turns auto boost off and sends a
            // disable_auto_boost event tagged with this page. The positive button has no listener
            // and just closes the dialog.
            return builder.setNegativeButton(R.string.l2, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The fragment may be detached by the time the click arrives, and then nothing
                    // is changed.
                    if (getActivity() == null) {
                        return;
                    }
                    AutoBoostSettings.setAutoBoostEnabled(getActivity(), false);
                    AnalyticsManager.getInstance().sendEvent("disable_auto_boost",
                            new AnalyticsManager.ParamsBuilder().put("where", "AutoBoostPage").params);
                }
            }).setPositiveButton(R.string.td, (DialogInterface.OnClickListener) null).create();
        }
    }
}
