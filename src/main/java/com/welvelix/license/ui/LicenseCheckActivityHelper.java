/*
 * Lets a FragmentActivity react to license changes: when EventBus delivers a LicenseChangeEvent on
 * the main thread, it asks LicenseManager for a downgraded state and shows a downgrade dialog for
 * any nonzero value. The dialog's fragment tag is looked up first, so repeated events show it
 * once.
 */
package com.welvelix.license.ui;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ThinkLog;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.check.LicenseChecker;
import com.welvelix.license.ui.dialog.LicenseDialogs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class LicenseCheckActivityHelper {
    private static final ThinkLog LOG = ThinkLog.forTag("LicenseCheckActivityHelper");
    public LicenseChecker licenseChecker;
    public FragmentActivity activity;
    public String productName;

    public LicenseCheckActivityHelper(FragmentActivity activity) {
        this.activity = activity;
        productName = LicenseProvider.getUserIdentifier();
    }

    /**
     * Runs only while this object is registered with EventBus; a state of 0 shows nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onLicenseStatusChangedEvent(LicenseManager.LicenseChangeEvent event) {
        int downgradedState = LicenseManager.getInstance(activity).getDowngradedState();
        if (downgradedState != 0) {
            showLicenseDowngradedDialog(downgradedState);
        }
    }

    public final void showLicenseDowngradedDialog(int downgradedState) {
        if (activity.getSupportFragmentManager().findFragmentByTag("license_downgraded_dialog") != null) {
            LOG.detail("License Downgrade Dialog has already been shown, skip a new show request");
        } else {
            // The same tag is used for the lookup and the show, which is what makes the duplicate
            // check work.
            LicenseDialogs.DowngradeDialog.newInstance(downgradedState).showSafely(activity, "license_downgraded_dialog");
        }
    }
}
