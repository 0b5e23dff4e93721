package com.alsato.boost.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ChannelInfo;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuggestUpgradePremiumActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // What the application hands the licence framework at start.
        AnalyticsManager.getInstance().application = app;
        LicenseManager.setInitParams(new LicenseProvider.LicenseParams() {
            @Override public String getChannelId() { return ChannelInfo.CHANNEL_ID; }
            @Override public String getVersionName() { return CountryCodeProvider.getVersionName(app); }
            @Override public String getUserIdentifier() { return CountryCodeProvider.getCountryCode(app); }
            @Override public String getAppId() { return "7"; }
            @Override public Class<? extends FragmentActivity> getUpgradeActivityClass() { return FCLicenseUpgradeActivity.class; }
            @Override public Map<LicenseUpgradePresenter.UpgradeOption, String> getUpgradePrices() { return Collections.emptyMap(); }
            @Override public void showUpgradePage(Activity activity) { CountryCodeProvider.showUpgradePage(activity); }
            @Override public void onContactUs(FragmentActivity activity) { }
        });
    }

    @Test
    public void upgradeLeadsToTheUpgradeScreen() {
        ActivityController<SuggestUpgradePremiumActivity> controller = open();
        // Shown once counts: the suggestion is not offered again.
        assertFalse(AppPrefs.shouldShowSuggestRemoveAds(app));

        controller.get().findViewById(R.id.d8).performClick();

        Intent upgrade = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FCLicenseUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("SuggestUpgradePremium", upgrade.getStringExtra("key_from_media"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void closeLeavesWithoutUpgrading() {
        ActivityController<SuggestUpgradePremiumActivity> controller = open();

        controller.get().findViewById(R.id.je).performClick();

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }

    private ActivityController<SuggestUpgradePremiumActivity> open() {
        ActivityController<SuggestUpgradePremiumActivity> controller = Robolectric.buildActivity(SuggestUpgradePremiumActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Whatever the billing stand-in started while loading the prices.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // drained
        }
        return controller;
    }
}
