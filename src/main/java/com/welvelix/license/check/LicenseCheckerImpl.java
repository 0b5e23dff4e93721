/*
 * Keeps the stored pro license in line with Play purchases. refreshLicense only starts
 * BillingHelper setup, while checkLicenseIfNeeded runs at most once a day for pro licenses: it
 * saves the current time first, then queries inventory on a new thread and hands the result to
 * InventoryCallback, which reads appContext and licenseController from this object.
 */
package com.welvelix.license.check;

import android.content.Context;

import com.welvelix.common.ThinkLog;
import com.welvelix.license.billing.BillingHelper;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.billing.PurchaseController;
import com.welvelix.license.model.LicenseState;

final class LicenseCheckerImpl implements LicenseChecker {
    static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt("2B060C013114132A0E01053802042E021F08"));

    Context appContext;
    LicenseManager licenseController;
    PurchaseController licenseApi;
    private BillingHelper licenseManager;

    LicenseCheckerImpl(Context context) {
        // The application context is kept, so the shared instance does not hold on to the activity
        // that created it.
        this.appContext = context.getApplicationContext();
        licenseController = LicenseManager.getInstance(this.appContext);
        licenseApi = PurchaseController.getInstance(this.appContext);
        licenseManager = new BillingHelper(this.appContext, LicenseProvider.getChannelId(), LicenseProvider.getUserIdentifier());
    }

    @Override
    public final void refreshLicense() {
        licenseManager.startSetup();
    }

    @Override
    public final void checkLicenseIfNeeded() {
        LOG.detail("==> checkLicenseIfNeeded");
        LicenseState.EntitlementBase license = this.licenseController.getLicense();
        // Free and trial licenses are never rechecked here; InventoryCallback only ever changes
        // lifetime and subscription licenses.
        if (license == null || !license.isPro()) {
            return;
        }
        long lastRefreshTime = this.licenseController.preferences.getLong(this.licenseController.context, "RefreshLicenseTimestamp", 0L);
        long currentTime = System.currentTimeMillis();
        // Check at most once a day, unless the stored time lies in the future
        if (currentTime > lastRefreshTime && currentTime - lastRefreshTime <= 86400000L) {
            return;
        }
        // The timestamp is stored before the query runs, so a failed or slow query still blocks
        // another check for 86,400,000 ms (24 hours).
        this.licenseController.preferences.putLong(this.licenseController.context, "RefreshLicenseTimestamp", System.currentTimeMillis());
        new Thread(new Runnable() {
            public final void run() {
                LOG.detail("====> checkProInAppAndSubsPurchase");
                licenseManager.queryPrice(new InventoryCallback(LicenseCheckerImpl.this));
            }
        }).start();
    }
}
