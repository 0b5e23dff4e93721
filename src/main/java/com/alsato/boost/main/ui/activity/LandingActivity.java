/*
 * Runs the launch screen. If the user has not accepted the agreement, it hands off to
 * AgreementActivity and closes. If the intent carries one of two feature-jump actions, it forwards
 * that action to MainActivity and closes without any splash. Otherwise it queues an interstitial
 * ad load, fades in the logo, title and description one after another, and about 3.5 seconds later
 * opens MainActivity, shows the ad and finishes. The handler field is shared by the ad-load post
 * and the post made when the animation ends.
 */
package com.alsato.boost.main.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.util.AndroidUtils;

public class LandingActivity extends BaseActivity {
    /**
     * Shared by both delayed runnables for their trace lines around ad loading and showing.
     */
    static final ThinkLog LOG = ThinkLog.forTag("LandingActivity");

    /**
     * Created only on the full splash path, after both early returns, so it stays null when
     * onCreate leaves early; the animation listener relies on it having been set before the
     * animator starts.
     */
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before any redirect check, so it is inflated even on the paths that
        // finish straight away.
        setContentView(R.layout.bt);

        // Agreement gate: nothing below runs until the agreement flag is set, so no ad, animation
        // or jump-action handling happens for a first-time user.
        if (!AppPrefs.isAgreementAgreed(this)) {
            startActivity(new Intent(this, AgreementActivity.class));
            finish();
            // Passing 0, 0 turns off the window animation for this hand-off.
            overridePendingTransition(0, 0);
            return;
        }

        Intent intent = getIntent();
        boolean needBack = false;
        if (intent != null) {
            String action = intent.getAction();
            // The action is compared against fixed strings, and a null action matches neither, so
            // a plain launch falls through to the splash path.
            if ("action_jump_feature_page_similar_photo".equalsIgnoreCase(action)) {
                Intent launcher = new Intent(this, MainActivity.class);
                // The same action string is set on the MainActivity intent, so MainActivity
                // receives the feature request unchanged.
                launcher.setAction("action_jump_feature_page_similar_photo");
                startActivity(launcher);

                needBack = true;
            } else if ("action_jump_feature_page_junk_clean".equalsIgnoreCase(action)) {
                Intent launcher = new Intent(this, MainActivity.class);
                launcher.setAction("action_jump_feature_page_junk_clean");
                startActivity(launcher);

                needBack = true;
            }

        }
        // On a jump action the activity closes without creating the handler, loading an ad or
        // running the animation.
        if (needBack) {
            finish();
            return;
        }

        handler = new Handler();

        // The ad load is queued 100 ms later and skipped if the activity is already finishing by
        // then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    LandingActivity activity = LandingActivity.this;
                    LOG.detail("==> loadAppEnterAd");
                    // Uses the same placement key as the show call in the end-of-animation
                    // runnable, so the show step works with whatever this load prepared.
                    AdManager.getInstance().loadInterstitialAd(activity, "I_MainEnter");
                }
            }
        }, 100);

        final View logoImage = findViewById(R.id.kq);
        final View titleTextView = findViewById(R.id.j0);
        final TextView descTextView = (TextView) findViewById(R.id.a1j);

        // These starting values match the animators' start values (alpha 0, 200 px down), so
        // nothing is visible before its animator runs.
        logoImage.setAlpha(0);
        titleTextView.setTranslationY(200);
        titleTextView.setAlpha(0);
        descTextView.setTranslationY(200);
        descTextView.setAlpha(0);

        ObjectAnimator logoAlphaAnimator = ObjectAnimator.ofFloat(logoImage, View.ALPHA, 0, 1);
        logoAlphaAnimator.setDuration(1000);

        ObjectAnimator textTranslateYAnimator = ObjectAnimator.ofFloat(titleTextView, View.TRANSLATION_Y, 200, 0);
        textTranslateYAnimator.setDuration(1000);
        // DecelerateInterpolator makes the slide and fade start fast and ease out near the end.
        textTranslateYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(titleTextView, View.ALPHA, 0, 1);
        textAlphaAnimator.setDuration(1000);
        textAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet textTranslateAnimatorSet = new AnimatorSet();
        // Title slide and fade run together as one 1000 ms step.
        textTranslateAnimatorSet.playTogether(textTranslateYAnimator, textAlphaAnimator);

        ObjectAnimator textTranslateYAnimator2 = ObjectAnimator.ofFloat(descTextView, View.TRANSLATION_Y, 200, 0);
        textTranslateYAnimator2.setDuration(1000);
        textTranslateYAnimator2.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator textAlphaAnimator2 = ObjectAnimator.ofFloat(descTextView, View.ALPHA, 0, 1);
        textAlphaAnimator2.setDuration(1000);
        textAlphaAnimator2.setInterpolator(new DecelerateInterpolator());
        AnimatorSet textTranslateAnimatorSet2 = new AnimatorSet();
        textTranslateAnimatorSet2.playTogether(textTranslateYAnimator2, textAlphaAnimator2);

        final AnimatorSet animatorSet = new AnimatorSet();
        // Steps run in order: logo 1000 ms, then title 1000 ms, then description 1000 ms. The
        // listener below therefore fires about 3000 ms after start().
        animatorSet.playSequentially(logoAlphaAnimator, textTranslateAnimatorSet, textTranslateAnimatorSet2);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A further 500 ms pause after the last text lands, giving about 3500 ms from
                // start to leaving the screen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips navigation if the activity is already finishing, for example when
                        // the user left during the animation.
                        if (!isFinishing()) {
                            startActivity(new Intent(LandingActivity.this, MainActivity.class));
                            // Must follow startActivity directly so the custom enter and exit
                            // animations apply to this transition.
                            overridePendingTransition(R.anim.a5, R.anim.a6);

                            LandingActivity activity = LandingActivity.this;
                            LOG.detail("==> showAppEnterAd");
                            AdManager.getInstance().showInterstitialAd(activity, "I_MainEnter");

                            // Called after the ad show request, so the splash closes only after
                            // that call returns.
                            finish();
                        }
                    }
                }, 500);
            }
        });
        animatorSet.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the device-type event once per install; the flag is written right after sending,
        // so later resumes skip it.
        if (!AppPrefs.hasSentIsPhoneEvent(this)) {
            boolean isTabletDevice = AndroidUtils.isTablet(this);
            AnalyticsManager.getInstance().sendEvent(isTabletDevice ? "is_tablet" : "is_phone", null);
            AppPrefs.setSentIsPhoneEvent(this);
        }
    }
}
