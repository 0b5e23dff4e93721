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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ChannelInfo;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.prime.R;
import com.android.billingclient.api.BillingClient;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.license.LicenseTestSupport;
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

    /**
     * The app's built-in promotion list (remote config is empty here).
     */
    private static final String PROMOTION_PRODUCTS = "{\"iab_product_items\": [{\"iab_item_type\": \"subs\","
            + " \"product_item_id\": \"alsato.subscription_1y_03\", \"subscription_period\": \"1y\","
            + " \"support_free_trial\": true, \"free_trial_days\": 3}], \"recommended_iab_item_id\": \"alsato.subscription_1y_03\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private String promotionProducts = PROMOTION_PRODUCTS;

    @Before
    public void setUp() throws Exception {
        // The licence singletons and the billing stand-in may keep an earlier test's pro licence.
        LicenseTestSupport.restart();
        BillingClient.clearTestPurchases();
        // What the application hands the licence framework at start.
        AnalyticsManager.getInstance().application = app;
        LicenseManager.setInitParams(new LicenseProvider.LicenseParams() {
            @Override public String getChannelId() { return ChannelInfo.CHANNEL_ID; }
            @Override public String getVersionName() { return CountryCodeProvider.getVersionName(app); }
            @Override public String getUserIdentifier() { return CountryCodeProvider.getCountryCode(app); }
            @Override public String getAppId() { return "7"; }
            @Override public Class<? extends FragmentActivity> getUpgradeActivityClass() { return FCLicenseUpgradeActivity.class; }
            @Override public Map<LicenseUpgradePresenter.UpgradeOption, String> getUpgradePrices() {
                return Collections.singletonMap(LicenseUpgradePresenter.UpgradeOption.PROMOTION, promotionProducts);
            }
            @Override public void showUpgradePage(Activity activity) { CountryCodeProvider.showUpgradePage(activity); }
            @Override public void onContactUs(FragmentActivity activity) { }
        });
    }

    @Test
    public void showsThePromotedOfferWithItsTrial() {
        ActivityController<SuggestUpgradePremiumActivity> controller = open();

        String price = ((TextView) controller.get().findViewById(R.id.y5)).getText().toString();
        assertTrue(price, price.startsWith(app.getString(R.string.z5, "USD0.00")));
        String button = ((TextView) controller.get().findViewById(R.id.d8)).getText().toString();
        assertTrue(button, button.startsWith(app.getString(R.string.fm, 3) + "\n"));
    }

    @Test
    public void withoutAPricedOfferUpgradeLeadsToTheUpgradeScreen() {
        promotionProducts = "{\"iab_product_items\": [], \"recommended_iab_item_id\": \"\"}";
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
