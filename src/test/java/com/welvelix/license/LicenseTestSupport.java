package com.welvelix.license;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.android.billingclient.api.BillingClient;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.billing.PurchaseController;
import com.welvelix.license.check.LicenseCheckerFactory;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared set-up of the licence tests: a fresh app start (the licence singletons forgotten, as after a
 * process restart), the licence parameters the app would hand in, and an empty billing stand-in.
 */
public final class LicenseTestSupport {
    /** The app's built-in product list (MainApplication's default when remote config has none). */
    public static final String PRODUCTS = "{\"iab_product_items\": ["
            + "{\"iab_item_type\": \"subs\", \"product_item_id\": \"alsato.subscription_1m_01\", \"subscription_period\": \"1m\"},"
            + "{\"iab_item_type\": \"subs\", \"product_item_id\": \"alsato.subscription_3m_01\", \"subscription_period\": \"3m\"},"
            + "{\"iab_item_type\": \"subs\", \"product_item_id\": \"alsato.subscription_1y_02\", \"subscription_period\": \"1y\"},"
            + "{\"iab_item_type\": \"subs\", \"product_item_id\": \"alsato.subscription_1y_03\", \"subscription_period\": \"1y\","
            + " \"support_free_trial\": true, \"free_trial_days\": 3}],"
            + " \"recommended_iab_item_id\": \"alsato.subscription_1y_03\"}";

    public static String region = "us";
    public static String products = PRODUCTS;
    /** The upgrade screen the app names. */
    public static final Class<? extends FragmentActivity> UPGRADE_ACTIVITY = FCLicenseUpgradeActivity.class;

    private LicenseTestSupport() {
    }

    public static Application freshStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        restart();
        BillingClient.clearTestPurchases();
        AnalyticsManager.getInstance().application = app;
        region = "us";
        products = PRODUCTS;
        LicenseProvider.params = new LicenseProvider.LicenseParams() {
            public String getChannelId() {
                return "test-channel";
            }

            public String getVersionName() {
                return "1.0";
            }

            public String getUserIdentifier() {
                return region;
            }

            public String getAppId() {
                return "7";
            }

            public Class<? extends FragmentActivity> getUpgradeActivityClass() {
                return UPGRADE_ACTIVITY;
            }

            public Map<LicenseUpgradePresenter.UpgradeOption, String> getUpgradePrices() {
                Map<LicenseUpgradePresenter.UpgradeOption, String> map = new HashMap<>();
                map.put(LicenseUpgradePresenter.UpgradeOption.ALL, products);
                return map;
            }

            public void showUpgradePage(Activity activity) {
            }

            public void onContactUs(FragmentActivity activity) {
            }
        };
        return app;
    }

    /** Forgets the licence singletons, as a new process would; what they stored stays. */
    public static void restart() throws Exception {
        clear(LicenseManager.class, "instance");
        clear(PurchaseController.class, "instance");
        clear(Class.forName("com.welvelix.license.billing.PurchaseTracker"), "instance");
        clear(LicenseCheckerFactory.class, "sInstance");
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
