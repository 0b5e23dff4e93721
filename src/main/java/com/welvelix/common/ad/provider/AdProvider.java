package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.listener.AdProviderListener;

/**
 * One ad source of a presenter's waterfall, built by a vendor factory for one ProviderInfo.
 * Subclasses start a request in loadAd and report what happens through the callback fields, which
 * all hold the same {@link AdProviderCallback}.
 */
public abstract class AdProvider {

    private static final ThinkLog logger = ThinkLog.forTag("AdProvider");

    /** The context the provider was built with (the application context from AdManager). */
    public final Context context;
    public final Context appContext;
    public final ProviderInfo providerInfo;
    public final ProviderInfo adProviderEntity;

    public final AdProviderCallback listener;
    public final AdProviderCallback callbackHelper;
    public final AdProviderCallback nativeCallbackHelper;
    public final AdProviderCallback presenterListener;
    public final AdProviderCallback adListener;
    public final AdProviderCallback adProviderCallback;
    /** Told only when a request could not even be started; nothing sets it by default. */
    public AdProviderCallback fallbackListener;

    public boolean destroyed = false;
    public boolean isDestroyed = false;

    /** Set once the current request has filled, cleared when a new request starts. */
    public boolean fetched = false;
    public boolean isFetched = false;
    public boolean loaded = false;
    public boolean loading = false;
    private long loadedTime = 0;

    private AdProviderListener adProviderListener;

    public AdProvider(Context context, ProviderInfo providerInfo) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.providerInfo = providerInfo;
        this.adProviderEntity = providerInfo;
        AdProviderCallback callback = new AdProviderCallback(this);
        listener = callback;
        callbackHelper = callback;
        nativeCallbackHelper = callback;
        presenterListener = callback;
        adListener = callback;
        adProviderCallback = callback;
    }

    public final ProviderInfo getProviderInfo() {
        return providerInfo;
    }

    public final void setAdProviderListener(AdProviderListener listener) {
        adProviderListener = listener;
    }

    /**
     * Starts a new request. A destroyed provider reports a failure at once, so a waterfall never
     * waits on it.
     */
    public final void load(Context context) {
        if (destroyed) {
            logger.info("Provider is destroyed, cancel load: " + providerInfo);
            listener.onAdFailedToLoad("Provider is destroyed");
            return;
        }
        setFetched(false);
        loadedTime = 0;
        loadAd(context);
    }

    public abstract void loadAd(Context context);

    public boolean isLoaded() {
        return fetched;
    }

    /**
     * True when the loaded ad is older than its expiry time. A provider with no expiry time (0)
     * never times out.
     */
    public boolean isTimeout() {
        long expireTime = getExpireTime();
        if (expireTime <= 0 || loadedTime <= 0) {
            return false;
        }
        return SystemClock.elapsedRealtime() - loadedTime > expireTime;
    }

    // region expiry time in ms, under the names the providers override (0 = never expires)
    public long getExpireTime() {
        return getCacheDuration();
    }

    public long getCacheDuration() {
        return getCacheTimeout();
    }

    public long getCacheTimeout() {
        return getCacheTtl();
    }

    public long getCacheTtl() {
        return getExpiryMillis();
    }

    public long getExpiryMillis() {
        return 0;
    }
    // endregion

    // region ad unit id, under the names the providers override
    public String getAdUnitId() {
        return getZoneId();
    }

    public String getZoneId() {
        return getAdId();
    }

    public String getAdId() {
        return null;
    }
    // endregion

    public void destroy(Context context) {
        release(context);
    }

    public void release(Context context) {
        destroyed = true;
        isDestroyed = true;
        loading = false;
        adProviderListener = null;
    }

    private void setFetched(boolean value) {
        fetched = value;
        isFetched = value;
        loaded = value;
    }

    // region events from AdProviderCallback; subclasses in this package add their own listener
    void dispatchLoadStarted() {
        if (!destroyed && !fetched) {
            loading = true;
        }
    }

    void dispatchLoaded() {
        if (destroyed) {
            return;
        }
        loading = false;
        setFetched(true);
        loadedTime = SystemClock.elapsedRealtime();
        if (adProviderListener != null) {
            adProviderListener.onAdLoaded();
        }
    }

    void dispatchFailed(String error) {
        logger.debug("Failed to load " + providerInfo + ", error: " + error);
        loading = false;
        setFetched(false);
        if (adProviderListener != null) {
            adProviderListener.onAdFailedToLoad(error);
        }
    }

    void dispatchShown() {
        if (adProviderListener != null) {
            adProviderListener.onAdShown();
        }
    }

    void dispatchImpression() {
        if (adProviderListener != null) {
            adProviderListener.onAdImpression();
        }
    }

    void dispatchClicked() {
        if (adProviderListener != null) {
            adProviderListener.onAdClicked();
        }
    }

    void dispatchClosed() {
        if (adProviderListener != null) {
            adProviderListener.onAdClosed();
        }
    }

    void dispatchRewarded() {
        if (adProviderListener != null) {
            adProviderListener.onRewarded();
        }
    }
    // endregion

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + providerInfo + "]";
    }
}
