package com.welvelix.common.ad;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.ad.model.AdDisplayFlags;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.ad.settings.AdSettings;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A screen's native/banner slot, created through AdManager for a placement configured in remote
 * config.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBannerSlotTest {

    static final String PROMOTION_APPS = "{\"version_tag\":\"v1\",\"region\":\"US\",\"promotion_apps\":[{"
            + "\"promotion_type\":1,\"package_name\":\"com.example.cool\",\"display_name\":\"Cool Cleaner\","
            + "\"promotion_text\":\"Cleans in one tap\",\"description\":\"A cleaner\","
            + "\"app_icon_url\":\"http://localhost/icon.png\",\"promotion_pic_url\":\"http://localhost/pic.png\","
            + "\"landing_url\":\"http://localhost/landing\",\"weight\":1}]}";

    private Application app;
    private Activity activity;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        AdTestSupport.reset(app);
        server = new MockWebServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void configure(String flow, String providers) {
        Map<String, String> config = new HashMap<>();
        config.put("ads_NB_GameBoostMain", "{\"Enabled\":\"YES\",\"Flow\":[" + flow + "],\"Providers\":{" + providers + "}}");
        config.put("ads_VendorInitData", "{\"Applovin\":{\"muted\":true},"
                + "\"AdColony\":{\"appId\":\"app1\",\"allZoneIds\":[\"zone1\"]},\"Smaato\":{\"publishId\":\"pub1\"}}");
        AdTestSupport.setRemoteConfig(config);
    }

    private static final class RecordingListener extends NativeListenerAdapter {
        int loaded;
        int errors;

        @Override
        public void onAdLoaded(String providerType) {
            loaded++;
        }

        @Override
        public void onAdError() {
            errors++;
        }
    }

    @Test
    public void everySdkAnswersNoFill_slotReportsFailureAndStaysEmpty() throws Exception {
        configure("\"fb\",\"applovin\",\"adcolony\",\"smaato\",\"fb_banner\"",
                "\"fb\":{\"ProviderType\":\"Facebook-Native\",\"AdUnitId\":\"111\"},"
                        + "\"applovin\":{\"ProviderType\":\"Applovin-Native\",\"AdUnitId\":\"z\"},"
                        + "\"adcolony\":{\"ProviderType\":\"AdColony-Banner\",\"AdUnitId\":\"zone1\",\"AdSize\":\"320,50\"},"
                        + "\"smaato\":{\"ProviderType\":\"Smaato-Banner\",\"AdUnitId\":\"sp1\",\"AdSize\":\"320,50\"},"
                        + "\"fb_banner\":{\"ProviderType\":\"Facebook-Banner\",\"AdUnitId\":\"222\",\"AdSize\":\"320,50\"}");
        AdTestSupport.initAds(app, null);
        final int[] requests = new int[1];
        AdManager.addAdListener(new AdPresenterListener() {
            @Override
            public void onAdLoading(AdPresenterEntity presenterEntity) {
            }

            @Override
            public void onAdLoaded(AdPresenterEntity presenterEntity) {
            }

            @Override
            public void onAdShown(AdPresenterEntity presenterEntity) {
            }

            @Override
            public void onAdClicked(AdPresenterEntity presenterEntity) {
            }

            @Override
            public void onAdClosed(AdPresenterEntity presenterEntity) {
            }

            @Override
            public void onAdRequest(AdPresenterEntity presenterEntity) {
                requests[0]++;
            }
        });

        final AdPresenter2 presenter = AdManager.getInstance().createNativeAndBannerPresenter(activity, "NB_GameBoostMain");
        assertNotNull(presenter);
        final RecordingListener listener = new RecordingListener();
        presenter.listener = listener;
        presenter.load(activity);
        AdTestSupport.waitFor(() -> listener.errors > 0);

        // Each of the five SDKs was asked in turn and answered no fill.
        assertEquals(5, requests[0]);
        assertEquals(1, listener.errors);
        assertEquals(0, listener.loaded);
        assertFalse(presenter.isLoaded());
        FrameLayout container = new FrameLayout(activity);
        AdDisplayFlags flags = presenter.showAd(activity, container);
        assertFalse(flags.isEnabled);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void licensedUser_noSlotIsCreated() throws Exception {
        configure("\"fb\"", "\"fb\":{\"ProviderType\":\"Facebook-Native\",\"AdUnitId\":\"111\"}");
        AdTestSupport.initAds(app, null);
        assertNotNull(AdManager.getInstance().createNativeAndBannerPresenter(activity, "NB_GameBoostMain"));
        // The redeemed ad-free window that LicenseController counts as licensed or in trial.
        long now = System.currentTimeMillis();
        AppPrefs.setRpStartTime(app, now - 60000);
        AppPrefs.setRpEndTime(app, now + 3600000);

        assertTrue(AdSettings.getInstance().isShouldNeverShow());
        assertNull(AdManager.getInstance().createNativeAndBannerPresenter(activity, "NB_GameBoostMain"));
        assertFalse(AdManager.getInstance().preloadNativeBannerAd(activity, "NB_GameBoostMain"));
    }

    @Test
    public void waterfallFallsThroughToTheHouseAd_whichIsShown() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(PROMOTION_APPS);
            }
        });
        configure("\"fb\",\"think\"",
                "\"fb\":{\"ProviderType\":\"Facebook-Native\",\"AdUnitId\":\"111\"},"
                        + "\"think\":{\"ProviderType\":\"Think-Native\"}");
        AdTestSupport.initAds(app, server.url("/api").toString());

        final AdPresenter2 presenter = AdManager.getInstance().createNativeAndBannerPresenter(activity, "NB_GameBoostMain");
        final RecordingListener listener = new RecordingListener();
        presenter.listener = listener;
        presenter.load(activity);
        AdTestSupport.waitFor(() -> listener.loaded > 0 || listener.errors > 0);

        assertEquals(1, listener.loaded);
        assertEquals("/api/promotion/promotion_apps", server.takeRequest().getRequestUrl().encodedPath());
        FrameLayout container = new FrameLayout(activity);
        assertTrue(presenter.showAd(activity, container).isEnabled);
        assertEquals(1, container.getChildCount());
        TextView title = container.findViewById(R.id.tv_display_name);
        assertEquals("Cool Cleaner", title.getText().toString());
        // The show is recorded, so the placement's interval starts now.
        assertTrue(AdSettings.getInstance().getLastShowTimeOfPresenter("NB_GameBoostMain") > 0);
    }
}
