/*
 * Runs the junk-cleaning screen and then the task result. startWithJunk stores the selected
 * summary in TransientDataStore and passes its total size as an extra. startWithoutJunk sets a
 * flag that makes onCreate jump straight to the "nothing to clean" result. The result animation
 * needs two events, in either order: the 5-second cleaning animation ending (animationDone) and
 * the presenter reporting the cleaned size through showCleanedSize (junkCleaned). Whichever comes
 * second starts startResultAnimation, which hands off to showResult. showResult then goes either
 * to an interstitial or to the task result page. The colours move from danger through warning to
 * safe, and back presses are ignored while the result image animates.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.taskresult.model.TaskResultType;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.model.JunkItemSummary;
import com.alsato.boost.junkclean.ui.contract.CleanJunkContract;
import com.alsato.boost.junkclean.ui.presenter.CleanJunkPresenter;
import com.alsato.boost.junkclean.ui.view.JunkCleaningView;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.util.FileSizeUtils;
import com.welvelix.common.util.TransientDataStore;

@ProvidedBy(CleanJunkPresenter.class)
public class CleanJunkActivity extends BaseTaskResultActivity<CleanJunkContract.Presenter>
        implements CleanJunkContract.View2 {

    private static final ThinkLog LOG = ThinkLog.getLogger(CleanJunkActivity.class);

    /**
     * Key shared by startWithJunk, which puts the summary, and onCreate, which pops it; the
     * summary travels through this in-memory store rather than the Intent.
     */
    private static final String KEY_JUNKS_SELECTED = "junk_clean://selected_junk_items";
    /**
     * Read into junkSize in onCreate, defaulting to 0 when absent, as on the startWithoutJunk
     * path.
     */
    private static final String EXTRA_JUNK_SIZE = "junk_size";

    /**
     * Ad placement info handed to showTaskResultDelayed together with the result item.
     */
    private ResultAdInfo taskResultStore = new ResultAdInfo("NB_JunkCleanTaskResult");

    TextView sizeText;
    TextView unitText;
    private TextView titleText;
    private ImageView resultImage;
    ColorfulBgView bgView;
    private JunkCleaningView cleaningView;
    /**
     * Total junk size in bytes from the Intent; both counters and the result text are derived from
     * it, not from the size the presenter reports.
     */
    long junkSize;

    /**
     * junkCleaned and animationDone are the two halves of the handshake that starts the result
     * animation; each setter checks the other flag.
     */
    boolean junkCleaned = false;
    boolean animationDone = false;

    /**
     * Both sets are kept so they can be cancelled without firing their end listeners when
     * restarted or when the activity is destroyed.
     */
    private AnimatorSet cleaningAnimatorSet;
    private AnimatorSet finishAnimatorSet;

    /**
     * True from the start of the result-image scale until the 500 ms delay after it runs;
     * onBackPressed is ignored meanwhile.
     */
    private boolean inFinishAnimation = false;
    private TaskResultType resultItem;

    public static void startWithJunk(Activity context, JunkItemSummary junkSummary) {
        Intent intent = new Intent(context, CleanJunkActivity.class);
        TransientDataStore.getInstance().put(KEY_JUNKS_SELECTED, junkSummary);
        intent.putExtra(EXTRA_JUNK_SIZE, junkSummary.totalSize);
        context.startActivity(intent);

        // Zero enter and exit animations, so the screen appears without a transition.
        context.overridePendingTransition(0, 0);
    }

    public static void startWithoutJunk(Activity context) {
        Intent intent = new Intent(context, CleanJunkActivity.class);
        intent.putExtra("no_need_to_clean_junk", true);
        context.startActivity(intent);

        context.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b5);

        bgView = (ColorfulBgView) findViewById(R.id.bg);
        ThemeColorManager tcm = ThemeColorManager.getInstance(this);
        ThemeColorManager.ColorTriple colors = tcm.dangerColors;
        // Starts in the danger colour; showCleanStart fades it to warning and startResultAnimation
        // fades warning to safe.
        setStatusColor(colors.secondColor);
        bgView.setColors(colors.secondColor, colors.secondColor);

        cleaningView = (JunkCleaningView) findViewById(R.id.m1);
        sizeText = (TextView) findViewById(R.id.a1g);
        unitText = (TextView) findViewById(R.id.a1h);
        titleText = (TextView) findViewById(R.id.a21);

        Intent intent = getIntent();
        junkSize = intent.getLongExtra(EXTRA_JUNK_SIZE, 0L);

        // Requested on every onCreate, before the check on savedInstanceState.
        showInterstitialAd("I_JunkCleanTaskResult");

        // Only a first creation starts work; a recreated activity neither pops the summary again
        // nor calls startCleaning.
        if (savedInstanceState == null) {
            boolean noNeedToCleanJunk = intent.getBooleanExtra("no_need_to_clean_junk", false);
            if (noNeedToCleanJunk) {
                showResult(true);
            } else {
                JunkItemSummary junksSelected = (JunkItemSummary)
                        TransientDataStore.getInstance().pop(KEY_JUNKS_SELECTED);
                CleanJunkContract.Presenter presenter = presenterHolder.getPresenter();
                presenter.startCleaning(junksSelected);
            }
        }

        RemindManager remindManager = RemindManager.getInstance(this);
        remindManager.dismissNotification(0);
    }

    @Override
    public void onDestroy() {
        // removeAllListeners comes before cancel because cancel delivers onAnimationEnd, which
        // would otherwise start the result animation or showResult on a destroyed activity.
        if (cleaningView != null) {
            cleaningView.stopAnimation();
        }
        if (cleaningAnimatorSet != null) {
            cleaningAnimatorSet.removeAllListeners();
            cleaningAnimatorSet.cancel();
            cleaningAnimatorSet = null;
        }
        if (finishAnimatorSet != null) {
            finishAnimatorSet.removeAllListeners();
            finishAnimatorSet.cancel();
            finishAnimatorSet = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!inFinishAnimation) {
            super.onBackPressed();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public final void showCleanedSize(long cleanedSize) {
        // cleanedSize is only logged; the displayed numbers come from junkSize. If the cleaning
        // animation has not finished yet, its end listener starts the result animation instead.
        junkCleaned = true;
        LOG.detail("junk cleaned: " + cleanedSize);
        if (animationDone) {
            startResultAnimation();
        }

        AnalyticsManager.getInstance().sendEvent("clean_junk", null);
    }

    final void startResultAnimation() {
        // Continues from 20%, where the cleaning animation stopped, down to 0; for junkSize 100 MB
        // the counter runs 20 MB to 0.
        ValueAnimator sizeAnim = ValueAnimator.ofFloat(0.2f, 0);
        sizeAnim.setInterpolator(new LinearInterpolator());
        sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float fration = (float) animation.getAnimatedValue();
                // The float product is truncated to whole bytes before formatting into a number
                // and unit pair.
                long size = (long) (junkSize * fration);
                Pair<String, String> sizes = FormatUtils.formatFileSize(size);
                sizeText.setText(sizes.first);
                unitText.setText(sizes.second);
            }
        });
        ThemeColorManager tcm = ThemeColorManager.getInstance(this);
        ThemeColorManager.ColorTriple startColors = tcm.warningColors;
        ThemeColorManager.ColorTriple endColors = tcm.safeColors;
        ValueAnimator colorAnim = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                startColors.secondColor,
                endColors.secondColor);
        colorAnim.setInterpolator(new LinearInterpolator());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                setStatusColor(color);
                bgView.setColors(color, color);
            }
        });

        // The old set is cancelled with its listeners removed so its end cannot call showResult a
        // second time.
        if (finishAnimatorSet != null) {
            finishAnimatorSet.removeAllListeners();
            finishAnimatorSet.cancel();
        }
        finishAnimatorSet = new AnimatorSet();
        finishAnimatorSet.playTogether(sizeAnim, colorAnim);
        // The set's duration overrides both child animators, so size and colour finish together
        // after 2000 ms.
        finishAnimatorSet.setDuration(2000);
        finishAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showResult(false);
            }
        });

        finishAnimatorSet.start();
    }

    private void setStatusColor(int color) {
        // Status bar colouring exists only on API 21 and above; older devices change only the
        // background view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * noNeedToCleanJunk is true only on the startWithoutJunk path, where a fixed message and
     * colour replace the size text.
     */
    private void showResult(boolean noNeedToCleanJunk) {
        cleaningView.stopAnimation();
        cleaningView.setVisibility(View.GONE);
        sizeText.setVisibility(View.GONE);
        unitText.setVisibility(View.GONE);
        // The last-clean time is recorded on both paths, including when nothing needed cleaning.
        JunkCleanSettings.setLastCleanJunkTime(this, System.currentTimeMillis());

        String sizeString = getString(R.string.a06,
                FileSizeUtils.formatSize(this.junkSize));
        if (noNeedToCleanJunk) {
            titleText.setText(R.string.a0r);
            int color = ContextCompat.getColor(this, R.color.j8);
            setStatusColor(color);
            bgView.setColors(color, color);
        } else {
            titleText.setText(sizeString);
        }

        if (noNeedToCleanJunk) {
            // resultItem is built here and read later by onAdClosedOnResume, so the task result
            // page can only be shown after showResult has run.
            resultItem = new TaskResultType(getString(R.string.a41),
                    getString(R.string.a0r));
        } else {
            resultItem = new TaskResultType(getString(R.string.a41),
                    sizeString);
        }

        resultImage = (ImageView) findViewById(R.id.kx);
        resultImage.setVisibility(View.VISIBLE);

        // Scales the result image from 0 to full size over 500 ms.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                resultImage.setScaleX(fraction);
                resultImage.setScaleY(fraction);
            }
        });
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                inFinishAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Wait briefly before showing the interstitial ad or the task result
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the finishing check so back works again even
                        // on the early return.
                        inFinishAnimation = false;
                        if (isFinishing()) {
                            return;
                        }
                        // When showInterstitialAdInTaskResult returns false, the result page is
                        // shown straight away through onAdClosedOnResume; when it returns true,
                        // this callback does not show it.
                        if (!showInterstitialAdInTaskResult()) {
                            onAdClosedOnResume();
                        }
                    }
                }, 500);
            }
        });
        anim.start();
    }

    @Override
    public void onAdClosedOnResume() {
        // Uses the resultItem and resultImage that showResult set up.
        showTaskResultDelayed(1, resultItem, taskResultStore, resultImage, 500);
    }

    @Override
    public final void showCleanStart() {
        // Starts the cleaning view and a 5-second set: the counter falls from 100% to 20% of
        // junkSize while the colour fades from danger to warning; 50 MB counts from 50 MB down to
        // 10 MB.
        cleaningView.start();
        ValueAnimator sizeAnim = ValueAnimator.ofFloat(1, 0.2f);
        sizeAnim.setInterpolator(new LinearInterpolator());
        sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float fration = (float) animation.getAnimatedValue();
                long size = (long) (junkSize * fration);
                Pair<String, String> sizes = FormatUtils.formatFileSize(size);
                sizeText.setText(sizes.first);
                unitText.setText(sizes.second);
            }
        });

        ThemeColorManager tcm = ThemeColorManager.getInstance(this);
        ThemeColorManager.ColorTriple startColors = tcm.dangerColors;
        ThemeColorManager.ColorTriple endColors = tcm.warningColors;
        ValueAnimator colorAnim = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                startColors.secondColor,
                endColors.secondColor);
        colorAnim.setInterpolator(new LinearInterpolator());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                setStatusColor(color);
                bgView.setColors(color, color);
            }
        });
        // As in startResultAnimation, a previous set is cancelled silently so its end listener
        // cannot flip animationDone.
        if (cleaningAnimatorSet != null) {
            cleaningAnimatorSet.removeAllListeners();
            cleaningAnimatorSet.cancel();
        }
        cleaningAnimatorSet = new AnimatorSet();
        cleaningAnimatorSet.playTogether(sizeAnim, colorAnim);
        cleaningAnimatorSet.setDuration(5000);
        cleaningAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is set first, so a showCleanedSize arriving later still sees it and
                // starts the result animation.
                animationDone = true;
                if (junkCleaned) {
                    startResultAnimation();
                }
            }
        });
        cleaningAnimatorSet.start();
    }
}
