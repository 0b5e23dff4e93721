package com.welvelix.common.ad;

import android.app.Application;

import com.alsato.boost.ads.AdPresenterFactory;
import com.alsato.boost.ads.BoostAdProvider;
import com.alsato.boost.prime.TestSupport;
import com.welvelix.common.ad.adcolony.AdColonyAdProviderFactory;
import com.welvelix.common.ad.c.ApplovinAdVendor;
import com.welvelix.common.ad.facebook.FacebookAdProviderFactory;
import com.welvelix.common.ad.image.AdImageLoader;
import com.welvelix.common.ad.settings.AdSettings;
import com.welvelix.common.ad.smaato.SmaatoAdVendor;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.ad.think.PromotionConfig;
import com.welvelix.common.ad.think.ThinkAdProvider;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.config.ActivationListener;
import com.welvelix.common.config.ConfigIdentity;
import com.welvelix.common.config.RemoteConfigController;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.license.billing.LicenseManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Test setup of the ad layer: remote config values, fresh singletons, and the factories and app
 * provider joined the way AdsInitializer joins them.
 */
public final class AdTestSupport {

    private AdTestSupport() {
    }

    /** Drops the ad layer's singletons, which would otherwise outlive the test's application. */
    public static void reset(Application app) throws Exception {
        for (Class<?> c : new Class<?>[]{AdManager.class, AdSettings.class, AppPromotionController.class,
                InterstitialAdController.class, AdPreloadController.class, AdEventDispatcher.class, AdImageLoader.class,
                // Holds the licence state of the first test that asked; a licence test can leave it pro.
                LicenseManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A MAIN-mode event still queued when an earlier test ended leaves the default bus's main-thread
        // poster marked busy (Robolectric clears the main looper between tests), so no later event arrives.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        AnalyticsManager.getInstance().application = app;
    }

    /** Serves the given remote config keys (e.g. "ads_NB_X" -> JSON text). */
    public static void setRemoteConfig(final Map<String, String> values) {
        final Map<String, String> config = new HashMap<>(values);
        RemoteConfigManager.ConfigReadyCallback callback = new RemoteConfigManager.ConfigReadyCallback(
                RemoteConfigManager.getInstance(), new ConfigIdentity() {
            @Override
            public int getVersionCode() {
                return 1;
            }

            @Override
            public String getAppName() {
                return "test";
            }
        }, new ActivationListener() {
            @Override
            public void onActivated() {
            }

            @Override
            public void onCleared() {
            }
        });
        callback.onControllerInvalidated();
        callback.onControllerReady(new RemoteConfigController() {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public boolean hasValue(String key) {
                return config.containsKey(key);
            }

            @Override
            public String getValue(String key) {
                return config.get(key);
            }

            @Override
            public void refresh() {
            }

            @Override
            public String getVersionId() {
                return "1";
            }

            @Override
            public String getDefaultValue() {
                return null;
            }
        });
    }

    /** As AdsInitializer.onRemoteConfigReady: the vendor factories, the app's presenter factory and provider. */
    public static void initAds(Application app, String promotionServerUrl) {
        AdManager adManager = AdManager.getInstance();
        ThinkAdProvider.setConfig(app, new PromotionConfig() {
            @Override
            public String getProductCode() {
                return "boost";
            }

            @Override
            public String getRegion() {
                return "US";
            }

            @Override
            public String getAppVersion() {
                return "1.0";
            }

            @Override
            public int getAppVersionCode() {
                return 1;
            }

            @Override
            public boolean isTestEnvironment() {
                return false;
            }

            @Override
            public boolean shouldUseBrowser() {
                return false;
            }
        });
        if (promotionServerUrl != null) {
            AppPromotionController.getInstance(app).setServerBaseUrl(promotionServerUrl);
        }
        adManager.addAdProviderFactory(new ThinkAdProvider());
        adManager.addAdProviderFactory(new ApplovinAdVendor());
        adManager.addAdProviderFactory(new AdColonyAdProviderFactory());
        adManager.addAdProviderFactory(new FacebookAdProviderFactory());
        adManager.addAdProviderFactory(new SmaatoAdVendor());
        adManager.presenterFactory = new AdPresenterFactory();
        AdManager.setAppAdProvider(new BoostAdProvider(app));
        for (AdProviderFactory factory : adManager.adProviderFactories.values()) {
            factory.initProvider(app);
        }
        adManager.inited = true;
    }

    /** Runs the main looper until the condition holds, letting background threads work; fails on a timeout. */
    public static void waitFor(Condition condition) throws InterruptedException {
        TestSupport.waitFor(condition::holds);
        ShadowLooper.idleMainLooper();
    }

    public interface Condition {
        boolean holds();
    }
}
