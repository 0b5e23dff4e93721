/*
 * Builds presenters and native placements for AdManager. Each presenter method receives the
 * AdProvider array that AdManager built, and AdManager only calls them when that array has at
 * least one entry.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.placement.AbstractNativeAdPlacement;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;

public interface AdPresenterFactory {
    SplashAdPresenter createSplashPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders);

    /**
     * The adLoaderStr argument is the placement string that AdManager.createAdLoader chooses from
     * the displayName or placementId.
     */
    AbstractNativeAdPlacement createAdLoader(Context context, String adLoaderStr);

    AdPresenter2 createNativeAndBannerPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders);

    InterstitialAdPresenter createInterstitialPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders);
}
