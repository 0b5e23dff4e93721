/*
 * Loads and shows banner or native ads from a list of providers, sending provider callbacks back
 * to the base presenter. prepareProvider configures each native provider before load()
 * (statistics, plus the placement's layout and view ids when it renders itself);
 * setupProviderListener attaches a listener that fits the provider type. showAd checks in order:
 * not destroyed, allowed by show policy, and a provider loaded. It then builds the view with
 * createAdView, adds it through the native placement or, for banners, the default placement, and
 * records the show time. initialize replaces both placements with a pair from AdManager and
 * re-applies them to an already loaded native provider.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdConfigUtils;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdShowPolicyHelper;
import com.welvelix.common.ad.model.AdDisplayFlags;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.mopub.provider.MopubNativeAdProvider;
import com.welvelix.common.ad.placement.AbstractNativeAdPlacement;
import com.welvelix.common.ad.placement.DefaultAdPlacement;
import com.welvelix.common.ad.presenter.listener.NativeListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.provider.listener.BannerAdListener;
import com.welvelix.common.ad.provider.listener.NativeAdListener2;
import com.welvelix.common.ad.settings.AdSettings;

/**
 * The presenter will do below internally:
 * 1. Show policy check. Make sure you can call isDataTimeout to help you judge if we should show ad or load new ad at real time.
 * 2. Show the ad with ad placement view for Banner and Native ads.
 * 3. Make sure ad show record after show ad successfully.
 */
public final class AdPresenter2 extends AdPresenter<NativeListener> {

    private static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt("290E1B0D290237090B2D05310913152E0B342D020502011B012D"));

    /**
     * Native placement: supplies the layout id and view-id holder for self-rendering providers,
     * builds and binds the view for other native providers, and adds the view to the container in
     * showAd. It is replaced in initialize.
     */
    private AbstractNativeAdPlacement adViewHelper;
    /**
     * Banner placement: receives the banner provider's info, adds the banner view to the container
     * and is told when the view is bound.
     */
    private DefaultAdPlacement adStrategy;

    /**
     * Kept in fields so destroy() can drop them. Each callback reports the provider's event to the
     * presenter's waterfall.
     */
    private BannerAdListener bannerAdListener;
    /**
     * Each setupProviderListener call overwrites the field of its type, so each field holds the
     * listener of the last provider of that type that was set up.
     */
    private NativeAdListener2 nativeAdListener;

    /**
     * The placements given here are replaced by the pair from AdManager when initialize runs.
     */
    public AdPresenter2(Context context, AdPresenterEntity presenterEntity,
                        AdProvider[] adProviders, AbstractNativeAdPlacement adViewHelper, DefaultAdPlacement adStrategy) {
        super(context, presenterEntity, adProviders);
        this.adViewHelper = adViewHelper;
        this.adStrategy = adStrategy;
    }

    @Override
    protected void prepareProvider(Context context, AdProvider adProvider) {
        // Only banner and native providers are loaded. Any other type is not loaded and counts as
        // a failed provider.
        if (adProvider instanceof BannerAdProvider || adProvider instanceof NativeAdProvider) {
            // Native providers get their statistics object before load(). Self-rendering ones also
            // take the layout id and view-id holder from adViewHelper, so adViewHelper must be
            // non-null by this point.
            if (adProvider instanceof NativeAdProvider) {
                NativeAdProvider nativeAdProvider = (NativeAdProvider) adProvider;
                nativeAdProvider.statistics =  AdSettings.getInstance().getAdStatistics(presenterEntity);
                if (nativeAdProvider.isSelfRendering()) {
                    nativeAdProvider.layoutId = adViewHelper.getLayoutId();
                    nativeAdProvider.viewIdHolder = adViewHelper.getViewIdHolder();
                }
            }
            // The outcome reaches the presenter through the listener installed by
            // setupProviderListener, which calls onProviderLoaded or onProviderFailed.
            adProvider.load(context);
        } else {
            LOG.detail("adsProvider is not valid: " + adProvider);
            // An unsupported provider type is reported as failed without ever loading.
            onProviderFailed(adProvider);
        }
    }

    @Override
    protected boolean setupProviderListener(final AdProvider adsProvider) {
        // The native check comes first, so a provider that is both native and banner gets only the
        // native listener.
        if (adsProvider instanceof NativeAdProvider) {
            nativeAdListener = new NativeAdListener2() {

                @Override
                public void onNativeAdLoaded() {
                    LOG.detail("onNativeAdLoaded");
                    // Load and failure callbacks pass the provider itself, so the presenter knows
                    // which provider settled. Impression and click callbacks carry no provider.
                    onProviderLoaded(adsProvider);
                }

                @Override
                public void onNativeAdFailedToLoad() {
                    LOG.detail("onNativeAdFailedToLoad" + ", presenter: " + presenterEntity + ", provider: " + adsProvider.getProviderInfo());
                    onProviderFailed(adsProvider);
                }

                @Override
                public void onAdImpression() {
                    LOG.detail("onAdImpression, presenter: " + presenterEntity);
                    onProviderImpression();
                }

                @Override
                public void onNativeAdClicked() {
                    LOG.detail("onNativeAdClicked");
                    onProviderClicked();
                }
            };
            ((NativeAdProvider) adsProvider).setNativeAdListener(nativeAdListener);
        } else if (adsProvider instanceof BannerAdProvider) {
            bannerAdListener = new BannerAdListener() {

                @Override
                public void onBannerAdLoaded() {
                    LOG.detail("onBannerAdLoaded");
                    onProviderLoaded(adsProvider);
                }

                @Override
                public void onBannerAdFailedToLoad() {
                    LOG.detail("onBannerAdFailedToLoad" + ", presenter: " + presenterEntity);
                    onProviderFailed(adsProvider);
                }

                @Override
                public void onAdImpression() {
                    LOG.detail("onAdImpression" + ", presenter" + presenterEntity);
                    onProviderImpression();
                }

                @Override
                public void onBannerAdClicked() {
                    LOG.detail("onBannerAdClicked");
                    onProviderClicked();
                }
            };

            ((BannerAdProvider) adsProvider).setBannerAdListener(bannerAdListener);
        } else {
            LOG.debug("Unrecognized ad provider: " + adsProvider);
            // Returning false tells the base presenter that no listener was attached to this
            // provider.
            return false;
        }
        return true;
    }

    /**
     * Show the ad.
     *
     * @return whether ad show, enabled
     */
    public AdDisplayFlags showAd(final Context context, ViewGroup viewContainer) {
        LOG.detail("showAd, Presenter: " + presenterEntity);

        // Every early return hands back this untouched object. isEnabled becomes true only at the
        // end, after a view was added and the show was recorded.
        AdDisplayFlags flags = new AdDisplayFlags();

        if (destroyed) {
            LOG.info("Presenter is destroyed, cancel show Ad");
            return flags;
        }

        // make sure the ad meet ad show strategy
        if (!AdShowPolicyHelper.shouldShowAdWithLimits(presenterEntity)) {
            LOG.info("Shouldn't show, cancel show Ad");
            return flags;
        }

        final AdProvider loadedAdProvider = getLoadedAdProvider();
        if (loadedAdProvider == null) {
            LOG.debug("No ad provider is loaded, cancel show ad");
            return flags;
        }

        LOG.detail("showAd for " + presenterEntity + ", loadedAdProvider: " + loadedAdProvider.getProviderInfo());
        // createAdView looks up the loaded provider again. It returns null for any type other than
        // native or banner, and that keeps the else branch below limited to banners.
        final View adView = createAdView(context, viewContainer);
        if (adView == null) {
            LOG.debug("adView is null, cancel show ad");
            return flags;
        }

        if (loadedAdProvider instanceof NativeAdProvider) {
            // The native view is added to the container first. The placement's two-argument
            // onViewBound is then posted through NativeAdProvider.runOnMainThread rather than
            // called directly.
            adViewHelper.addViewWithBorder(context, adView, viewContainer);
            NativeAdProvider.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    adViewHelper.onViewBound(context, adView);
                }
            });
        } else { // BannerAdProvider
            // The cast holds because createAdView only returns a view for native or banner
            // providers.
            BannerAdProvider bannerAdProvider = (BannerAdProvider) loadedAdProvider;
            // The provider info must be set before addViewWithBorder so the placement has it when
            // it wraps the banner view.
            adStrategy.providerInfo = bannerAdProvider.providerInfo;
            adStrategy.addViewWithBorder(context, adView, viewContainer);
            flags.isVisible = false;
            // The banner's show() runs only after its view is in the container. The two-argument
            // onViewBound follows the single-argument call already made in createAdView.
            bannerAdProvider.show();
            adStrategy.onViewBound(context, adView);
        }

        // save ad show record
        long now = System.currentTimeMillis();
        AdSettings.getInstance().recordAdShown(presenterEntity, loadedAdProvider.getProviderInfo(), now);
        // update last show ad presenter
        AdSettings.getInstance().recordShowTime(presenterEntity, now);
        onProviderShown();

        AdSettings.getInstance().getVendorStatistics(loadedAdProvider.getProviderInfo().providerName);
        // The debug toast uses the presenter's stored context, not the context argument, and names
        // the presenter and the provider string.
        if (AdSettings.getInstance().isDebugToastEnabled()) {
            Toast.makeText(this.context, presenterEntity + ", " + loadedAdProvider.getProviderInfo().providerStr, Toast.LENGTH_LONG).show();
        }
        flags.isEnabled = true;
        return flags;
    }

    /**
     * Creates the ad view for a loaded native or banner ad.
     */
    public View createAdView(final Context context, ViewGroup viewContainer) {
        AdProvider loadedAdProvider = getLoadedAdProvider();

        if (loadedAdProvider == null) {
            LOG.debug("No ad provider is loaded, return null as AdView");
            return null;
        }
        if (loadedAdProvider instanceof NativeAdProvider) {
            NativeAdProvider nativeAdProvider = (NativeAdProvider) loadedAdProvider;
            // The ad unit id is resolved from the presenter and provider info each time a view is
            // created, before any MoPub preparation or view building.
            nativeAdProvider.adUnitId = AdConfigUtils.getAdUnitId(presenterEntity, nativeAdProvider.providerInfo);
            if(presenterEntity.isMvpEnabled && nativeAdProvider instanceof MopubNativeAdProvider){
                ((MopubNativeAdProvider)nativeAdProvider).prepare(context, presenterEntity);
            }

            adViewHelper.providerInfo = nativeAdProvider.providerInfo;

            // A self-rendering provider builds its whole view with a null holder. Otherwise
            // adViewHelper creates the view and binds adData, the provider wraps the helper's view
            // holder, and the helper's single-argument onViewBound runs.
            if (nativeAdProvider.isSelfRendering()) {
                return nativeAdProvider.createView(context, null);
            } else {
                NativeAdData adData = nativeAdProvider.adData;
                // Without native ad data there is nothing to bind, so no view is made, and showAd
                // treats the null as "cancel show".
                if (adData == null) {
                    LOG.debug("Native ad data is null, return null as AdView");
                    return null;
                }

                adViewHelper.createView(context, viewContainer);
                adViewHelper.bindData(context, adData);
                View adView = nativeAdProvider.createView(context, adViewHelper.getViewHolder());
                adViewHelper.onViewBound(adView);
                return adView;
            }
        } else if(loadedAdProvider instanceof BannerAdProvider) {
            BannerAdProvider bannerAdProvider = (BannerAdProvider)loadedAdProvider;
            View adView = bannerAdProvider.createView();
            // The banner view is only created and reported bound here; showAd adds it to the
            // container and calls show().
            adStrategy.onViewBound(adView);

            return adView;
        }else {
            LOG.debug("Unsupported ad provider, return null as AdView. Ad Provider: " + loadedAdProvider);
            return null;
        }

    }

    /**
     * Judge real time if the data is timeout.
     */
    public boolean isDataTimeout() {
        // Not loaded counts as timed out, so a caller checking this before showing will load a new
        // ad instead.
        if (!isLoaded()) {
            LOG.detail("Not loaded. Data is timeout.");
            return true;
        }

        final AdProvider loadedAdProvider = getLoadedAdProvider();
        // A loaded state with no loaded provider is also reported as timed out.
        if (loadedAdProvider == null) {
            LOG.debug("No ad provider is loaded. Data is timeout.");
            return true;
        }

        // Otherwise the loaded provider decides, using its own isTimeout().
        return loadedAdProvider.isTimeout();
    }

    @Override
    public void initialize(Context context, AdPresenterEntity presenterEntity) {
        super.initialize(context, presenterEntity);
        // first is the native placement and second the banner placement. Both fields are
        // overwritten, whatever the constructor received.
        Pair<AbstractNativeAdPlacement, DefaultAdPlacement> pair = AdManager.getInstance().createAdLoader(context, presenterEntity);

        adViewHelper = pair.first;
        adStrategy = pair.second;

        // An already loaded native provider is pointed at the new placement. If it renders itself,
        // it gets the new layout id and view-id holder and is refreshed when needsRefresh is set.
        // Every native provider gets its statistics object again.
        AdProvider adProvider = getLoadedAdProvider();
        if (adProvider instanceof NativeAdProvider) {
            NativeAdProvider nativeAdProvider = (NativeAdProvider) adProvider;
            if (nativeAdProvider.isSelfRendering()) {
                nativeAdProvider.layoutId = adViewHelper.getLayoutId();
                nativeAdProvider.viewIdHolder = adViewHelper.getViewIdHolder();
                if (nativeAdProvider.needsRefresh) {
                    nativeAdProvider.refresh();
                }
            }

            nativeAdProvider.statistics = AdSettings.getInstance().getAdStatistics(this.presenterEntity);
        }
    }

    @Override
    public void destroy(Context context) {
        LOG.detail("destroy");

        // Listener references are cleared before the base destroy runs.
        bannerAdListener = null;
        nativeAdListener = null;

        super.destroy(context);
    }
}
