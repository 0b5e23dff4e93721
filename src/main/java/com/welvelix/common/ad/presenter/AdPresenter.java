package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.view.ViewGroup;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdEventDispatcher;
import com.welvelix.common.ad.model.AdDisplayFlags;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.listener.PresenterListener;
import com.welvelix.common.ad.provider.AdProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad slot. load() walks the providers in config order (the waterfall): each provider gets its
 * listener and is asked to load; the first one that fills is kept, a failure moves on to the next,
 * and when none is left the slot reports onAdError. Subclasses say which provider types they take
 * (setupProviderListener, prepareProvider) and report provider events back through the
 * onProvider* methods.
 */
public abstract class AdPresenter<L extends PresenterListener> {

    private static final ThinkLog LOG = ThinkLog.forTag("AdPresenter");

    public Context context;
    public AdPresenterEntity presenterEntity;
    protected final AdProvider[] adProviders;

    /**
     * The app's listener. Callers set it under different names; every one that is set hears the
     * events.
     */
    public L listener;
    public L nativeListener;
    public L adListener;
    public L mAdListener;
    public L callback;

    public volatile boolean destroyed = false;
    public volatile boolean loading = false;
    public volatile boolean pending = false;
    /** Set by MoPub custom events, which record impressions themselves. */
    public boolean useCustomImpressionRecord = false;

    private int currentIndex = -1;
    private AdProvider loadedProvider;

    public AdPresenter(Context context, AdPresenterEntity presenterEntity, AdProvider[] adProviders) {
        this.context = context.getApplicationContext();
        this.presenterEntity = presenterEntity;
        this.adProviders = adProviders != null ? adProviders : new AdProvider[0];
    }

    /** Starts the provider's load; reports onProviderFailed for a type the presenter can't run. */
    protected abstract void prepareProvider(Context context, AdProvider adProvider);

    /** Attaches the presenter's listener to the provider; false skips the provider. */
    protected abstract boolean setupProviderListener(AdProvider adProvider);

    public void load(Context context) {
        if (destroyed) {
            LOG.info("Presenter is destroyed, cancel load: " + presenterEntity);
            return;
        }
        if (loading) {
            LOG.detail("Already loading: " + presenterEntity);
            return;
        }
        LOG.detail("Load " + presenterEntity + " with " + adProviders.length + " providers");
        loading = true;
        pending = true;
        loadedProvider = null;
        currentIndex = -1;
        for (L l : listeners()) {
            l.onAdLoading();
        }
        AdEventDispatcher.getInstance().onAdLoading(presenterEntity);
        loadNext(context);
    }

    public final void loadAd(Context context) {
        load(context);
    }

    public final void preload(Context context) {
        load(context);
    }

    private void loadNext(Context context) {
        while (++currentIndex < adProviders.length) {
            AdProvider adProvider = adProviders[currentIndex];
            if (!setupProviderListener(adProvider)) {
                LOG.debug("Skip provider " + adProvider);
                continue;
            }
            LOG.detail("Load provider " + adProvider + " of " + presenterEntity);
            AdEventDispatcher.getInstance().onAdRequest(presenterEntity);
            prepareProvider(context, adProvider);
            return;
        }
        LOG.debug("All providers failed to load, " + presenterEntity);
        loading = false;
        pending = false;
        for (L l : listeners()) {
            l.onAdError();
        }
    }

    private boolean isCurrent(AdProvider adProvider) {
        return !destroyed && currentIndex >= 0 && currentIndex < adProviders.length
                && adProviders[currentIndex] == adProvider;
    }

    // region provider events, reported by the subclasses' provider listeners
    protected final void onProviderLoaded(AdProvider adProvider) {
        if (!isCurrent(adProvider) || loadedProvider != null) {
            return;
        }
        loadedProvider = adProvider;
        loading = false;
        pending = false;
        String providerType = adProvider.getProviderInfo() != null ? adProvider.getProviderInfo().providerId : null;
        for (L l : listeners()) {
            l.onAdLoaded(providerType);
        }
        AdEventDispatcher.getInstance().onAdLoaded(presenterEntity);
    }

    protected final void onProviderFailed(AdProvider adProvider) {
        if (!isCurrent(adProvider) || loadedProvider != null) {
            return;
        }
        loadNext(context);
    }

    protected final void onProviderShown() {
        for (L l : listeners()) {
            l.onAdShown();
        }
        AdEventDispatcher.getInstance().onAdShown(presenterEntity);
    }

    protected final void onProviderImpression() {
        for (L l : listeners()) {
            l.onAdImpression();
        }
    }

    protected final void onProviderClicked() {
        for (L l : listeners()) {
            l.onAdClicked();
        }
        AdEventDispatcher.getInstance().onAdClicked(presenterEntity);
    }

    protected final void onProviderClosed() {
        for (L l : listeners()) {
            l.onAdClosed();
        }
        AdEventDispatcher.getInstance().onAdClosed(presenterEntity);
    }
    // endregion

    private List<L> listeners() {
        List<L> result = new ArrayList<>();
        for (L l : java.util.Arrays.asList(listener, nativeListener, adListener, mAdListener, callback)) {
            if (l != null && !result.contains(l)) {
                result.add(l);
            }
        }
        return result;
    }

    public boolean isLoaded() {
        return !destroyed && loadedProvider != null;
    }

    public AdProvider getLoadedAdProvider() {
        return loadedProvider;
    }

    /** True when nothing is loaded or the loaded ad has expired, so it should be loaded again. */
    public boolean isDataTimeout() {
        return !isLoaded() || loadedProvider.isTimeout();
    }

    /** Shows the loaded ad in the container; presenters of ads that show themselves show nothing here. */
    public AdDisplayFlags showAd(Context context, ViewGroup viewContainer) {
        return new AdDisplayFlags();
    }

    public void initialize(Context context, AdPresenterEntity presenterEntity) {
        this.presenterEntity = presenterEntity;
    }

    public void setPresenterEntity(Context context, AdPresenterEntity presenterEntity) {
        initialize(context, presenterEntity);
    }

    public void destroy(Context context) {
        destroyed = true;
        loading = false;
        pending = false;
        for (AdProvider adProvider : adProviders) {
            adProvider.destroy(context);
        }
        loadedProvider = null;
    }
}
