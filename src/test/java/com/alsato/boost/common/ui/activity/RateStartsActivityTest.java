package com.alsato.boost.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateStartsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set at start by the application.
        AnalyticsManager.getInstance().application = app;
    }

    @Test
    public void fiveStarsOpenTheStoreListingAndAreRecorded() {
        ActivityController<RateStartsActivity> controller = rate(5);

        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains(app.getPackageName()));
        assertTrue(AppPrefs.isRateNeverShow(app));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void lowRatingThanksWithoutStoreAndIsRecorded() {
        ActivityController<RateStartsActivity> controller = rate(3);

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(app.getString(R.string.boost_common_thanks_for_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(AppPrefs.isRateNeverShow(app));
        assertTrue(controller.get().isFinishing());
    }

    private ActivityController<RateStartsActivity> rate(int stars) {
        assertFalse(AppPrefs.isRateNeverShow(app));
        ActivityController<RateStartsActivity> controller = Robolectric.buildActivity(RateStartsActivity.class).setup();
        // The stars animate once when the dialog opens; taps are ignored until then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("ActivityRateStarsDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        assertFalse("not cancelable", dialog.isCancelable());

        ((RatingBar) dialog.getDialog().findViewById(R.id.ratingBar)).setRating(stars);
        dialog.getDialog().findViewById(R.id.btn_primary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
