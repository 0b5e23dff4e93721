package com.welvelix.license.ui;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.license.LicenseTestSupport;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.model.LicenseSourceType;
import com.welvelix.license.model.LicenseState;
import com.welvelix.license.model.LicenseStatus;
import com.welvelix.license.ui.dialog.LicenseDialogs;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckActivityHelperTest {
    private Application app;
    private FragmentActivity activity;
    private LicenseCheckActivityHelper helper;
    private LicenseManager manager;

    @Before
    public void setUp() throws Exception {
        app = LicenseTestSupport.freshStart();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        helper = new LicenseCheckActivityHelper(activity);
        EventBus.getDefault().register(helper);
        manager = LicenseManager.getInstance(app);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(helper);
    }

    private LicenseDialogs.DowngradeDialog shownDialog() {
        ShadowLooper.idleMainLooper();
        return (LicenseDialogs.DowngradeDialog) activity.getSupportFragmentManager().findFragmentByTag("license_downgraded_dialog");
    }

    @Test
    public void proToFreeShowsDowngradeDialogWhoseRenewOpensUpgrade() {
        LicenseState.SubsLicense subs = LicenseManager.createPlayProLicense();
        subs.productId = "test.sub_1y";
        subs.purchaseToken = "token-1";
        subs.startTime = 1_600_000_000_000L;
        subs.expiryTime = 1_700_000_000_000L;
        manager.updateLicense(subs);
        assertNull(shownDialog());

        manager.updateLicense(LicenseManager.createFreeLicense());
        LicenseDialogs.DowngradeDialog dialog = shownDialog();
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(com.alsato.boost.prime.R.string.renew),
                alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseTestSupport.UPGRADE_ACTIVITY.getName(), started.getComponent().getClassName());
    }

    @Test
    public void trialEndGetsItsOwnTextAndStayFreeClearsTheState() {
        LicenseState.TrialLicense trial = new LicenseState.TrialLicense();
        trial.source = LicenseSourceType.NONE;
        trial.status = LicenseStatus.OK;
        trial.startTime = 1_600_000_000_000L;
        trial.expiryTime = 1_700_000_000_000L;
        manager.updateLicense(trial);
        manager.updateLicense(LicenseManager.createFreeLicense());

        AlertDialog alert = (AlertDialog) shownDialog().getDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(com.alsato.boost.prime.R.string.upgrade_to_pro),
                alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LicenseManager.DOWNGRADED_STATE_NONE, manager.getDowngradedState());
    }
}
