package com.welvelix.common.ad.provider;

import android.content.Context;
import android.view.View;

import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.listener.BannerAdListener;

/**
 * A provider whose ad is a ready-made view. Subclasses return it under one of the view getters.
 */
public abstract class BannerAdProvider extends AdProvider {

    private BannerAdListener bannerAdListener;

    public BannerAdProvider(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }

    public final void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    // region the banner view, under the names the providers override
    public View createView() {
        return getView();
    }

    public View getView() {
        return getAdView();
    }

    public View getAdView() {
        return getBannerView();
    }

    public View getBannerView() {
        return null;
    }
    // endregion

    /** Called once the view is in the slot. */
    public void show() {
    }

    @Override
    public void release(Context context) {
        bannerAdListener = null;
        super.release(context);
    }

    @Override
    void dispatchLoaded() {
        super.dispatchLoaded();
        if (!destroyed && bannerAdListener != null) {
            bannerAdListener.onBannerAdLoaded();
        }
    }

    @Override
    void dispatchFailed(String error) {
        super.dispatchFailed(error);
        if (bannerAdListener != null) {
            bannerAdListener.onBannerAdFailedToLoad();
        }
    }

    @Override
    void dispatchImpression() {
        super.dispatchImpression();
        if (bannerAdListener != null) {
            bannerAdListener.onAdImpression();
        }
    }

    @Override
    void dispatchClicked() {
        super.dispatchClicked();
        if (bannerAdListener != null) {
            bannerAdListener.onBannerAdClicked();
        }
    }
}
