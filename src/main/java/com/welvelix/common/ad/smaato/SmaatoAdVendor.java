/*
 * Connects the Smaato SDK to the shared ad factory. initVendorSdk reads the vendor's init JSON
 * from AdSettings and starts the SDK with the publisher id it contains. buildAdProvider then turns
 * a ProviderInfo into an interstitial or banner provider. In test mode, the caller's ad unit id is
 * replaced by a fixed test unit before the provider is built.
 */
package com.welvelix.common.ad.smaato;

import android.app.Application;
import android.content.Context;

import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.settings.AdSettings;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.AdTestHelper;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.smaato.provider.SmaatoBannerProvider;
import com.welvelix.common.ad.smaato.provider.SmaatoInterstitialProvider;

import org.json.JSONObject;

public final class SmaatoAdVendor extends AdProviderFactory2 {

    private static final ThinkLog LOGGER = ThinkLog.forTag("Smaato");

    public SmaatoAdVendor() {
        super("Smaato");
    }

    @Override
    public boolean initVendorSdk(Context context) {
        AdSettings adSettings = AdSettings.getInstance();
        // A null result means no init data is stored under "Smaato", so init reports failure and
        // the SDK is never started.
        JSONObject initMap = adSettings.getVendorInitData("Smaato");
        if (initMap == null) {
            LOGGER.debug("Failed to get adVendorInitData. It's null");
            return false;
        }

        LOGGER.detail("Init Smaato params: " + initMap.toString());

        if (initMap.has("publishId")) {

            String id = initMap.optString("publishId");
            // SDK debug logs only at our most verbose log levels
            LogLevel logLevel = ThinkLog.getLevel() <= 2 ? LogLevel.DEBUG : LogLevel.ERROR;

            final Config config = Config.builder()
                .setLogLevel(logLevel)
                .setHttpsOnly(false)
                .build();

            // SmaatoSdk.init takes an Application, so any other context, such as an Activity, is
            // refused with false rather than cast; callers must pass the application context.
            if (context instanceof Application) {
                SmaatoSdk.init((Application) context, config, id);
                return true;
            }

            LOGGER.debug("Context is not Application. Smaato need Application to init");
            return false;
        }

        LOGGER.debug("Unexpected Smaato init config, " + initMap.toString());
        return false;
    }

    @Override
    public AdProvider buildAdProvider(Context context, ProviderInfo info, String adLocalId, AdSize2 adSize2) {
        // providerId carries the ad format and is matched case-sensitively; any value other than
        // "Interstitial" or "Banner" yields null, which callers must handle.
        String showType = info.providerId;
        if (showType.equals("Interstitial")) {
            if (AdTestHelper.isTestMode(context)) {
                adLocalId = "130626426";
                LOGGER.detail("User test ad unit id: " + adLocalId);
            }
            return new SmaatoInterstitialProvider(context, info, adLocalId);
        } else if (showType.equals("Banner")) {
            if (AdTestHelper.isTestMode(context)) {
                adLocalId = "130626424";
                LOGGER.detail("User test ad unit id: " + adLocalId);
            }
            return new SmaatoBannerProvider(context, info, adLocalId, adSize2);
        }
        return null;
    }
}
