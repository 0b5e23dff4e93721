/*
 * Runs a hibernation screen for a set of selected apps, then shows a result page and finally the
 * task result. A static start method puts the app set in TransientDataStore and sets the static
 * mode flag before launching. onCreate takes that set back, asks the presenter to start
 * hibernating, and schedules one 2-second icon animation per app on a Handler. When the last slot
 * ends, or back or the title-bar back is pressed, finishHibernation switches to the result page,
 * which scales in the result icon and then shows an interstitial or the task result.
 * mIsHibernating stops late Handler callbacks, and mIsAnimating blocks back while the result
 * animates.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.batterysaver.model.PackageName;
import com.alsato.boost.batterysaver.ui.contract.HibernateAppContract;
import com.alsato.boost.batterysaver.ui.presenter.HibernateAppPresenter;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.glide.PackageIconModel;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.taskresult.model.TaskResultType;
import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.networkanalysis.NetworkNameProvider;
import com.alsato.boost.networkanalysis.model.AppInfo;
import com.alsato.boost.networkanalysis.ui.view.CircleView;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.TransientDataStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ProvidedBy(HibernateAppPresenter.class)
public class HibernateAppActivity extends BaseTaskResultActivity<HibernateAppContract.HibernateAppPresenterActions>
        implements HibernateAppContract.HibernateAppView {

    private static final ThinkLog LOG = ThinkLog.getLogger(HibernateAppActivity.class);

    /**
     * Boolean extra set only by startWithoutHibernation; when it is true, onCreate goes straight
     * to the result page and runs no app animations.
     */
    private static final String EXTRA_KEY_NOT_TO_FORCE_STOP = "no_need_to_hibernate";
    /**
     * Int extra read in onNewIntent; when the extra is missing it reads as -1 and is ignored.
     */
    private static final String EXTRA_KEY_HIBERNATE_COUNT = "key_total_hibernated_size";

    /**
     * Key under which the start methods leave the selected app set for onCreate to pop.
     */
    private static final String KEY_SELECTED_HIBERNATE_APPS = "hibernate_app://selected_hibernate_apps";

    private TitleBar mTitleBar;
    private ImageView mResultIcon;
    private TextView mResultText;
    private TextView mResultDetailText;

    private View mScanningView;
    private TextView mCountText;
    private ObjectAnimator mRotateAnimator;

    ImageView mAppIconView;
    private CircleView mCircleView;

    /**
     * Static, so a start method sets it before startActivity and the new instance reads it in
     * onCreate and later. It picks the title, ad slots and result strings, and because every
     * instance shares it, the most recent start call wins.
     */
    private static boolean sIsBatterySaverMode = true;

    private ResultAdInfo mBatterySaverTaskResult
            = new ResultAdInfo("NB_BatterySaverTaskResult");
    private ResultAdInfo mNetworkTaskResult
            = new ResultAdInfo("NB_NetworkAnalysisTaskResult");

    /**
     * True from the start of the result icon scale until 1.5 s after it ends; onBackPressed
     * ignores back during that time.
     */
    private boolean mIsAnimating = false;
    /**
     * True while per-app icon animations are scheduled; finishHibernation clears it so that
     * pending Handler callbacks stop doing work.
     */
    private boolean mIsHibernating = false;
    /**
     * Index of the icon animated most recently; pressing back during hibernation reports it as the
     * hibernated count.
     */
    private int mCurrentIndex = 0;

    /**
     * Null until showHibernateResultPage has run; onAdClosedOnResume passes it on to the base
     * class.
     */
    private TaskResultType mResultInfo;
    private boolean mNoNeedToHibernate = false;

    /**
     * Battery-saver entry point: the set travels through the transient store rather than the
     * Intent, and the mode flag is set before launching.
     */
    public static void startForBatterySaver(Activity activity, Set<PackageName> removePackageNames) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);

        TransientDataStore.getInstance().put(KEY_SELECTED_HIBERNATE_APPS, removePackageNames);
        sIsBatterySaverMode = true;

        activity.startActivity(intent);
    }

    public static void startForNetworkAnalysis(Activity activity, Set<AppInfo> removePackageNames) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);

        TransientDataStore.getInstance().put(KEY_SELECTED_HIBERNATE_APPS, removePackageNames);
        sIsBatterySaverMode = false;

        activity.startActivity(intent);
    }

    /**
     * Opens directly on the result page in battery-saver mode; no app set is stored, so onCreate
     * never pops one.
     */
    public static void startWithoutHibernation(Activity activity) {
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(EXTRA_KEY_NOT_TO_FORCE_STOP, true);
        sIsBatterySaverMode = true;

        activity.startActivity(intent);
    }

    /**
     * Shows the task result for the current mode, using the result info built by
     * showHibernateResultPage and the native ad slot that matches the mode, with a delay argument
     * of 500.
     */
    @Override
    public final void onAdClosedOnResume() {
        if (sIsBatterySaverMode) {
            showTaskResultDelayed(6, mResultInfo, mBatterySaverTaskResult, mResultIcon, 500);
            return;
        }
        showTaskResultDelayed(7, mResultInfo, mNetworkTaskResult, mResultIcon, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.br);

        mResultIcon = findViewById(R.id.kx);
        mResultText = findViewById(R.id.a21);
        mResultDetailText = findViewById(R.id.a1g);

        mScanningView = findViewById(R.id.a4t);

        mTitleBar = findViewById(R.id.w7);
        ArrayList<TitleBar.TitleAction> titleActions = new ArrayList<>();

        TitleBar.Configure titleBarCfg = mTitleBar.getConfigure();
        // The title and, below, the ad slots depend on sIsBatterySaverMode, which the launching
        // start method has already set.
        titleBarCfg.setTitle(TitleBar.TitleMode.View, sIsBatterySaverMode ? R.string.a39 : R.string.a47)
                .setBackButtonClickListener((View.OnClickListener) view -> onTitleBarAction(view))
                .setButtons(titleActions);
        titleBarCfg.apply();

        if (sIsBatterySaverMode) {
            showInterstitialAd("I_BatterySaverTaskResult");
            AdManager.getInstance().preloadNativeBannerAd(this, mBatterySaverTaskResult.text);
        } else {
            showInterstitialAd("I_NetworkAnalysisTaskResult");
            AdManager.getInstance().preloadNativeBannerAd(this, mNetworkTaskResult.text);
        }

        // Runs only on a fresh start; after recreation the transient set is not read again and
        // hibernation is not restarted.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mNoNeedToHibernate = intent.getBooleanExtra(EXTRA_KEY_NOT_TO_FORCE_STOP, false);
            if (mNoNeedToHibernate) {
                showHibernateResultPage(true, 0);
            } else {
                // The set left by the start method is taken with pop; if it is null or empty,
                // neither the animation nor the presenter starts.
                HashSet<PackageIconModel> removeAppList = (HashSet<PackageIconModel>)
                        TransientDataStore.getInstance().pop(KEY_SELECTED_HIBERNATE_APPS);

                if (!CollectionUtils.isEmpty(removeAppList)) {
                    startHibernateAnimation(removeAppList);

                    // The presenter's hibernation runs alongside the timed animations; the result
                    // page comes from the timers here or from onNewIntent.
                    final HibernateAppContract.HibernateAppPresenterActions presenter = presenterHolder.getPresenter();
                    presenter.startHibernate();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        LOG.detail("==> onBackPressed");

        if (mIsAnimating) {
            return;
        }

        // Cutting hibernation short shows the result with mCurrentIndex as the count; for example,
        // pressing back during the third icon (index 2) reports 2.
        if (mIsHibernating) {
            finishHibernation(mCurrentIndex);
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        // A relaunch that carries the count extra shows the result page with that count; -1 marks
        // the extra as absent, so a count of 0 is still shown.
        int hibernateSize = intent.getIntExtra(EXTRA_KEY_HIBERNATE_COUNT, -1);
        if (hibernateSize >= 0) {
            showHibernateResultPage(false, hibernateSize);
        }
    }

    /**
     * Title-bar back acts like the back key, but it is not blocked while the result animates.
     */
    private void onTitleBarAction(View view) {
        if (mIsHibernating) {
            finishHibernation(mCurrentIndex);
        } else {
            finish();
        }
    }

    private void startHibernateAnimation(Set<PackageIconModel> removeAppList) {
        mIsHibernating = true;
        final Handler handler = new Handler();

        mTitleBar.setVisibility(View.VISIBLE);

        mScanningView.setVisibility(View.VISIBLE);
        TextView countTotalText = findViewById(R.id.xq);
        TextView actionText = findViewById(R.id.ys);
        ImageView clockIcon = findViewById(R.id.jd);
        mCountText = findViewById(R.id.zk);
        mAppIconView = findViewById(R.id.iy);
        mCircleView = findViewById(R.id.lf);

        actionText.setText(R.string.gm);

        // Cancels any earlier rotation so that repeated calls do not leave two animators turning
        // the clock.
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
        }
        // The clock icon turns once every 3 s at a steady speed until showHibernateResultPage or
        // onDestroy cancels it.
        mRotateAnimator = ObjectAnimator.ofFloat(clockIcon, View.ROTATION, 0, 360);
        mRotateAnimator.setDuration(3000);
        mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotateAnimator.setInterpolator(new LinearInterpolator());
        mRotateAnimator.start();

        countTotalText.setText("/" + removeAppList.size());
        mCountText.setText("0");

        // Copied into a list so each delayed callback can fetch its app by index; icon i starts at
        // 2000 + i*2000 ms, so with 3 apps the icons start at 2 s, 4 s and 6 s.
        final List<PackageIconModel> appList = new ArrayList<>(removeAppList);
        for (int i = 0; i < appList.size(); i++) {
            final int position = i;
            handler.postDelayed(() -> animateAppIcon(appList, position), 2000 + i * 2000);
        }

        // Fires 20 ms after the last icon's 2 s slot ends: with 3 apps it fires at 8020 ms, after
        // the last 1900 ms animation has ended at 7900 ms.
        handler.postDelayed(() -> onAnimationsFinished(removeAppList), 2000 + 20 + removeAppList.size() * 2000);
    }

    private void animateAppIcon(List<PackageIconModel> appList, int position) {
        // Callbacks stay queued after back or finish, so each one returns once the screen is
        // closing or hibernation has been ended.
        if (isFinishing() || isDestroyed() || !mIsHibernating) {
            return;
        }

        PackageIconModel packageIconModel = appList.get(position);

        Glide.with(this).load(packageIconModel).into(mAppIconView);
        // Kept so that pressing back mid-animation can report how far the animation got.
        mCurrentIndex = position;

        // Record the current time for this package
        BatterySaverManager.getInstance(this).scanner.lastUsedTimes
                .put(packageIconModel.getPackageName(), SystemClock.elapsedRealtime());
        // The same timestamp also goes into the network helper's map, keyed by package name, in
        // both modes.
        NetworkNameProvider.getInstance(this).helper.throttleTimes
                .put(packageIconModel.getPackageName(), SystemClock.elapsedRealtime());

        // Shows the 0-based position, so the first icon displays 0; onAnimationsFinished writes
        // the final total.
        mCountText.setText(String.valueOf(position));

        Animation iconAlphaAnim = new AlphaAnimation(1f, 0f);
        // The icon rises 190 dp while it shrinks and fades; the scale pivot sits 190 dp above the
        // icon's top, so the shrink pulls toward that same point.
        Animation translateAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, -DensityUtils.dpToPx(this, 190f));
        Animation scaleAnim = new ScaleAnimation(1, 0f, 1, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.ABSOLUTE, -DensityUtils.dpToPx(this, 190f));

        // Passing true makes the three parts share one interpolator; the 1900 ms duration fits
        // inside each 2000 ms slot, so one icon's animation does not overlap the next.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(iconAlphaAnim);
        set.addAnimation(translateAnim);
        set.addAnimation(scaleAnim);

        set.setDuration(1900);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The set does not keep its end state, so the icon is cleared to stop it snapping
                // back into view.
                mAppIconView.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAppIconView.startAnimation(set);

        Animation circleAlphaAnim = new AlphaAnimation(1f, 0f);
        // The circle shrinks and fades around its own center in step with the icon.
        Animation ultrasonicAnim = new ScaleAnimation(1, 0f, 1, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet circleSet = new AnimationSet(true);
        circleSet.addAnimation(circleAlphaAnim);
        circleSet.addAnimation(ultrasonicAnim);
        circleSet.setDuration(1900);
        mCircleView.startAnimation(circleSet);
    }

    private void onAnimationsFinished(Set<PackageIconModel> removeAppList) {
        // Skipped if back has already ended hibernation or the screen is closing, so the result
        // page is not shown a second time.
        if (isFinishing() || !mIsHibernating) {
            return;
        }

        // Here the full set size is reported as the count, unlike on the back path.
        int hibernateSize = removeAppList.size();
        mCountText.setText(String.valueOf(hibernateSize));
        finishHibernation(hibernateSize);
    }


    private void finishHibernation(int hibernateSize) {
        mIsHibernating = false;
        // mNoNeedToHibernate is false on this path, because hibernation only starts when it is
        // false, so the result uses the count.
        showHibernateResultPage(mNoNeedToHibernate, hibernateSize);
    }

    private void showHibernateResultPage(boolean noNeedToHibernate, int hibernateSize) {
        LOG.detail("==> showHibernateResultPage");
        // The rotation is null when no scan ran, as with startWithoutHibernation.
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
        }
        mScanningView.setVisibility(View.GONE);
        mResultIcon.setVisibility(View.VISIBLE);

        String taskResultText;
        // With a count, both result strings are formatted with it; for example, 3 apps puts 3 in
        // both. Without one, a mode-specific message is shown and the detail line is hidden but
        // keeps its space.
        if (!noNeedToHibernate) {
            mResultText.setText(getString(R.string.hh, hibernateSize));
            mResultText.setVisibility(View.VISIBLE);
            mResultDetailText.setVisibility(View.VISIBLE);

            taskResultText = getString(R.string.a04, hibernateSize);

            LOG.detail("taskResultText: " + taskResultText + ", count: " + hibernateSize);
        } else {
            taskResultText = getString(sIsBatterySaverMode ? R.string.h7 : R.string.ha);
            mResultText.setVisibility(View.VISIBLE);
            mResultText.setText(taskResultText);
            mResultDetailText.setVisibility(View.INVISIBLE);
        }

        // Stored for onAdClosedOnResume, which runs after the result animation and its pause are
        // over.
        if (sIsBatterySaverMode) {
            mResultInfo = new TaskResultType(getString(R.string.a39), taskResultText);
        } else {
            mResultInfo = new TaskResultType(getString(R.string.a47), taskResultText);
        }

        // Scales the result icon from 0 to 1 over 700 ms.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(animation -> onResultScaleUpdate(animation));
        va.setDuration(700);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The 1.5 s pause keeps back blocked and leaves the result on screen before the
                // next step.
                new Handler().postDelayed(() -> resumeAfterAnimation(), 1500);
            }

            private void resumeAfterAnimation() {
                mIsAnimating = false;

                // mIsAnimating is cleared first, so back works again even when the screen is
                // closing.
                if (isFinishing()) {
                    return;
                }

                // Show the task result directly when no interstitial ad was shown
                if (!showInterstitialAdInTaskResult()) {
                    onAdClosedOnResume();
                }
            }
        });
        va.start();
    }

    private void onResultScaleUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        mResultIcon.setScaleX(value);
        mResultIcon.setScaleY(value);
    }

    @Override
    public void onDestroy() {
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
