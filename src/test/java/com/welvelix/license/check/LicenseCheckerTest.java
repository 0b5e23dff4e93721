package com.welvelix.license.check;

import android.app.Application;

import com.alsato.boost.prime.TestSupport;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welvelix.license.LicenseTestSupport;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.model.LicenseSourceType;
import com.welvelix.license.model.LicenseState;
import com.welvelix.license.model.LicenseStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The daily re-check of a Pro licence (LicenseCheckerImpl through its factory, as MainActivity starts
 * it) against the billing stand-in and a local licence server that refuses every licence.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    private static final long DAY = 86_400_000L;
    private Application app;
    private MockWebServer server;
    private LicenseManager manager;

    @Before
    public void setUp() throws Exception {
        app = LicenseTestSupport.freshStart();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/query_play_subscription")) {
                    // A subscription that ran out yesterday, with no payment state: not active.
                    long now = System.currentTimeMillis();
                    return new MockResponse().setBody("{\"startTimeMillis\": " + (now - 30 * DAY)
                            + ", \"expiryTimeMillis\": " + (now - DAY) + "}");
                }
                return new MockResponse().setResponseCode(400).setBody("{\"error_code\": 400, \"error\": \"refused\"}");
            }
        });
        server.start();
        System.setProperty("license.server", server.url("/").toString().replaceAll("/$", ""));
        manager = LicenseManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("license.server");
        server.shutdown();
    }

    private static LicenseState.SubsLicense subs(long expiryTime) {
        LicenseState.SubsLicense subs = LicenseManager.createPlayProLicense();
        subs.productId = "test.sub_1y";
        subs.purchaseToken = "token-1";
        subs.active = true;
        subs.startTime = (System.currentTimeMillis() - 30 * DAY) / 1000 * 1000;
        subs.expiryTime = expiryTime / 1000 * 1000;
        return subs;
    }

    private void check() {
        LicenseChecker checker = LicenseCheckerFactory.getInstance(app);
        checker.refreshLicense();
        checker.checkLicenseIfNeeded();
    }

    /** Waits for the check's thread to store the free licence and the downgrade it records. */
    private void awaitFree() throws InterruptedException {
        for (int i = 0; i < 100 && (manager.isPro() || manager.getDowngradedState() == 0); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void expiredSubscriptionIsDowngradedAndValidOneKept() throws Exception {
        manager.updateLicense(subs(System.currentTimeMillis() - DAY));
        check();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("subscription_product_id=test.sub_1y"));
        assertTrue(body, body.contains("purchase_token=token-1"));
        awaitFree();
        assertTrue(manager.getLicense() instanceof LicenseState.FreeLicense);
        assertEquals(LicenseManager.DOWNGRADED_STATE_SUBS_FROM_PLAY_BILLING, manager.getDowngradedState());

        // A new day, a subscription Play still lists and that has not run out: nothing changes.
        LicenseTestSupport.restart();
        manager = LicenseManager.getInstance(app);
        LicenseState.SubsLicense valid = subs(System.currentTimeMillis() + 30 * DAY);
        manager.updateLicense(valid);
        manager.preferences.putLong(app, "RefreshLicenseTimestamp", 0L);
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, new Purchase(
                "{\"productId\": \"test.sub_1y\", \"purchaseToken\": \"token-1\"}", "c2lnbmF0dXJl"));
        check();
        Thread.sleep(500);
        assertEquals(1, server.getRequestCount());
        assertEquals(valid, manager.getLicense());
    }

    @Test
    public void lifetimeWithoutPlayPurchaseIsDowngradedOncePerDay() throws Exception {
        manager.updateLicense(LicenseManager.createLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK));
        check();
        awaitFree();
        assertTrue(manager.getLicense() instanceof LicenseState.FreeLicense);
        assertEquals(LicenseManager.DOWNGRADED_STATE_LIFETIME_FROM_PLAYSTORE, manager.getDowngradedState());

        // Checked again the same day: even a Pro licence is left alone until tomorrow. The check holds back
        // only a time after the stored one (currentTime > lastRefreshTime), so the clock first moves past it.
        long stamped = manager.preferences.getLong(app, "RefreshLicenseTimestamp", 0L);
        TestSupport.waitFor(() -> System.currentTimeMillis() > stamped);
        manager.updateLicense(LicenseManager.createLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK));
        check();
        Thread.sleep(500);
        assertTrue(manager.isPro());
    }

    @Test
    public void unreachableServerLeavesTheLicence() throws Exception {
        server.shutdown();
        LicenseState.SubsLicense expired = subs(System.currentTimeMillis() - DAY);
        manager.updateLicense(expired);
        check();
        Thread.sleep(1000);
        assertEquals(expired, manager.getLicense());
    }
}
