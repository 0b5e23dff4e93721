/*
 * Runs on app exit to show an interstitial ad and then close. onResume shows the "I_AppExit"
 * interstitial when one is loaded and otherwise finishes at once. isShowingAd, saved across
 * recreation, marks that the ad was shown, so the next resume, after the ad closes, spins the
 * windmill for one second and then finishes.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.main.ui.view.Windmill;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;

public class ExitingActivity extends BaseActivity {
    private static final ThinkLog LOG = ThinkLog.getLogger(ExitingActivity.class);

    private Windmill windmillView;

    private boolean isShowingAd = false;

    public static void launch(Activity from) {
        Intent intent = new Intent(from, ExitingActivity.class);
        from.startActivity(intent);
        // Zero transition animations make the switch to this screen instant.
        from.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips layout and state restore when the activity is already finishing after
        // super.onCreate.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.bl);
        windmillView = findViewById(R.id.a5b);

        if (savedInstanceState != null) {
            isShowingAd = savedInstanceState.getBoolean("is_showing_ad");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_showing_ad", isShowingAd);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once the ad has been shown, this resume comes after it closes, so only the one-second
        // windmill spin and the delayed finish remain.
        if (isShowingAd) {
            windmillView.startRotation();
            new Handler().postDelayed(this::finishIfActive, 1 * 1000);
            return;
        }

        if (AdManager.getInstance().isInterstitialAdLoaded(this, "I_AppExit")) {
            LOG.detail("Show app exit interstitial ads");
            isShowingAd = AdManager.getInstance().showInterstitialAd(this, "I_AppExit");
            // A failed show finishes at once instead of waiting for a later resume.
            if (!isShowingAd) {
                finish();
            }
        } else {

            LOG.debug("Ad not loaded, just finish");
            finish();
        }
    }

    private void finishIfActive() {
        // The delayed callback may run after the activity has already begun finishing, and this
        // check keeps finish from being called again.
        if (isFinishing()) {
            return;
        }
        finish();
    }

    @Override
    public void onPause() {
        windmillView.stopRotation();
        super.onPause();
    }
}
