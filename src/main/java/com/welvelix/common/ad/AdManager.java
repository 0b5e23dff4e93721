/*
 * Holds the process-wide ad entry point: a singleton that keeps provider factories keyed by name
 * and a presenter factory, and turns a presenter string into a ready presenter. Each create path
 * first passes the gate in isPresenterAllowed, then asks AdSettings for the ProviderInfo list,
 * builds one AdProvider per entry through the matching factory, and hands the non-empty array to
 * the presenter factory. Preloading and interstitial load and show run their own checks, including
 * AdShowPolicyHelper, and then delegate to AdPreloadController and InterstitialAdController.
 * Factories must be added before the inited flag is set, and presenterFactory must be set before
 * any presenter is created.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.builtin.DefaultAdPresenterFactory;
import com.welvelix.common.ad.image.AdImageLoader;
import com.welvelix.common.ad.image.AdLoadingListener;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.mopub.MopubAdProviderFactory;
import com.welvelix.common.ad.placement.AbstractNativeAdPlacement;
import com.welvelix.common.ad.placement.DefaultAdPlacement;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.AdType;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.callback.ShouldNeverShowCallback;
import com.welvelix.common.ad.settings.AdSettings;
import com.welvelix.common.ad.settings.AdSettingsListener;
import com.welvelix.common.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdManager {
    public static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt("260B2C0B311304080303012D"));
    private static AdManager instance;

    /**
     * Must be assigned before any create method runs once inited is true. isPresenterAllowed
     * throws IllegalArgumentException if it is still null.
     */
    public AdPresenterFactory presenterFactory;
    /**
     * Keyed by each factory's getProviderName(). createAdProviders looks entries up by
     * ProviderInfo.providerName, so a provider whose name has no entry here is skipped.
     */
    public Map<String, AdProviderFactory> adProviderFactories = new HashMap<>();
    private Map<String, Long> lastShowTimes = new HashMap<>();

    // init state
    public volatile boolean inited = false;

    /**
     * The two built-in factories are put directly. A later addAdProviderFactory with either of
     * their names is therefore ignored and cannot replace them.
     */
    private AdManager() {
        AdProviderFactory2 defaultAdPresenterFactory = new DefaultAdPresenterFactory();
        adProviderFactories.put(defaultAdPresenterFactory.getProviderName(), defaultAdPresenterFactory);

        AdProviderFactory2 mopubAdProviderFactory = new MopubAdProviderFactory();
        adProviderFactories.put(mopubAdProviderFactory.getProviderName(), mopubAdProviderFactory);

        presenterSet = new HashSet<>();
    }

    /**
     * Throws IllegalStateException once inited is true. For a duplicate provider name, the factory
     * already registered is kept and the new one is dropped with a debug log.
     */
    public final void addAdProviderFactory(AdProviderFactory adProviderFactory) {
        if (inited) {
            throw new IllegalStateException("addAdProviderFactory must be called before init");
        }

        if (adProviderFactories.containsKey(adProviderFactory.getProviderName())) {
            LOG.debug("Already exist the adProviderFactory, cancel addAdProviderFactory");
            return;
        }

        adProviderFactories.put(adProviderFactory.getProviderName(), adProviderFactory);
    }

    public static void setAdLoadingListener(AdLoadingListener listener) {
        AdImageLoader.getInstance().loadingListener = listener;
    }

    public final Pair<AbstractNativeAdPlacement, DefaultAdPlacement> createAdLoader(Context context,
                                                                                    AdPresenterEntity adPresenterEntity) {
        // Picks one string for both placements. With MVP off, the displayName is used. With MVP
        // on, the placementId is used when AdConfigUtils says so, and otherwise the displayName.
        // This path does not check inited, and it needs presenterFactory to be non-null.
        String placementStr = !adPresenterEntity.isMvpEnabled
                ? adPresenterEntity.displayName
                : AdConfigUtils.isMVPUseOriginalNativeAdPlacement(adPresenterEntity.placementId)
                ? adPresenterEntity.placementId
                : adPresenterEntity.displayName;
        AbstractNativeAdPlacement nativeAdLoaderPair = presenterFactory.createAdLoader(context, placementStr);
        DefaultAdPlacement defaultAdLoaderPair = new DefaultAdPlacement(context, placementStr);
        return new Pair<>(nativeAdLoaderPair, defaultAdLoaderPair);
    }

    public static void setAppAdProvider(AdSettingsListener listener) {
        AdSettings.getInstance().listener = listener;
    }

    public static void setPreloadListener(AdVendorListener vendorListener) {
        AdPreloadController.getInstance().listener = vendorListener;
    }

    // region Create AdPresenter

    public final AdPresenter2 createNativeAndBannerPresenter(Context context, String adPresenterStr) {
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.NativeAndBanner);
        // Passes usePreloadCache as true, so a preloaded or still-preloading presenter for the
        // same placementId is reused when one exists.
        return getOrCreateNativeAndBannerPresenter(context, adPresenterEntity, true);
    }

    // may return a preloaded AdPresenter
    final AdPresenter2 getOrCreateNativeAndBannerPresenter(Context context, AdPresenterEntity adPresenterEntity, boolean usePreloadCache) {
        if (!isPresenterAllowed(adPresenterEntity.placementId)) {
            return null;
        }

        // 返回预加载的AdPresenter对象
        if (usePreloadCache) {
            // A presenter still in progress is also handed out. It is popped from the controller,
            // so it is not returned a second time.
            if (AdPreloadController.getInstance().isPreloaded(adPresenterEntity)
                    || AdPreloadController.getInstance().isPreloading(adPresenterEntity)) {
                AdPresenter2 adPresenter = AdPreloadController.getInstance().popPresenter(adPresenterEntity.placementId);
                // A loaded presenter whose data has timed out is destroyed, and the code falls
                // through to build a fresh one. Any other popped presenter is re-initialized with
                // the caller's context and returned as is.
                if (adPresenter.isLoaded() && adPresenter.isDataTimeout()) {
                    LOG.detail("PreloadedAdPresenter is timeout.");
                    adPresenter.destroy(context);
                } else {
                    LOG.detail("Return preloading or preloaded NativeAndBannerAdPresenter");
                    adPresenter.initialize(context, adPresenterEntity);
                    return adPresenter;
                }
            }
        }

        // Providers always get the application context, while this presenter factory call below
        // receives the caller's context unchanged.
        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), adPresenterEntity);

        if (adProviders == null || adProviders.length <= 0) {
            LOG.debug("Failed to get or create adProviders of Presenter: " + adPresenterEntity);
            return null;
        }

        return presenterFactory.createNativeAndBannerPresenter(context, adPresenterEntity, adProviders);
    }

    public final SplashAdPresenter createSplashPresenter(Context context, String adPresenterStr) {
        if (!isPresenterAllowed(adPresenterStr)) {
            return null;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.Splash);
        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), adPresenterEntity);

        if (adProviders == null || adProviders.length <= 0) {
            LOG.debug("Failed to get or create adProviders of Presenter: " + adPresenterEntity);
            return null;
        }

        // Unlike the native path, the splash and interstitial presenters are built with the
        // application context.
        return presenterFactory.createSplashPresenter(context.getApplicationContext(), adPresenterEntity, adProviders);
    }

    public final InterstitialAdPresenter createInterstitialPresenter(Context context, String adPresenterStr) {
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.Interstitial);
        return createPresenter(context, adPresenterEntity);
    }

    public final InterstitialAdPresenter createPresenter(Context context, AdPresenterEntity adPresenterEntity) {
        if (!isPresenterAllowed(adPresenterEntity.placementId)) {
            return null;
        }

        // This runs after isPresenterAllowed has checked the placementId, and it checks the
        // displayName as well. Both must be enabled.
        if (!AdManager.getInstance().isPresenterEnabled(adPresenterEntity.displayName)) {
            LOG.detail("Ads not enabled, adPresenterStr: " + adPresenterEntity.displayName);
            return null;
        }

        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), adPresenterEntity);

        if (adProviders == null || adProviders.length <= 0) {
            LOG.debug("Failed to get or create adProviders of Presenter: " + adPresenterEntity.displayName);
            return null;
        }

        return presenterFactory.createInterstitialPresenter(context.getApplicationContext(), adPresenterEntity, adProviders);
    }

    public final AdProviderFactory getAdProviderFactory(String providerName) {
        return adProviderFactories.get(providerName);
    }

    /**
     * Order matters. When not inited it returns false without touching presenterFactory. Only then
     * does a missing factory throw. An empty string and a disabled presenter each return false
     * before AdSettings is consulted.
     */
    private boolean isPresenterAllowed(String adPresenterStr) {
        if (!inited) {
            LOG.info("Is not inited, return null");
            return false;
        }

        if (presenterFactory == null) {
            throw new IllegalArgumentException("AdPresenterFactory must be set.");
        }

        if (TextUtils.isEmpty(adPresenterStr)) {
            return false;
        }

        if (!isPresenterEnabled(adPresenterStr)) {
            LOG.detail("Ad is disabled. AdPresenterStr: " + adPresenterStr);
            return false;
        }

        // Always-show overrides never-show. For example, alwaysShow=true and neverShow=true gives
        // true, and alwaysShow=false with neverShow=true gives false.
        boolean ret = AdSettings.getInstance().isShouldAlwaysShow() || !AdSettings.getInstance().isShouldNeverShow();
        LOG.detail("preCheckBeforeCreateAdPresenter, ret: " + ret);
        return ret;
    }

    /**
     * Returns null when AdSettings lists no providers. Otherwise it returns an array in the same
     * order as the ProviderInfo list, minus entries with no factory or a null provider, and this
     * can be empty. Every caller treats null and length 0 alike as failure.
     */
    private AdProvider[] createAdProviders(Context context, AdPresenterEntity adPresenterEntity) {
        ProviderInfo[] adProvidersInfoArray = AdSettings.getInstance().getAdProviders(adPresenterEntity);

        if (adProvidersInfoArray == null || adProvidersInfoArray.length <= 0) {
            LOG.debug("Failed to get providerStrs of " + adPresenterEntity);
            return null;
        }

        LOG.detail("Get ad providers for " + adPresenterEntity);

        List<AdProvider> result = new ArrayList<>();
        for (ProviderInfo adProviderInfo : adProvidersInfoArray) {
            LOG.detail("AdProvider: " + adProviderInfo.toString());

            AdProviderFactory adProviderFactory = adProviderFactories.get(adProviderInfo.providerName);
            if (adProviderFactory == null) {
                LOG.debug("Failed to get AdProviderFactory by adProviderEntity: " + adProviderInfo);
                continue;
            }

            AdProvider adProvider = adProviderFactory.createAdProvider(context, adPresenterEntity, adProviderInfo);
            // Each native provider gets its own checker, so the never-show decision is made when
            // the provider asks rather than fixed here. A null provider fails the instanceof test
            // and is handled below.
            if (adProvider instanceof NativeAdProvider) {
                ((NativeAdProvider) adProvider).shouldNeverShowCallback = new ShouldNeverShowChecker();
            }

            if (adProvider != null) {
                result.add(adProvider);
            } else {
                LOG.debug("Failed to generate AdProvider for " + adPresenterEntity + "_" + adProviderInfo.placementId);
            }
        }

        return result.toArray(new AdProvider[0]);
    }

    /**
     * Evaluated each time a native provider asks, not once at creation. It reloads AdSettings
     * first so the never-show state is current. The AdSettings listener must be set through
     * setAppAdProvider, or this throws NullPointerException.
     */
    final static class ShouldNeverShowChecker implements ShouldNeverShowCallback {
        @Override
        public final boolean shouldNeverShow() {
            AdSettings.getInstance().reload();
            return AdSettings.getInstance().listener.shouldNeverShowAd();
        }
    }

    // endregion

    public final boolean isPresenterEnabled(String adPresenterStr) {
        // Unlike isPresenterAllowed, this does not look at the always-show or never-show flags. It
        // only reports the per-presenter switch from AdSettings.
        if (!inited) {
            LOG.debug("Is not inited, return false for isPresenterEnabled");
            return false;
        }

        return AdSettings.getInstance().isPresenterEnabled(adPresenterStr);
    }

    // region preload

    /**
     * NativeAndBanner类型广告提前进行预加载
     */
    public final boolean preloadNativeBannerAd(Context context, String adPresenterStr) {
        // Checks run in this order: inited, enabled, network, global preload switch, then show
        // policy. The first failure returns false, and nothing is preloaded.
        if (!inited) {
            LOG.debug("Is not inited, cancel preloadNativeBannerAd");
            return false;
        }

        if (!isPresenterEnabled(adPresenterStr)) {
            LOG.debug("Not enabled. Cancel preloadNativeBannerAd. AdPresenterStr:" + adPresenterStr);
            return false;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.NativeAndBanner);

        if (isNetworkUnavailable(context)) {
            LOG.debug("Network is not available, cancel preload");
            return false;
        }

        if (!AdSettings.getInstance().isPreloadEnabled()) {
            LOG.detail("Preload is disabled, cancel preloadNativeBannerAd");
            return false;
        }

        // Uses shouldShowAd, which skips the frequency limits when AdConfigUtils disables interval
        // limits for this placement.
        if (!AdShowPolicyHelper.shouldShowAd(adPresenterEntity)) {
            LOG.detail(adPresenterEntity + " should not load by AdLoadShowPolicyHelper, cancel preload");
            return false;
        }

        LOG.detail("preloadNativeBannerAd for " + adPresenterEntity);
        // Ensures the preload controller receives the application context rather than the caller's
        // context.
        context = context.getApplicationContext();
        return AdPreloadController.getInstance().preload(context, adPresenterEntity);
    }

    // endregion

    // region loadInterstitialAd

    /**
     * 页面中加载广告<p/>
     * 不进行最终的展示。
     */
    public final boolean loadInterstitialAd(Context context, String adPresenterStr) {
        // Returns true only when InterstitialAdController.loadAd accepts the request. Each earlier
        // guard returns false and logs at debug or detail level.
        if (!inited) {
            LOG.debug("Is not inited, cancel loadInterstitialAd: " + adPresenterStr);
            return false;
        }

        if (isNetworkUnavailable(context)) {
            LOG.debug("Network is not available, cancel preload");
            return false;
        }

        if (!isPresenterEnabled(adPresenterStr)) {
            LOG.debug("Not enabled. Cancel loadInterstitialAd. AdPresenterStr:" + adPresenterStr);
            return false;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.Interstitial);
        if (!AdShowPolicyHelper.shouldShowAd(adPresenterEntity)) {
            LOG.detail(adPresenterEntity + " should not show ads");
            return false;
        }
        // Goes through getInstance(), which is this same singleton, so a request already pending
        // for this presenter is not started twice.
        if (AdManager.getInstance().isInterstitialAdLoading(context, adPresenterEntity.displayName)) {
            LOG.detail(adPresenterEntity + " is already loading.");
            return false;
        }
        // When the ad is loaded and the controller reports it as not showing, nothing is reloaded.
        // When it reports showing, the code sends the ad_timeout_Interstitial event and falls
        // through to load again.
        if (InterstitialAdController.getInstance(context).isAdLoaded(adPresenterEntity)) {
            if (!InterstitialAdController.getInstance(context).isAdShowing(adPresenterEntity)) {
                LOG.detail(adPresenterEntity + " is already loaded and not time out. Don't load again.");
                return false;
            } else {
                AnalyticsManager.getInstance().sendEvent("ad_timeout_Interstitial", null);
                LOG.detail(adPresenterEntity + " is already loaded but timeout. Load new ads again");
            }
        }

        return InterstitialAdController.getInstance(context).loadAd(adPresenterEntity);
    }

    // endregion

    // region showInterstitialAd

    /**
     * 在适合的时机展示广告<p/>
     * <li>有的<b>广告策略</b>下无法展示广告</li>
     */
    public final boolean showInterstitialAd(Context activity, String adPresenterStr) {
        // Unlike loadInterstitialAd, there is no network check here. The policy call always
        // applies the frequency limits, even for placements whose interval limit is disabled.
        if (!inited) {
            LOG.debug("Is not inited, cancel showInterstitialAd: " + adPresenterStr);
            return false;
        }

        if (!isPresenterEnabled(adPresenterStr)) {
            LOG.detail("Not enabled. Cancel showInterstitialAd. AdPresenter: " + adPresenterStr);
            return false;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.Interstitial);
        if (!AdShowPolicyHelper.shouldShowAdWithLimits(adPresenterEntity)) {
            LOG.detail("Should not show by AdLoadShowPolicyHelper. AdPresenter: " + adPresenterEntity);
            return false;
        }

        if (!InterstitialAdController.getInstance(activity).isAdLoaded(adPresenterEntity)) {
            LOG.info("Not loaded. Cancel to show.  AdPresenter Entity: " + adPresenterEntity);
            return false;
        }

        // A loaded ad that the controller reports as showing is not shown again, and this returns
        // false.
        if (InterstitialAdController.getInstance(activity).isAdShowing(adPresenterEntity)) {
            LOG.detail("Already timeout. Cancel to show. AdPresenter: " + adPresenterEntity);
            return false;
        }

        return InterstitialAdController.getInstance(activity).showAd(adPresenterEntity, activity);
    }

    /**
     * Only reports the controller's pending state. A loaded ad counts as not loading here.
     */
    private boolean isInterstitialAdLoading(Context context, String adPresenterStr) {
        if (!inited) {
            LOG.debug("Is not inited, return false for isInterstitialAdLoading");
            return false;
        }

        if (!isPresenterEnabled(adPresenterStr)) {
            LOG.detail("Not enabled. Return false for isInterstitialAdLoading. AdPresenter: " + adPresenterStr);
            return false;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.Interstitial);

        return InterstitialAdController.getInstance(context).isAdPending(adPresenterEntity);
    }

    /**
     * Returns true only when the ad is loaded and the controller does not report it as showing.
     * This is the same pair of checks showInterstitialAd makes before calling showAd.
     */
    public final boolean isInterstitialAdLoaded(Context context, String adPresenterStr) {
        if (!inited) {
            LOG.debug("Is not inited, return false for isInterstitialAdLoaded");
            return false;
        }

        if (!isPresenterEnabled(adPresenterStr)) {
            LOG.detail("Not enabled. Return false for isInterstitialAdLoaded. AdPresenter: " + adPresenterStr);
            return false;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.Interstitial);
        if (!InterstitialAdController.getInstance(context).isAdLoaded(adPresenterEntity)) {
            LOG.detail("Not loaded. AdPresenter: " + adPresenterEntity);
            return false;
        }

        if (InterstitialAdController.getInstance(context).isAdShowing(adPresenterEntity)) {
            LOG.detail("Loaded but already timeout. Return false for isInterstitialAdLoaded");
            return false;
        }

        return true;
    }

    // endregion

    public static void addAdListener(AdPresenterListener listener) {
        // Static and usable before init, because it only appends to the dispatcher's listener
        // collection.
        AdEventDispatcher.getInstance().listeners.add(listener);
    }

    /**
     * The instance is created lazily on first use. The second null check inside the lock stops two
     * threads that both saw null from each constructing a manager.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Check network connection.
     */
    private static boolean isNetworkUnavailable(Context context) {
        // Treats a missing connectivity service, no active network, and a network that is not
        // available as unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return true;
        }

        // getActiveNetworkInfo is deprecated on newer Android levels, hence the suppression.
        @SuppressWarnings("deprecation") NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return true;
        }

        return false;
    }

    public Set<Object> presenterSet;


}
