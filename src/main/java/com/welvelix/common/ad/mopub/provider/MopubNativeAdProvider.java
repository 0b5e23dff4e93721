package com.welvelix.common.ad.mopub.provider;

import android.content.Context;
import android.view.View;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.AdViewHolder;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.mopub.MopubAdManager;
import com.welvelix.common.ad.mopub.MopubAdRendererFactory;
import com.welvelix.common.ad.provider.NativeAdProvider;

/**
 * Native provider over a MoPub native request. MoPub renders the ad itself, with the renderers of
 * MopubAdManager made for the placement's layout (layoutId, viewIdHolder).
 */
public final class MopubNativeAdProvider extends NativeAdProvider {

    private static final ThinkLog logger = ThinkLog.forTag("MopubNativeAdProvider");

    private MoPubNative moPubNative;
    private NativeAd nativeAd;
    private View adView;

    public MopubNativeAdProvider(Context context, ProviderInfo providerInfo, String adUnitId) {
        super(context, providerInfo);
        this.adUnitId = adUnitId;
    }

    @Override
    public void loadAd() {
        if (moPubNative != null) {
            moPubNative.destroy();
        }
        adView = null;
        moPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd ad) {
                logger.detail("==> onNativeLoad");
                nativeAd = ad;
                listener.onAdLoaded();
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                logger.debug("==> onNativeFail, " + errorCode);
                listener.onAdFailedToLoad(String.valueOf(errorCode));
            }
        });
        for (MopubAdRendererFactory rendererFactory : MopubAdManager.getInstance().rendererFactories) {
            moPubNative.registerAdRenderer(rendererFactory.createRenderer(layoutId, viewIdHolder, true));
        }
        moPubNative.makeRequest();
        listener.onAdLoading();
    }

    /**
     * Renders the loaded ad for the presenter that is about to show it (an MVP presenter may show
     * an ad that another placement loaded).
     */
    public void prepare(Context context, AdPresenterEntity presenterEntity) {
        if (nativeAd == null) {
            return;
        }
        adView = nativeAd.createAdView(context, null);
        nativeAd.renderAdView(adView);
        nativeAd.prepare(adView);
    }

    @Override
    public boolean isSelfRendering() {
        return true;
    }

    @Override
    public View createView(Context context, AdViewHolder viewHolder) {
        if (adView == null) {
            prepare(context, null);
        }
        if (adView != null) {
            listener.onAdShown();
        }
        return adView;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void destroy(Context context) {
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        adView = null;
        super.destroy(context);
    }
}
