package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.listener.BannerListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.provider.listener.AdProviderListener;
import com.welvelix.common.ad.settings.AdSettings;

/**
 * Presenter of a full-screen slot: its providers (interstitial, rewarded video, app wall) show
 * themselves, so show(Context) only asks the loaded provider to show and records the show.
 */
public class InterstitialAdPresenter extends AdPresenter<BannerListener> {

    private static final ThinkLog LOG = ThinkLog.forTag("InterstitialAdPresenter");

    /** Layout type asked for by a MoPub custom event: "0" auto, "1" card, "2" full screen. */
    public String nativeOption;

    public InterstitialAdPresenter(Context context, AdPresenterEntity presenterEntity, AdProvider[] adProviders) {
        super(context, presenterEntity, adProviders);
    }

    @Override
    protected void prepareProvider(Context context, AdProvider adProvider) {
        if (adProvider instanceof InterstitialAdProvider) {
            adProvider.load(context);
        } else {
            LOG.detail("adsProvider is not valid: " + adProvider);
            onProviderFailed(adProvider);
        }
    }

    @Override
    protected boolean setupProviderListener(final AdProvider adProvider) {
        if (!(adProvider instanceof InterstitialAdProvider)) {
            LOG.debug("Unrecognized ad provider: " + adProvider);
            return false;
        }
        adProvider.setAdProviderListener(new AdProviderListener() {
            @Override
            public void onAdLoaded() {
                onProviderLoaded(adProvider);
            }

            @Override
            public void onAdFailedToLoad(String error) {
                LOG.detail("onAdFailedToLoad, presenter: " + presenterEntity + ", provider: " + adProvider.getProviderInfo() + ", " + error);
                onProviderFailed(adProvider);
            }

            @Override
            public void onAdShown() {
                onProviderShown();
            }

            @Override
            public void onAdClicked() {
                onProviderClicked();
            }

            @Override
            public void onAdImpression() {
                onProviderImpression();
            }

            @Override
            public void onAdClosed() {
                onProviderClosed();
            }

            @Override
            public void onRewarded() {
                LOG.detail("onRewarded, presenter: " + presenterEntity);
            }
        });
        return true;
    }

    /**
     * Shows the loaded ad.
     *
     * @return whether a loaded ad was asked to show
     */
    public boolean show(Context context) {
        if (destroyed) {
            LOG.info("Presenter is destroyed, cancel show Ad");
            return false;
        }
        AdProvider adProvider = getLoadedAdProvider();
        if (adProvider == null) {
            LOG.debug("No ad provider is loaded, cancel show ad");
            return false;
        }
        ((InterstitialAdProvider) adProvider).showAd(context);
        long now = System.currentTimeMillis();
        AdSettings.getInstance().recordAdShown(presenterEntity, adProvider.getProviderInfo(), now);
        AdSettings.getInstance().recordShowTime(presenterEntity, now);
        return true;
    }

    public final boolean showAd(Context context) {
        return show(context);
    }
}
