/*
 * Star-rating dialog that logs an event each time it resumes. Once the user rates, it turns off
 * further rating prompts, then sends a five-star rating to the store and any lower rating to the
 * low-rating handler.
 */
package com.alsato.boost.main.ui.rate;

import android.app.Activity;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.MarketHelper;
import com.welvelix.common.ui.dialog.RateStarsDialog;

public class RateStarsDialogFragment extends RateStarsDialog {

    public static RateStarsDialogFragment newInstance() {
        return new RateStarsDialogFragment();
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsManager.getInstance().sendEvent("shown_rate_stars", null);
    }

    @Override
    public void onRated(int rateStarCount) {
        Activity activity = getActivity();
        assert activity != null;
        // Set before branching, so the prompt is turned off whatever the rating.
        AppPrefs.setRateNeverShow(activity);
        // Only a count of five or more opens the store listing for this app's own package; a
        // rating of 4 takes the else branch.
        if (rateStarCount >= 5) {
            MarketHelper.openMarket(activity, activity.getPackageName(), null, null, null, true);

            AnalyticsManager.getInstance().sendEvent("click_rate_stars_5", null);
        } else {
            CountryCodeProvider.onLowRating(getActivity());

            AnalyticsManager.getInstance().sendEvent("click_rate_stars_not_5", null);
        }
    }

    @Override
    public final String getAppName() {
        return getString(R.string.af);
    }
}
