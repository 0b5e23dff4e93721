package com.welvelix.common.ad;

import android.app.Activity;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.common.AppPrefs;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdType;
import com.welvelix.common.ad.settings.AdSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An interstitial placement: load, ask, show, and the frequency rules read from config.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private static final String PLACEMENT = "I_TaskResult";

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        AdTestSupport.reset(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> config = new HashMap<>();
        config.put("ads_" + PLACEMENT, "{\"Enabled\":\"YES\",\"Interval\":\"60s\",\"DelaySinceFreshInstall\":\"10m\","
                + "\"Flow\":[\"fb\"],\"Providers\":{\"fb\":{\"ProviderType\":\"Facebook-Interstitial\",\"AdUnitId\":\"333\"}}}");
        AdTestSupport.setRemoteConfig(config);
        AdTestSupport.initAds(app, null);
        // Installed well before the placement's 10 minute delay.
        AppPrefs.setInstallTime(app, System.currentTimeMillis() - 3600000);
    }

    private static AdPresenterEntity entity() {
        return new AdPresenterEntity(PLACEMENT, AdType.Interstitial);
    }

    @Test
    public void noFill_notLoadedAndNothingShown() throws Exception {
        final AdManager adManager = AdManager.getInstance();
        assertTrue(adManager.loadInterstitialAd(activity, PLACEMENT));
        AdTestSupport.waitFor(() -> !InterstitialAdController.getInstance(app).isAdPending(entity()));

        assertFalse(adManager.isInterstitialAdLoaded(activity, PLACEMENT));
        assertFalse(adManager.showInterstitialAd(activity, PLACEMENT));
        assertTrue(AdSettings.getInstance().getLastShowTime(entity()) == 0);
    }

    @Test
    public void configuredIntervalAndInstallDelay_holdBackTheNextLoad() {
        AdManager adManager = AdManager.getInstance();
        long now = System.currentTimeMillis();

        // Interval is "60s": a show 10 s ago holds the placement back, one 2 minutes ago does not.
        AdSettings.getInstance().recordShowTime(entity(), now - 10000);
        assertFalse(adManager.loadInterstitialAd(activity, PLACEMENT));
        AdSettings.getInstance().recordShowTime(entity(), now - 120000);
        assertTrue(AdShowPolicyHelper.shouldShowAd(entity()));

        // DelaySinceFreshInstall is "10m": 5 minutes after install is too early.
        AppPrefs.setInstallTime(app, now - 300000);
        assertFalse(AdShowPolicyHelper.shouldShowAd(entity()));
    }

    @Test
    public void globalInterstitialInterval_appliesAcrossPlacements() {
        Map<String, String> config = new HashMap<>();
        config.put("ads_" + PLACEMENT, "{\"Enabled\":\"YES\",\"Flow\":[\"fb\"],"
                + "\"Providers\":{\"fb\":{\"ProviderType\":\"Facebook-Interstitial\",\"AdUnitId\":\"333\"}}}");
        config.put("ads_I_Other", "{\"Enabled\":\"YES\"}");
        config.put("ads_Config", "{\"GlobalInterstitialInterval\":\"30s\"}");
        AdTestSupport.setRemoteConfig(config);

        AdSettings.getInstance().recordShowTime(new AdPresenterEntity("I_Other", AdType.Interstitial),
                System.currentTimeMillis() - 5000);
        assertFalse(AdShowPolicyHelper.shouldShowAdWithLimits(entity()));
        AdSettings.getInstance().recordShowTime(new AdPresenterEntity("I_Other", AdType.Interstitial),
                System.currentTimeMillis() - 60000);
        assertTrue(AdShowPolicyHelper.shouldShowAdWithLimits(entity()));
    }
}
