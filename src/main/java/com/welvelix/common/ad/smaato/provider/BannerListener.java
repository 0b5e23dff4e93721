/*
 * Forwards Smaato BannerView events to the owning SmaatoBannerProvider's listener and logs each
 * one: load, load failure, impression and click. TTL expiry is only logged and reaches no
 * listener.
 */
package com.welvelix.common.ad.smaato.provider;

import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

final class BannerListener implements BannerView.EventListener {

    final SmaatoBannerProvider provider;

    BannerListener(final SmaatoBannerProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onAdLoaded(BannerView bannerView) {
        SmaatoBannerProvider.LOGGER.detail("onAdLoaded");
        provider.listener.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(BannerView bannerView, BannerError error) {
        // The failure text is the fixed prefix followed by error.toString(), and the same text is
        // both sent and logged.
        final String msg = "Request not filled. Error Message: " + error.toString();
        provider.listener.onAdFailed(msg);
        SmaatoBannerProvider.LOGGER.debug(msg);
    }

    @Override
    public void onAdImpression(BannerView bannerView) {
        provider.listener.onAdImpression();
        SmaatoBannerProvider.LOGGER.detail("onAdImpression");
    }

    @Override
    public void onAdClicked(BannerView bannerView) {
        provider.listener.onAdClicked();
        SmaatoBannerProvider.LOGGER.detail("onClicked");
    }

    @Override
    public void onAdTTLExpired(BannerView bannerView) {
        SmaatoBannerProvider.LOGGER.debug("onAdTTLExpired");
    }
}
