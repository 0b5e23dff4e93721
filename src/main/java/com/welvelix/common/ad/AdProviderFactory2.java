/*
 * Base factory for one ad vendor that gates and builds AdProvider instances, leaving SDK setup and
 * provider construction to subclasses. createAdProvider runs a fixed chain of checks: the vendor
 * name is present and matches the ProviderInfo, the SDK is initialized, AdSettings enables the
 * vendor and permits ads, and the daily show cap is not reached. Then createProviderWithAdUnit
 * reads the ad unit id and size and passes them to buildAdProvider. initProvider calls
 * initVendorSdk only while the factory is not yet initialized, so a failed init is tried again on
 * the next create.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.settings.AdSettings;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.AdProvider;

public abstract class AdProviderFactory2  implements AdProviderFactory {

    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("250E1C011E03261500190D3B0204210E0C1030150F"));

    String vendorName;
    /**
     * Set only from initVendorSdk's result. It stays false after a skipped or failed init, so
     * later calls try again.
     */
    private boolean initialized = false;

    public AdProviderFactory2(String adVendor) {
        this.vendorName = adVendor;
    }

    @Override
    public final String getProviderName() {
        return vendorName;
    }

    @Override
    public final AdProvider createAdProvider(Context context, AdPresenterEntity adPresenterEntity, ProviderInfo adProvider) {
        logger.detail("Create adProvider. AdPresenterStr: " + adPresenterEntity + ", adProvider: " + adProvider.toString() + ", adVendor: " + vendorName);

        if (TextUtils.isEmpty(vendorName)) {
            logger.info("Cannot get adVendor for adProvider. AdProvider: " + adProvider.toString());
            return null;
        }

        // A ProviderInfo belonging to another vendor gets null rather than a provider from this
        // factory.
        if (!vendorName.equals(adProvider.providerName)) {
            logger.detail("AdVendors are not consistent. AdProviderEntity's AdVendor: " + adProvider.providerName + ", AdVendor in Factory: " + vendorName);
            return null;
        }

        // Initializes lazily on the first create. The second check catches an init that was
        // skipped, for example because the vendor is disabled, or that failed, and refuses to
        // build.
        if (!initialized) {
            initProvider(context);
        }

        if (!initialized) {
            logger.debug("Fail to init when create");
            return null;
        }

        AdSettings adSettings = AdSettings.getInstance();
        adSettings.ensureInitialized();
        // Requires the vendor to be enabled and ads to be either allowed or not restricted.
        // Example: enabled vendor, restricted and not allowed gives null; enabled and not
        // restricted continues.
        if (!(adSettings.isVendorEnabled(vendorName) && (adSettings.isAdAllowed() || !adSettings.isAdRestricted()))) {
            logger.info("AdVendor of adProvider is not enabled. Don't create adProvider. AdProvider: " + adProvider.toString() + ", Vendor: " + vendorName);
            return null;
        }

        adSettings.ensureInitialized();
        long maxShowTimeThisDay = adSettings.adConfig.getMaxShowTimesPerDay(vendorName);
        // A cap of 0 or less means no daily limit.
        if (maxShowTimeThisDay > 0) {
            // Reset the show counter when it was recorded on another day
            String today = AdSettings.getCurrentDateString();
            String showTimesDate = adSettings.adConfig.getShowTimesDate(vendorName);
            if (showTimesDate != null && !showTimesDate.equals(today)) {
                adSettings.adConfig.setShowTimes(vendorName, 0);
            }
            long showTime = adSettings.adConfig.getShowTimes(vendorName);
            // Example: cap 3, stored date today and count 3 gives null. With a stored date of
            // yesterday, the count is reset to 0 and creation continues.
            if (showTime >= maxShowTimeThisDay) {
                logger.detail("Ad reaches the max ad show times. Max Show Time: " + maxShowTimeThisDay + ", Ad Vendor: " + vendorName + ", Show Times: " + showTime);
                return null;
            }
        }

        return createProviderWithAdUnit(context, adPresenterEntity, adProvider);
    }

    /**
     * Returns null when no ad unit id is configured for this presenter and provider. The size may
     * be null and is passed to buildAdProvider as it is.
     */
    public AdProvider createProviderWithAdUnit(Context context, AdPresenterEntity adPresenterEntity, ProviderInfo adProviderEntity) {
        AdSettings adSettings = AdSettings.getInstance();
        adSettings.ensureInitialized();
        String adUnitId = adSettings.adConfig.getAdUnitId(adPresenterEntity, adProviderEntity);

        if (TextUtils.isEmpty(adUnitId)) {
            logger.detail("Cancel createAdProvider because adUnitId is null, adPresenter: " + adPresenterEntity + ", adProvider: " + adProviderEntity.placementId);
            return null;
        }
        logger.detail("createAdProvider, adUnitId: " + adUnitId + ", adPresenter: " + adPresenterEntity + ", adProvider: " + adProviderEntity.placementId);

        adSettings.ensureInitialized();
        AdSize2 adSize = adSettings.adConfig.getAdSize(adPresenterEntity, adProviderEntity);

        return buildAdProvider(context, adProviderEntity, adUnitId, adSize);
    }

    public abstract AdProvider buildAdProvider(Context context, ProviderInfo adProviderEntity, String adUnitId, AdSize2 adSize);

    @Override
    public final void initProvider(Context context) {
        if (initialized) {
            logger.detail("Already inited. Don't init again. AdVendor: " + vendorName);
            return;
        }

        if (TextUtils.isEmpty(vendorName)) {
            logger.info("AdVendor is null. Stop init.");
            return;
        }
        logger.detail("Init ad vendor: " + vendorName);

        if (!AdSettings.getInstance().isVendorEnabled(vendorName)) {
            logger.detail("AdVendor is not enabled. Don't init it. AnVendor: " + vendorName);
            return;
        }

        initialized = initVendorSdk(context);
    }

    /**
     * Subclasses set up the vendor SDK here and return whether it succeeded. initProvider stops
     * calling it once it has returned true.
     */
    public abstract boolean initVendorSdk(Context context);

    @Override
    public String toString() {
        return "AdProviderFactory with Vendor: " + vendorName;
    }

}
