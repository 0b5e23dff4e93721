/*
 * Loads a Smaato banner for one ad unit. loadAd maps the requested AdSize2 to one of two Smaato
 * sizes, creates a BannerView wired to a BannerListener and starts the load. getBannerView returns
 * that view for the host to place. destroy tears down the view and drops the listener.
 */
package com.welvelix.common.ad.smaato.provider;

import android.content.Context;
import android.view.View;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerView;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;

public final class SmaatoBannerProvider extends BannerAdProvider {
    /**
     * Package-visible so BannerListener logs under the same tag.
     */
    static final ThinkLog LOGGER = ThinkLog.forTag("SmaatoBannerAdProvider");
    private BannerView bannerView;
    private String adUnitId;
    private AdSize2 adSize;
    private BannerView.EventListener eventListener;

    public SmaatoBannerProvider(Context context, ProviderInfo providerInfo, String adUnitId, AdSize2 adSize) {
        super(context, providerInfo);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void loadAd(Context context) {
        // Once the provider is destroyed, loads are ignored and the listener hears nothing.
        if (destroyed) {
            LOGGER.info("Provider is destroyed, " + "loadAd:" + providerInfo);
            return;
        }
        BannerAdSize bannerAdSize;

        // Only exact sizes match: 300x250 and 320x50. A request of 320x100, for example, sends
        // "Unsupported AdSize. 320, 100" to the listener, and no view is created.
        if (adSize.width == 300 && adSize.height == 250) {
            bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if (adSize.width == 320 && adSize.height == 50) {
            bannerAdSize = BannerAdSize.XX_LARGE_320x50;
        } else {
            String error = "Unsupported AdSize. " + adSize.width + ", " + adSize.height;
            LOGGER.debug(error);
            listener.onAdFailed(error);
            return;
        }

        // Each load builds a new BannerView, and getBannerView returns it; the listener is created
        // once and reused across loads until destroy clears it.
        bannerView = new BannerView(context);
        if (eventListener == null) {
            eventListener = new BannerListener(this);
        }
        bannerView.setEventListener(eventListener);
        bannerView.loadAd(adUnitId, bannerAdSize);
        listener.onAdLoadStarted();
    }

    @Override
    public void destroy(Context context) {
        // No view exists when the provider is destroyed before its first load.
        if (bannerView != null) {
            bannerView.destroy();
        }
        eventListener = null;
        super.destroy(context);
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }
}
