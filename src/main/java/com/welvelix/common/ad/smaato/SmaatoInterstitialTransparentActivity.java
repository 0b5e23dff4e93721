/*
 * Presents a Smaato interstitial when the caller has no Activity. launch stores the ad statically
 * and starts this activity, whose first onResume shows the ad over an empty layout. When the
 * activity resumes after the ad is gone, it finishes itself shortly afterwards. The saved flag
 * stops a recreated activity from showing the ad twice.
 */
package com.welvelix.common.ad.smaato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.smaato.sdk.interstitial.InterstitialAd;
import com.welvelix.common.activity.BaseActivity;

public class SmaatoInterstitialTransparentActivity extends BaseActivity {
    /**
     * Static because an Intent cannot carry the ad object; only one pending ad is held, so a later
     * launch replaces an earlier one.
     */
    private static InterstitialAd interstitialAd;
    private boolean isShowingAd;

    public static void launch(final Context context, final InterstitialAd ad) {
        interstitialAd = ad;
        final Intent intent = new Intent(context, SmaatoInterstitialTransparentActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isShowingAd = savedInstanceState.getBoolean("is_showing_ad");
        }

        final LinearLayout layout = new LinearLayout(this);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        setContentView(layout);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("is_showing_ad", isShowingAd);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShowingAd) {
            // After 200 ms the activity finishes only if it is not already finishing and the
            // inherited paused flag is false, so a resume quickly followed by a pause does not
            // close it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (paused) {
                        return;
                    }

                    finish();
                }
            }, 200);

        } else {
            InterstitialAd ad = interstitialAd;
            // No stored ad means nothing to show, so the activity closes at once.
            if (ad != null) {
                ad.showAd(this);
                isShowingAd = true;
            } else {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        interstitialAd = null;
        super.onDestroy();
    }
}
