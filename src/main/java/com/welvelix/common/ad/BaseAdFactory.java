/*
 * Supplies default presenter construction for the ad framework. Native and banner presenters get a
 * native placement and a default placement from AdManager. Splash presenters receive the
 * application context, and interstitial presenters receive the caller's context. The three
 * presenter builders are final; createAdLoader, which returns GeneralNativePlacementOne, can be
 * overridden.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.util.Pair;

import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.placement.AbstractNativeAdPlacement;
import com.welvelix.common.ad.placement.DefaultAdPlacement;
import com.welvelix.common.ad.placement.GeneralNativePlacementOne;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;

public abstract class BaseAdFactory implements AdPresenterFactory {

    @Override
    public AbstractNativeAdPlacement createAdLoader(Context context,
                                                    String uniqueName) {
        return new GeneralNativePlacementOne(context, uniqueName);
    }

    @Override
    public final AdPresenter2 createNativeAndBannerPresenter(Context context,
                                                             AdPresenterEntity adPresenterEntity,
                                                             AdProvider[] adProviders) {
        // The first item becomes the presenter's native placement and the second its default
        // placement.
        Pair<AbstractNativeAdPlacement, DefaultAdPlacement> pair = AdManager.getInstance().createAdLoader(context, adPresenterEntity);
        return new AdPresenter2(context, adPresenterEntity, adProviders, pair.first, pair.second);
    }

    @Override
    public final SplashAdPresenter createSplashPresenter(Context context,
                                                         AdPresenterEntity adPresenterEntity,
                                                         AdProvider[] adProviders) {
        // Splash presenters get the application context rather than the caller's context.
        return new SplashAdPresenter(context.getApplicationContext(), adPresenterEntity, adProviders);
    }

    @Override
    public final InterstitialAdPresenter createInterstitialPresenter(Context context,
                                                                                                 AdPresenterEntity adPresenterEntity,
                                                                                                 AdProvider[] adProviders) {
        return new InterstitialAdPresenter(context, adPresenterEntity, adProviders);
    }

}
