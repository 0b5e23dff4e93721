/*
 * Runs the cleaning screen for empty folders that were found earlier, then shows a result view and
 * a task-result card. It is entered in one of two ways. start() puts the folder list into
 * TransientDataStore, and onCreate reads it back and hands it to the presenter.
 * startWithoutCleaning() sets an intent flag, so onCreate goes straight to the "nothing to clean"
 * result. When the count animation in showCleaningProgress ends, it calls showResult. When the
 * scale animation in showResult ends, the code either shows an interstitial ad or calls
 * onAdClosedOnResume to show the task result.
 */
package com.alsato.boost.emptyfolder.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.taskresult.model.TaskResultType;
import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.alsato.boost.emptyfolder.ui.contract.CleanEmptyFolderContract;
import com.alsato.boost.emptyfolder.ui.presenter.CleanEmptyFolderPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.util.TransientDataStore;

import java.util.List;

@ProvidedBy(CleanEmptyFolderPresenter.class)
public class CleanEmptyFolderActivity extends BaseTaskResultActivity<CleanEmptyFolderContract.Presenter>
        implements CleanEmptyFolderContract.CleanEmptyFolderView {
    private static final ThinkLog logger = ThinkLog.getLogger(CleanEmptyFolderActivity.class);
    LottieAnimationView lottieView;
    /**
     * Placement name passed to showTaskResultDelayed when the result card is shown.
     */
    private ResultAdInfo taskResultManager = new ResultAdInfo("NB_EmptyFolderTaskResult");
    private View progressView;
    private TextView countText;
    private ValueAnimator countAnimator;
    private AnimatorSet animatorSet;
    private AnimatorSet secondAnimatorSet;
    /**
     * True from the start of the result scale animation until 500 ms after it ends; onBackPressed
     * ignores Back while it is set.
     */
    private boolean animating = false;
    private View resultView;
    private TextView summaryText;
    private ImageView resultImage;
    /**
     * Kept from showCleaningProgress so showResult can put the number into its summary strings.
     */
    private int cleanedCount;
    /**
     * Built in showResult and read by onAdClosedOnResume, so it stays null until showResult has
     * run.
     */
    private TaskResultType taskResult;

    /**
     * The list travels through TransientDataStore rather than the Intent, under a key that
     * onCreate must read with the same string.
     */
    public static void start(Activity activity, List<EmptyFolderItem> emptyFolderItems) {
        Intent intent = new Intent(activity, CleanEmptyFolderActivity.class);
        TransientDataStore.getInstance().put("empty_folder://empty_folders", emptyFolderItems);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The extra set here makes onCreate skip the presenter and call showResult(true) directly.
     */
    public static void startWithoutCleaning(Activity activity) {
        Intent intent = new Intent(activity, CleanEmptyFolderActivity.class);
        intent.putExtra("no_need_to_clean_empty_folder", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b4);

        progressView = findViewById(R.id.a4l);
        countText = findViewById(R.id.y9);

        lottieView = findViewById(R.id.ns);

        summaryText = findViewById(R.id.a21);
        resultView = findViewById(R.id.a3c);
        
        showInterstitialAd("I_EmptyFolderTaskResult");

        // Work starts only on a fresh launch; an activity recreated from saved state does not read
        // the store or restart cleaning.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            boolean noNeedToClean = intent.getBooleanExtra("no_need_to_clean_empty_folder", false);
            if (noNeedToClean) {
                showResult(true);
            } else {
                // Reads the list under the same key that start() used; the presenter receives it
                // as a raw List.
                List emptyFolderItems = (List) TransientDataStore.getInstance().pop("empty_folder://empty_folders");
                presenterHolder.getPresenter().onEmptyFoldersFound(emptyFolderItems);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }

        if (secondAnimatorSet != null) {
            secondAnimatorSet.removeAllListeners();
            secondAnimatorSet.cancel();
            secondAnimatorSet = null;
        }

        // Listeners are removed before cancel() because cancelling a ValueAnimator also delivers
        // onAnimationEnd, which would otherwise call showResult on a destroyed activity.
        if (countAnimator != null) {
            countAnimator.removeAllUpdateListeners();
            countAnimator.removeAllListeners();
            countAnimator.cancel();
            countAnimator = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (animating) {
            // If current is animation, back key event is disabled
            return;
        }

        super.onBackPressed();
    }

    @Override
    public final void onAdClosedOnResume() {
        // Shows the task-result card 500 ms later using taskResult and resultImage, so showResult
        // must have run first; it is also called directly when no interstitial is shown.
        showTaskResultDelayed(11, taskResult, taskResultManager, resultImage, 500);
    }

    /**
     * Animates the displayed number from 0 up to count over 4000 ms; for example, count 12 climbs
     * 0, 1, … 12. It also runs for count 0, showing 0 for 4 s. At the end it stops the looping
     * Lottie animation started in showCleanStart, sets the exact final number and shows the
     * result.
     */
    @Override
    public final void showCleaningProgress(int count) {
        logger.detail("empty folders cleaned: " + String.valueOf(count));
        cleanedCount = count;

        progressView.setVisibility(View.VISIBLE);

        countAnimator = ValueAnimator.ofInt(0, count);
        countAnimator.setDuration(4000);
        countAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        countAnimator.addUpdateListener(this::updateCountText);
        countAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (lottieView.isAnimating()) {
                    lottieView.cancelAnimation();
                }

                countText.setText(String.valueOf(count));

                showResult(false);
            }
        });
        countAnimator.start();

        AnalyticsManager.getInstance().sendEvent("clean_empty_folder", null);
    }

    private void updateCountText(ValueAnimator valueAnimator) {
        // An ofInt animator yields Integer values, so this cast unboxes the current step.
        int cleanCount = (int) valueAnimator.getAnimatedValue();
        countText.setText(String.valueOf(cleanCount));
    }

    /**
     * noNeedToClean picks between the "nothing to clean" strings and the strings that include
     * cleanedCount. It then swaps the progress views for the result view and grows resultImage
     * from scale 0 to 1 over 500 ms.
     */
    private void showResult(boolean noNeedToClean) {
        lottieView.setVisibility(View.GONE);
        progressView.setVisibility(View.INVISIBLE);
        resultView.setVisibility(View.VISIBLE);

        if (noNeedToClean) {
            summaryText.setText(R.string.a0v);

            taskResult = new TaskResultType(getString(R.string.a3u),
                    getString(R.string.a0v));
        } else {
            summaryText.setText(getString(R.string.a0w, cleanedCount));
            taskResult = new TaskResultType(getString(R.string.a3u),
                    getString(R.string.a1p, cleanedCount));
        }

        // resultImage is looked up here, not in onCreate, so updateScale and onAdClosedOnResume
        // depend on this line having run.
        resultImage = findViewById(R.id.kx);
        resultImage.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.0f);
        valueAnimator.addUpdateListener(this::updateScale);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Delay 500 ms before handling the result
                new Handler().postDelayed(this::onResultAnimationFinished, 500);
            }

            // animating is cleared before the finishing check so that Back is never left blocked.
            // If showInterstitialAdInTaskResult returns false, the result card is shown at once;
            // otherwise it waits for a later onAdClosedOnResume call.
            private void onResultAnimationFinished() {
                animating = false;
                if (isFinishing()) {
                    return;
                }

                if (!showInterstitialAdInTaskResult()) {
                    onAdClosedOnResume();
                }
            }
        });
        valueAnimator.start();
    }

    private void updateScale(ValueAnimator valueAnimator) {
        // Runs from 0 to 1.0, so the image grows from nothing to full size.
        float scale = (float) valueAnimator.getAnimatedValue();
        resultImage.setScaleX(scale);
        resultImage.setScaleY(scale);
    }

    /**
     * Plays frames 0–16 once as an intro, then switches to frames 16–76 on an endless loop. The
     * listener removes itself first so that it fires only for the intro and not for the looping
     * playback.
     */
    @Override
    public final void showCleanStart() {

        lottieView.setMinAndMaxFrame(0, 16);
        lottieView.playAnimation();
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lottieView.removeAllAnimatorListeners();

                lottieView.setMinAndMaxFrame(16, 76);
                lottieView.setRepeatCount(ValueAnimator.INFINITE);
                lottieView.playAnimation();
            }
        });

    }
}
