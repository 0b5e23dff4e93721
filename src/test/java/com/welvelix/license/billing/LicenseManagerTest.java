package com.welvelix.license.billing;

import android.app.Application;
import android.content.Context;

import com.welvelix.license.LicenseTestSupport;
import com.welvelix.license.model.LicenseSourceType;
import com.welvelix.license.model.LicenseState;
import com.welvelix.license.model.LicenseStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = LicenseTestSupport.freshStart();
    }

    private String storedLicense() {
        return app.getSharedPreferences("LicenseProfile", Context.MODE_PRIVATE).getString("LicenseInfo", null);
    }

    @Test
    public void freeByDefaultAndProKeptEncryptedAcrossRestart() throws Exception {
        LicenseManager manager = LicenseManager.getInstance(app);
        assertNull(manager.getLicense());
        assertFalse(manager.isPro());

        manager.updateLicense(LicenseManager.createLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK));
        assertFalse(storedLicense().contains("license_source_type"));

        LicenseTestSupport.restart();
        LicenseManager restarted = LicenseManager.getInstance(app);
        assertTrue(restarted.isPro());
        assertTrue(restarted.getLicense() instanceof LicenseState.LifetimeLicense);
        assertEquals(LicenseSourceType.PLAY_PRO_IAB, restarted.getLicense().source);
    }

    static LicenseState.SubsLicense subs(long expiryTime) {
        LicenseState.SubsLicense subs = LicenseManager.createPlayProLicense();
        subs.productId = "test.sub_1y";
        subs.purchaseToken = "token-1";
        subs.active = true;
        subs.startTime = 1_600_000_000_000L;
        subs.expiryTime = expiryTime;
        return subs;
    }

    @Test
    public void subscriptionKeepsProductAndPurchaseTokenApart() throws Exception {
        LicenseState.SubsLicense subs = subs(1_700_000_000_000L);
        LicenseManager.getInstance(app).updateLicense(subs);

        LicenseTestSupport.restart();
        LicenseState.SubsLicense read = (LicenseState.SubsLicense) LicenseManager.getInstance(app).getLicense();
        assertEquals("test.sub_1y", read.productId);
        assertEquals("token-1", read.purchaseToken);
        assertEquals(subs, read);
    }

    @Test
    public void unreadableStoreCountsAsFree() {
        app.getSharedPreferences("LicenseProfile", Context.MODE_PRIVATE).edit().putString("LicenseInfo", "00FF00FF").commit();
        LicenseManager manager = LicenseManager.getInstance(app);
        assertNull(manager.getLicense());
        assertFalse(manager.isPro());
    }

    @Test
    public void downgradeToFreeRecordsWhatWasLost() {
        LicenseManager manager = LicenseManager.getInstance(app);
        manager.updateLicense(LicenseManager.createLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK));
        assertEquals(LicenseManager.DOWNGRADED_STATE_NONE, manager.getDowngradedState());
        manager.updateLicense(LicenseManager.createFreeLicense());
        assertEquals(LicenseManager.DOWNGRADED_STATE_LIFETIME_FROM_PLAYSTORE, manager.getDowngradedState());

        manager.updateLicense(subs(1_700_000_000_000L));
        assertEquals(LicenseManager.DOWNGRADED_STATE_NONE, manager.getDowngradedState());
        manager.updateLicense(LicenseManager.createFreeLicense());
        assertEquals(LicenseManager.DOWNGRADED_STATE_SUBS_FROM_PLAY_BILLING, manager.getDowngradedState());

        LicenseState.TrialLicense trial = new LicenseState.TrialLicense();
        trial.source = LicenseSourceType.NONE;
        trial.status = LicenseStatus.OK;
        trial.startTime = 1_600_000_000_000L;
        trial.expiryTime = 1_700_000_000_000L;
        manager.updateLicense(trial);
        assertFalse(manager.isPro());
        manager.updateLicense(LicenseManager.createFreeLicense());
        assertEquals(LicenseManager.DOWNGRADED_STATE_FROM_TRIAL, manager.getDowngradedState());
    }
}
