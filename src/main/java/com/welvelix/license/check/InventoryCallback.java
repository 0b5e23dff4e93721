/*
 * Reconciles the stored pro license with the Play inventory that BillingHelper hands back,
 * downgrading it to a free license when its purchase is gone. LicenseCheckerImpl starts the query
 * and passes itself in. Only licenses whose source is PLAY_PRO_IAB are changed, a doubtful
 * subscription is checked with PurchaseController on a new thread, and query errors are only
 * logged.
 */
package com.welvelix.license.check;

import com.android.billingclient.api.Purchase;
import com.welvelix.license.billing.BillingHelper;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.PurchaseController;
import com.welvelix.license.billing.iab.InventoryResult;
import com.welvelix.license.model.LicenseSourceType;
import com.welvelix.license.model.LicenseState;

import java.util.List;

final class InventoryCallback implements BillingHelper.QueryListener {
    final LicenseCheckerImpl licenseChecker;

    InventoryCallback(LicenseCheckerImpl licenseChecker) {
        this.licenseChecker = licenseChecker;
	}

    @Override
	public final void onSuccess(InventoryResult inventory) {
        List<Purchase> inAppPurchaseList = inventory.purchaseInappList;
        // Either list being null ends the check with no license change, so a partial inventory
        // never downgrades anyone.
        if (inAppPurchaseList == null) {
            LicenseCheckerImpl.LOG.detail("purchaseInappList should not be null");
            return;
        }
        List<Purchase> subsList = inventory.purchaseSubsList;
        if (subsList == null) {
            LicenseCheckerImpl.LOG.detail("purchaseSubsList should not be null");
            return;
        }
        LicenseState.EntitlementBase license = this.licenseChecker.licenseController.getLicense();
        // True only for a PLAY_PRO_IAB LifetimeLicense with an empty in-app list; a single in-app
        // purchase of any product keeps it, since only the count is checked.
        if (!(!(license instanceof LicenseState.LifetimeLicense) || license.source != LicenseSourceType.PLAY_PRO_IAB || inAppPurchaseList.size() != 0)) {
            LicenseState.FreeLicense freeLicense = LicenseManager.createFreeLicense();
            this.licenseChecker.licenseController.updateLicense(freeLicense);
        } else if ((!(license instanceof LicenseState.SubsLicense) || license.source != LicenseSourceType.PLAY_PRO_IAB || (subsList.size() != 0 && ((LicenseState.SubsLicense) license).expiryTime >= System.currentTimeMillis()))) {
        } else {
            // Reached only for a PLAY_PRO_IAB SubsLicense whose subs list is empty or whose
            // expiryTime is before now; an expiryTime equal to now still passed as valid above.
            LicenseCheckerImpl.LOG.detail("local subs expired");
            final LicenseState.SubsLicense subsLicense = (LicenseState.SubsLicense) license;
            new Thread(new Runnable() {
                public final void run() {
                    LicenseCheckerImpl licenseChecker = InventoryCallback.this.licenseChecker;
                    String packageName = licenseChecker.appContext.getPackageName();
                    LicenseState.SubsLicense licenseEntitlement = PurchaseController.querySubscriptionSync(packageName, subsLicense.productId, subsLicense.purchaseToken);
                    // A null answer leaves the local license untouched, so a failed query never
                    // downgrades.
                    if (licenseEntitlement == null) {
                        return;
                    }
                    // Both must hold, and the time test is strict here: an active entitlement
                    // whose expiryTime equals now is treated as expired and replaced by a free
                    // license.
                    if (licenseEntitlement.active && licenseEntitlement.expiryTime > System.currentTimeMillis()) {
                        LicenseCheckerImpl.LOG.detail("update local sub license");
                        InventoryCallback.this.licenseChecker.licenseController.updateLicense(licenseEntitlement);
                        return;
                    }
                    LicenseCheckerImpl.LOG.detail("sub expired");
                    LicenseState.FreeLicense freeLicense = LicenseManager.createFreeLicense();
                    InventoryCallback.this.licenseChecker.licenseController.updateLicense(freeLicense);
                }
            }).start();
        }
	}

    @Override
    public final void onError(BillingHelper.BillingError errorType) {
        LicenseCheckerImpl.LOG.detail("failed to get user inventory");
	}
}
