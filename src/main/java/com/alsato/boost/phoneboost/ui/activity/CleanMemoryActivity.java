/*
 * Runs the memory-clean screen and its closing animation. On the first creation, onCreate either
 * shows the "nothing to clean" result at once or takes the app collection out of
 * TransientDataStore and asks the presenter to clean it. The presenter reports back through
 * showCleaningStart, which starts the boosting view, and showCleanResult, which stores the totals.
 * When the boosting view calls onBoostFinished, showResult fills in the texts and scales the icon
 * in. After a further 500 ms it shows an interstitial, or goes straight to the task result. Back
 * presses are ignored while that animation runs.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.taskresult.model.TaskResultType;
import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.alsato.boost.phoneboost.ui.presenter.CleanMemoryPresenter;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.TransientDataStore;

import java.util.Collection;

/**
 * Activity whose presenter is a CleanMemoryPresenter, supplied through the ProvidedBy annotation
 * and reached as presenterHolder.getPresenter().
 */
@ProvidedBy(value = CleanMemoryPresenter.class)
public class CleanMemoryActivity extends BaseTaskResultActivity<CleanMemoryContract.CleanMemoryPresenterActions>
        implements CleanMemoryContract.CleanMemoryView, PhoneBoostingView.Listener {

    private PhoneBoostingView boostingView;
    private ImageView iconView;
    private TextView primaryText;
    private TextView secondaryText;
    /**
     * Ad info passed to showTaskResultDelayed when the result screen is shown.
     */
    private ResultAdInfo taskResultId = new ResultAdInfo("NB_MemoryBoostTaskResult");
    /**
     * Stays null until showResult builds it, and onAdClosedOnResume passes it on, so that method
     * depends on showResult having run first.
     */
    private TaskResultType resultInfo;
    /**
     * Set only by showCleanResult; if that never runs before the boost finishes, the result shows
     * zero.
     */
    private long cleanedSize = 0;
    private int cleanedCount = 0;
    /**
     * True from the start of the icon animation until 500 ms after it ends, and onBackPressed
     * ignores presses while it is set.
     */
    private boolean animating = false;
    /**
     * Chooses whether the result shows a count of apps or a freed size; it is read from the intent
     * only on the first onCreate.
     */
    private boolean appMode = false;

    /**
     * Opens MainActivity with a feature action instead of this activity, storing the apps under
     * the same key that onCreate later pops.
     */
    public static void launchFeaturePage(Activity activity, Collection<RunningApp> apps) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("action_jump_feature_page_clean_memory");
        TransientDataStore.getInstance().put("phone_boost://selected_media_items", apps);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Launch this activity with apps to clean.
     */
    public static void launchWithSelection(Activity activity, Collection<RunningApp> apps, boolean appMode) {
        // The apps travel through TransientDataStore rather than as intent extras, under the key
        // that onCreate pops.
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        intent.putExtra("no_need_to_clean_memory", false);
        intent.putExtra("is_app_mode", appMode);
        if (apps != null) {
            TransientDataStore.getInstance().put("phone_boost://selected_media_items", apps);
        }
        activity.startActivity(intent);
        // Passing 0 for both animations switches off the window transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Launch this activity without cleaning anything.
     */
    public static void launchWithoutClean(Activity activity) {
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        // With this flag set, onCreate skips the presenter and shows the result straight away.
        intent.putExtra("no_need_to_clean_memory", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b6);
        boostingView = findViewById(R.id.py);
        iconView = findViewById(R.id.kx);
        primaryText = findViewById(R.id.a21);
        secondaryText = findViewById(R.id.a1g);
        boostingView.setPhoneBoostingViewListener(this);

        // Shown on every onCreate, including recreation, unlike the clean request below.
        showInterstitialAd("I_MemoryBoostTaskResult");

        // Below code is executed on first created, but is not executed on screen rotation
        if (savedInstanceState == null) {
            boolean noNeedToCleanMemory = getIntent().getBooleanExtra("no_need_to_clean_memory", false);
            if (noNeedToCleanMemory) {
                boostingView.setVisibility(View.GONE);
                showResult(true);
            } else {
                appMode = getIntent().getBooleanExtra("is_app_mode", false);
                // Calling pop takes the collection out of the store, so a second creation cannot
                // clean the same selection again.
                Collection<RunningApp> runningApps = (Collection<RunningApp>) TransientDataStore.getInstance().pop("phone_boost://selected_media_items");
                presenterHolder.getPresenter().cleanApps(runningApps);
            }
        }

        // Dismiss mem boost notification
        RemindManager.getInstance(this).dismissNotification(1);
    }

    @Override
    public void onDestroy() {
        // Stops the boosting view's own work before the activity is torn down.
        boostingView.stopBoosting();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked only during the icon animation and the 500 ms wait that follows it.
        if (!animating) {
            super.onBackPressed();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showCleaningStart() {
        boostingView.startBoosting();
    }

    @Override
    public void showCleanResult(long appSize, int appCount) {
        cleanedSize = appSize;
        cleanedCount = appCount;
        AnalyticsManager.getInstance().sendEvent("clean_memory", null);
    }

    @Override
    public void onAdClosedOnResume() {
        // Shows the result built by showResult, with the icon as the anchor view and a 500 ms
        // delay.
        showTaskResultDelayed(2, resultInfo, taskResultId, iconView, 500);
    }

    @Override
    public void onBoostFinished() {
        // Called by the boosting view when its animation completes; by then showCleanResult should
        // have stored the totals.
        showResult(false);
    }

    /**
     * Builds the texts and resultInfo, then scales the icon from 0 to 1. The animation takes 700
     * ms when nothing was cleaned and 500 ms after a clean.
     */
    private void showResult(boolean dontNeedToClean) {
        String resultFooter;
        long timeToDismissBoosting = 700;
        if (!dontNeedToClean) {
            if (appMode) {
                // The count both picks the plural form and fills its format argument; for example,
                // 3 apps gives the "other" form with 3 inserted.
                primaryText.setText(getResources().getQuantityString(R.plurals.a, cleanedCount, cleanedCount));
                primaryText.setVisibility(View.VISIBLE);
                secondaryText.setVisibility(View.VISIBLE);
                resultFooter = getResources().getQuantityString(R.plurals.h, cleanedCount, cleanedCount);
            } else {
                // In size mode the freed byte count is formatted once for the headline and again
                // inside the footer string.
                primaryText.setText(AndroidUtils.formatFileSize(cleanedSize));
                primaryText.setVisibility(View.VISIBLE);
                secondaryText.setVisibility(View.VISIBLE);
                resultFooter = getString(R.string.a0q, AndroidUtils.formatFileSize(cleanedSize));
            }
            timeToDismissBoosting = 500;
        } else {
            // With nothing cleaned, the same footer text also becomes the headline, and the
            // secondary line is hidden but keeps its space.
            resultFooter = getString(R.string.a0r);
            primaryText.setVisibility(View.VISIBLE);
            primaryText.setText(resultFooter);
            secondaryText.setVisibility(View.INVISIBLE);
        }

        // Pairs a fixed title string with the footer chosen above, for later use by
        // onAdClosedOnResume.
        resultInfo = new TaskResultType(getString(R.string.a4c), resultFooter);
        iconView.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Both axes get the same animated value, so the icon grows evenly from nothing to
                // full size.
                iconView.setScaleX(value);
                iconView.setScaleY(value);
            }
        });
        valueAnimator.setDuration(timeToDismissBoosting);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Waits another 500 ms after the scale animation before moving on, and animating
                // stays true for that time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        // Stops here if the activity is already closing, so no ad or result is
                        // shown on a screen that is going away.
                        if (isFinishing()) {
                            return;
                        }
                        // When showInterstitialAdInTaskResult returns false, the result is shown
                        // directly through onAdClosedOnResume.
                        if (!showInterstitialAdInTaskResult()) {
                            onAdClosedOnResume();
                        }
                    }
                }, 500);
            }
        });
        valueAnimator.start();
    }
}
