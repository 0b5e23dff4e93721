/*
 * Sets up the shared AdManager once remote config is ready, then re-initializes its providers on
 * each onGtmRefreshed. Setup registers a promotion provider configured through PromotionConfig and
 * four vendor factories. It also installs a Glide-based image loader for preloading and showing ad
 * images, a preload logger, and a global ad listener that counts interstitial shows and clicks
 * during the first day after install and sends bucketed analytics events. AdManager's inited flag
 * links the two callbacks: setup runs only while it is false and sets it last, and refresh does
 * nothing until it is true.
 */
package com.alsato.boost.application.init;

import android.app.Application;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alsato.boost.ads.AdPresenterFactory;
import com.alsato.boost.ads.BoostAdProvider;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdPresenterListener;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.AdVendorListener;
import com.welvelix.common.ad.adcolony.AdColonyAdProviderFactory;
import com.welvelix.common.ad.c.ApplovinAdVendor;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.settings.AdSettings;
import com.welvelix.common.ad.facebook.FacebookAdProviderFactory;
import com.welvelix.common.ad.image.AdLoadingListener;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdType;
import com.welvelix.common.ad.smaato.SmaatoAdVendor;
import com.welvelix.common.ad.think.ThinkAdProvider;
import com.welvelix.common.ad.think.PromotionConfig;
import com.welvelix.common.analytics.AnalyticsManager;

public class AdsInitializer extends AppLifecycleAdapter {
    static final ThinkLog logger = ThinkLog.getLogger(AdsInitializer.class);

    @Override
    public final void onRemoteConfigReady(Application application) {
        logger.detail("==> onRemoteConfigReady");

        // After a setup has completed, inited is true and later calls return without registering
        // anything a second time.
        if (!AdManager.getInstance().inited) {
            AdManager adManager = AdManager.getInstance();
            final ThinkAdProvider promotionAdProvider = new ThinkAdProvider();
            // The promotion provider reads these values each time it calls these methods, not once
            // at setup, so staging, version and region answers reflect current prefs and
            // CountryCodeProvider state.
            ThinkAdProvider.setConfig(application, new PromotionConfig() {
                @Override public final boolean isTestEnvironment() {
                    return AppPrefs.isUseStagingServer(application);
                }
                @Override public final int getAppVersionCode() {
                    return CountryCodeProvider.getVersionCode();
                }
                @Override public final String getAppVersion() {
                    return CountryCodeProvider.getVersionName();
                }
                @Override public final String getProductCode() {
                    return application.getString(R.string.ot);
                }
                @Override public final String getRegion() {
                    return CountryCodeProvider.getCountryCode(application);
                }
                @Override public final boolean shouldUseBrowser() {
                    return CountryCodeProvider.shouldUseBrowser(application);
                }
            });
            // These factories are added before the loop near the end of setup walks
            // adProviderFactories and calls initProvider on each entry.
            adManager.addAdProviderFactory(promotionAdProvider);
            adManager.addAdProviderFactory(new ApplovinAdVendor());
            adManager.addAdProviderFactory(new AdColonyAdProviderFactory());
            adManager.addAdProviderFactory(new FacebookAdProviderFactory());
            adManager.addAdProviderFactory(new SmaatoAdVendor());
            AdManager.setAdLoadingListener(new AdLoadingListener() {
                // Starts a Glide preload and returns true at once; the outcome reaches callback
                // later, as onLoaded(presenter) on success or onFailed on error, and a null
                // callback is tolerated.
                @Override public final boolean preload(final String url, final AdPresenter presenter, final LoadCallback callback) {
                    logger.detail("Try to preload, url: " + url);
                    RequestBuilder builder = ((AppRequestManager) Glide.with(application)).load(url).listener(new RequestListener() {
                        @Override
                        public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            logger.error("Fail to preload, url: " + url, e);
                            if (callback != null) {
                                callback.onFailed();
                            }
                            // Returning false from either listener method lets Glide continue its
                            // normal handling after the log and callback.
                            return false;
                        }

                        @Override
                        public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            logger.detail("Success to preload, url: " + url);
                            if (callback != null) {
                                callback.onLoaded(presenter);
                            }
                            return false;
                        }
                    });
                    builder.preload();
                    return true;
                }

                // Loads the image straight into the view at IMMEDIATE priority; the listener only
                // logs, and returning false leaves display and error handling to Glide.
                @Override
                public final void loadImage(ImageView view, final String url) {
                    ((AppRequestManager) Glide.with(application)).load(url).priority(Priority.IMMEDIATE).listener(new RequestListener() {
                        @Override
                        public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            logger.error("Fail to load, url: " + url, e);
                            return false;
                        }

                        @Override
                        public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            logger.detail("Success to load, url: " + url);
                            return false;
                        }
                    }).into(view);
                }
            });
            AdManager.setPreloadListener(new PreloadLogger());
            // onAdShown and onAdClicked keep separate counters in AppPrefs and send events
            // prefixed ce_0_ for shows and ce_1_ for clicks; the other callbacks only log.
            AdManager.addAdListener(new AdPresenterListener() {
                @Override
                public final void onAdLoading(AdPresenterEntity presenterEntity) {
                    logger.detail("GlobalAdListener, onAdLoaded, adPresenterStr: " + presenterEntity.displayName);
                }

                @Override
                public final void onAdLoaded(AdPresenterEntity presenterEntity) {
                    logger.detail("GlobalAdListener, onAdLoaded, adPresenterStr: " + presenterEntity.displayName);
                }

                @Override
                public final void onAdShown(AdPresenterEntity presenterEntity) {
                    logger.detail("GlobalAdListener, onAdShown, adPresenterStr: " + presenterEntity.displayName);
                    // Only interstitials are counted, and only within 86400000 ms (24 hours) of
                    // the stored install time; anything else returns before the counter is read.
                    if (!AdType.Interstitial.equals(presenterEntity.adType)) {
                        return;
                    }
                    long installElapse = System.currentTimeMillis() - AppPrefs.getInstallTime(application);
                    if (installElapse > 86400000) {
                        return;
                    }
                    // The incremented count is saved before the event is sent, so each qualifying
                    // show advances the stored counter by exactly one.
                    int counter = AppPrefs.getAdShownEventCount(application);
                    AppPrefs.setAdShownEventCount(application, counter + 1);
                    counter = counter + 1;
                    // Counts 1 to 20 each get their own event, then buckets take over: the 3rd
                    // show sends ce_0_3, the 35th ce_0_20, the 70th ce_0_50 and the 120th
                    // ce_0_100.
                    if (counter > 0 && counter <= 20) {
                        AnalyticsManager.getInstance().sendEvent("ce_0_" + counter, null);
                    } else if (counter < 50) {
                        AnalyticsManager.getInstance().sendEvent("ce_0_20", null);
                    } else if (counter < 100) {
                        AnalyticsManager.getInstance().sendEvent("ce_0_50", null);
                    } else {
                        AnalyticsManager.getInstance().sendEvent("ce_0_100", null);
                    }
                }

                @Override
                public final void onAdClicked(AdPresenterEntity presenterEntity) {
                    logger.detail("GlobalAdListener, onAdClicked, adPresenterStr: " + presenterEntity.displayName);
                    // Same interstitial and first-day gating as onAdShown, with its own click
                    // counter and the ce_1_ prefix; for example, the 25th qualifying click sends
                    // ce_1_20.
                    if (!AdType.Interstitial.equals(presenterEntity.adType)) {
                        return;
                    }
                    long installElapse = System.currentTimeMillis() - AppPrefs.getInstallTime(application);
                    if (installElapse > 86400000) {
                        return;
                    }
                    int counter = AppPrefs.getAdClickedEventCount(application);
                    AppPrefs.setAdClickedEventCount(application, counter + 1);
                    counter = counter + 1;
                    if (counter > 0 && counter <= 20) {
                        AnalyticsManager.getInstance().sendEvent("ce_1_" + counter, null);
                    } else if (counter < 50) {
                        AnalyticsManager.getInstance().sendEvent("ce_1_20", null);
                    } else if (counter < 100) {
                        AnalyticsManager.getInstance().sendEvent("ce_1_50", null);
                    } else {
                        AnalyticsManager.getInstance().sendEvent("ce_1_100", null);
                    }
                }

                @Override
                public final void onAdRequest(AdPresenterEntity adPresenterEntity) {
                    logger.detail("GlobalAdListener, onAdRequest, adPresenterStr: " + adPresenterEntity.displayName);
                }

                @Override
                public final void onAdClosed(AdPresenterEntity adPresenterEntity) {
                    logger.detail("GlobalAdListener, onAdClosed, adPresenterStr: " + adPresenterEntity.displayName);
                }
            });

            // The presenter factory and app ad provider are installed before any provider is
            // initialized and before inited becomes true.
            AdPresenterFactory adPresenterFactory = new AdPresenterFactory();
            BoostAdProvider boostAdProvider = new BoostAdProvider(application);

            adManager.presenterFactory = adPresenterFactory;
            AdManager.setAppAdProvider(boostAdProvider);
            // Each registered factory gets initProvider with the application; a null value stored
            // under a key is skipped.
            for (String str : adManager.adProviderFactories.keySet()) {
                AdProviderFactory adProviderFactory = adManager.adProviderFactories.get(str);
                if (adProviderFactory != null) {
                    adProviderFactory.initProvider(application);
                }
            }
            // Set only after every factory has been initialized, so onGtmRefreshed refuses to
            // refresh while setup is unfinished.
            adManager.inited = true;
            for (Object presenterEntity : adManager.presenterSet) {
            }
        }
    }

    @Override
    public final void onGtmRefreshed(Application application) {
        logger.detail("==> onGtmRefreshed");
        AdManager adManager = AdManager.getInstance();
        // Before setup has set inited, a refresh only logs through AdManager's logger and returns.
        if (!adManager.inited) {
            AdManager.LOG.error("Is not inited, refresh");
            return;
        }
        // AdSettings is refreshed before the factories are re-initialized, so each factory's
        // initProvider runs once at setup and again on every refresh.
        AdSettings.getInstance().refresh();
        for (String vendor : adManager.adProviderFactories.keySet()) {
            AdProviderFactory adProviderFactory = adManager.adProviderFactories.get(vendor);
            if (adProviderFactory != null) {
                adProviderFactory.initProvider(application);
            }
        }
    }

    /**
     * Listener handed to AdManager that only logs vendor preload progress; its private constructor
     * means only AdsInitializer creates it.
     */
    final class PreloadLogger implements AdVendorListener {
        private PreloadLogger() {
        }

        @Override
        public final void onPreloading(String vendor) {
            logger.detail("Preloading " + vendor);
        }

        @Override
        public final void onPreloaded(String vendor) {
            logger.detail("Preloaded " + vendor);
        }

        @Override
        public final void onPreloadFailed(String vendor) {
            logger.detail("Failed to preload " + vendor);
        }
    }
}
