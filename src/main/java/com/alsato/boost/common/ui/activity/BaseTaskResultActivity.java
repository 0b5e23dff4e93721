/*
 * Base activity that adds a result fragment into a fixed container and, when the user leaves it,
 * can show an interstitial ad before finishing. Each ad step picks between the shared AdManager,
 * keyed by placement, and a presenter owned by this activity, by checking RemoteConfig at call
 * time. showInterstitialAd must run first, so that the later loaded and show checks find an ad.
 * Once the fragment exists, back presses go to onActionClick. A successful show sets flags so that
 * the subclass's onAdClosedOnResume runs on the next onPostResume. The handler holds the delayed
 * work that onDestroy clears.
 */
package com.alsato.boost.common.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.taskresult.ResultFragment;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.taskresult.model.TaskResultType;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.presenter.Presenter;

public abstract class BaseTaskResultActivity<P extends Presenter> extends BaseActivity<P> implements ResultFragment.TaskResultListener {
    private static final ThinkLog LOGGER = ThinkLog.getLogger(BaseTaskResultActivity.class);

    private Handler handler;
    private ResultFragment taskResultFragment;

    /**
     * Never read in the code here.
     */
    private boolean backPressHandled = false;


    /**
     * Ad placement of the interstitial ad
     */
    private String adPlacement;

    /**
     * Intersitial ad shown in the task result page
     */
    InterstitialAdPresenter interstitialAd;

    /**
     * Is interstitial ad already being shown
     */
    private boolean hasShownAd = false;

    /**
     * Whether onAdClosedOnResume should be called on the next onPostResume
     */
    private boolean shouldShowAdOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public void onBackPressed() {
        if (taskResultFragment == null) {
            super.onBackPressed();
            return;
        }

        // Back presses are dropped while the result fragment is animating, so the activity cannot
        // finish in the middle of it.
        if (taskResultFragment.animating) {
            return;
        }

        onActionClick();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Deferred until the activity has fully resumed
        final boolean shouldShowAdOnResume = this.shouldShowAdOnResume;
        this.shouldShowAdOnResume = false;

        if (shouldShowAdOnResume) {
            onAdClosedOnResume();
        }
    }

    /**
     * Loads the interstitial ad for the given placement
     */
    protected final void showInterstitialAd(String adPlacement) {
        // In the AdManager branch only the placement is stored, because later steps look the ad up
        // by it. The other branch destroys any previous presenter before it creates and loads a
        // new one.
        if (RemoteConfig.shouldSupportCrossActivityInterstitialAdsForPerform(this)) {
            this.adPlacement = adPlacement;

            AdManager.getInstance().loadInterstitialAd(this, adPlacement);
        } else {
            if (interstitialAd != null) {
                interstitialAd.destroy(this);
            }

            interstitialAd = AdManager.getInstance().createInterstitialPresenter(this, adPlacement);

            interstitialAd.loadAd(this);
        }
    }

    /**
     * Shows the interstitial through the same branch that loaded it and returns whether it was
     * shown. Only a successful show marks hasShownAd and schedules onAdClosedOnResume, so a failed
     * show leaves the flow able to try again.
     */
    private boolean getContext() {
        boolean actuallyShown;
        if (RemoteConfig.shouldSupportCrossActivityInterstitialAdsForPerform(this)) {
            actuallyShown = AdManager.getInstance().showInterstitialAd(this, adPlacement);
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                actuallyShown = interstitialAd.showAd(this);
            } else {
                actuallyShown = false;
            }
        }

        if (actuallyShown) {
            shouldShowAdOnResume = true;
            hasShownAd = true;
        }

        return actuallyShown;
    }

    protected abstract void onAdClosedOnResume();


    public final boolean showInterstitialAdInTaskResult() {
        // A second RemoteConfig check gates this; when it is off, no ad is attempted and false is
        // returned.
        if (RemoteConfig.shouldShowInterstitialAdBeforeTaskResult(this)) {
            return getContext();
        }

        LOGGER.detail("Should not show interstitial ad before task result page");
        return false;
    }


    protected final void showTaskResult(TaskResultType taskResultType, ResultAdInfo resultAdInfo, ImageView imageViewToMorph) {
        // Commits right away, with the fixed source value 10 and no delay.
        showTaskResultDelayed(10, taskResultType, resultAdInfo, imageViewToMorph, 0);
    }

    protected final void showTaskResultDelayed(int source, TaskResultType resultType, ResultAdInfo resultAdInfo, ImageView imageViewToMorph, int delayMillis) {
        // A delay of 0 or less adds the fragment now. A positive delay posts commitTaskResult,
        // which checks isFinishing again when it runs.
        if (delayMillis <= 0) {
            taskResultFragment = ResultFragment.newInstance(source, resultType, resultAdInfo, imageViewToMorph);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            try {
                // commitAllowingStateLoss lets the add go through even after state has been saved.
                // Any exception is logged and reported instead of crashing the activity.
                transaction.add(R.id.nx, taskResultFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                LOGGER.error(e);
                Crashlytics.logException(e);
            }
        } else {
            handler.postDelayed(() -> commitTaskResult(source, resultType, resultAdInfo, imageViewToMorph, R.id.nx), delayMillis);
        }
    }

    /**
     * Adds the result fragment unless the activity is finishing.
     */
    private void commitTaskResult(int source, TaskResultType resultType, ResultAdInfo resultAdInfo, ImageView imageViewToMorph, int id) {
        if (isFinishing()) {
            return;
        }

        taskResultFragment = ResultFragment.newInstance(source, resultType, resultAdInfo, imageViewToMorph);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        try {
            transaction.add(id, taskResultFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            LOGGER.error(e);
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the fragment and drops pending handler work, so that neither a delayed commit
        // nor finishAfterProgressDialog runs after destroy.
        if (taskResultFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(taskResultFragment).commitAllowingStateLoss();
            taskResultFragment = null;
        }
        handler.removeCallbacksAndMessages(null);

        if (interstitialAd != null) {
            interstitialAd.destroy(this);
        }

        super.onDestroy();
    }

    @Override
    public final void onActionClick() {
        // After an ad has been shown, the activity just finishes. Otherwise, when an ad is loaded,
        // it is shown at once, or a progress dialog that can't be cancelled is shown first and the
        // ad follows 1000 ms later. With no loaded ad, the activity finishes straight away.
        if (!hasShownAd) {
            boolean shouldPreparingAd;
            if (RemoteConfig.shouldSupportCrossActivityInterstitialAdsForPerform(this)) {
                shouldPreparingAd = AdManager.getInstance().isInterstitialAdLoaded(this, adPlacement);
            } else {
                shouldPreparingAd = interstitialAd != null && interstitialAd.isLoaded();
            }

            if (shouldPreparingAd) {
                boolean shouldPresentPreparingAdProgressDialog = RemoteConfig.shouldShowPreparingAdForTaskResult(this);
                if (shouldPresentPreparingAdProgressDialog) {
                    ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment.Builder(this)
                        .setMessageRes(R.string.rr)
                        .disableCancel().build("preparingAd");

                    progressDialogFragment.showWithTag(this, "ProgressDialogFragment");

                    // The return skips the finish below, so finishing happens only in the delayed
                    // callback.
                    handler.postDelayed(() -> finishAfterProgressDialog(progressDialogFragment), 1000);
                    return;
                }

                getContext();
            }

            finish();
            return;
        }

        finish();
    }

    private void finishAfterProgressDialog(ProgressDialogFragment progressDialogFragment) {
        // If the dialog is no longer attached when the delay ends, nothing here shows the ad or
        // finishes the activity.
        if (isFinishing()) {
            return;
        }

        if (progressDialogFragment.isAdded()) {
            if (progressDialogFragment.getActivity() != null) {
                progressDialogFragment.dismissInHost(this);
                getContext();
                finish();
            }
        }
    }
}
