/*
 * Requests an AdColony banner view for one zone and reports progress to presenterListener. The
 * requested size is mapped to one of the two AdColony sizes this class supports. The view
 * delivered in onRequestFilled is kept, returned by getAdView and destroyed along with the
 * provider.
 */
package com.welvelix.common.ad.adcolony.provider;

import android.content.Context;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;

public final class AdColonyBannerAdProvider extends BannerAdProvider {

    private static final ThinkLog log = ThinkLog.forTag("AdColonyBannerAdProvider");

    private String zoneId;
    private AdColonyAdView adView;
    private AdSize2 adSize;

    public AdColonyBannerAdProvider(Context context, ProviderInfo providerEntity, String unitId, AdSize2 adSize2) {
        super(context, providerEntity);
        this.zoneId = unitId;
        this.adSize = adSize2;
    }

    @Override
    public void loadAd(Context context) {
        // A destroyed provider ignores the load without notifying the listener.
        if (destroyed) {
            log.info("Provider is destroyed, loadAd:" + providerInfo);
            return;
        }
        AdColonyAdSize adColonyAdSize;
        // Only 300x250 (medium rectangle) and 320x50 (banner) are supported; for example, 728x90
        // reports an error and no request is made.
        if (adSize.width == 300 && adSize.height == 250) {
            adColonyAdSize = AdColonyAdSize.MEDIUM_RECTANGLE;
        } else if (adSize.width == 320 && adSize.height == 50) {
            adColonyAdSize = AdColonyAdSize.BANNER;
        } else {
            String errorMessage = "Unsupported AdSize. " + adSize.width + ", " + adSize.height;
            log.debug(errorMessage);
            presenterListener.onAdError(errorMessage);
            return;
        }
        AdColonyAdViewListener adColonyAdViewListener = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                adView = ad;
                presenterListener.onAdLoaded();
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                presenterListener.onAdError("Request not filled");
            }
        };
        AdColony.requestAdView(zoneId,adColonyAdViewListener,adColonyAdSize);
        // onAdRequested is reported right after the request is issued; filled or not-filled comes
        // later through the listener.
        presenterListener.onAdRequested();
    }

    @Override
    public void destroy(Context context) {
        if (adView != null) {
            adView.destroy();
        }
        super.destroy(context);
    }

    @Override
    public View getAdView() {
        // Null until a request has been filled.
        return adView;
    }

    @Override
    public String getZoneId() {
        return this.zoneId;
    }
}
