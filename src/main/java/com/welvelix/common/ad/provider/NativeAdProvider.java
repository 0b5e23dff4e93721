package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.AdRendererConfig;
import com.welvelix.common.ad.model.AdViewHolder;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.callback.ShouldNeverShowCallback;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.provider.listener.NativeAdListener2;
import com.welvelix.common.ad.settings.AdSettings;

/**
 * A native ad: the provider loads texts and images ({@link #adData}) that a placement lays out,
 * then binds the placement's views for clicks and impressions. A self-rendering provider instead
 * builds its own view from {@link #layoutId} and {@link #viewIdHolder}.
 */
public abstract class NativeAdProvider extends AdProvider {

    private static final ThinkLog logger = ThinkLog.forTag("NativeAdProvider");

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Filled when the ad has loaded. */
    public NativeAdData adData;
    public int layoutId;
    public AdRendererConfig viewIdHolder;
    public AdSettings.AdStatistics statistics;
    public String adUnitId;
    public boolean needsRefresh = false;
    public boolean useDefaultRatio = false;
    public ShouldNeverShowCallback shouldNeverShowCallback;

    private NativeAdListener2 nativeAdListener;

    public NativeAdProvider(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }

    public final void setNativeAdListener(NativeAdListener2 listener) {
        nativeAdListener = listener;
    }

    /**
     * Asks shouldNeverShowCallback first: when ads must never show, nothing is requested and the
     * load fails.
     */
    @Override
    public void loadAd(Context context) {
        if (shouldNeverShowCallback != null && shouldNeverShowCallback.shouldNeverShow()) {
            logger.info("Should never show ads, cancel load: " + providerInfo);
            listener.onAdFailedToLoad("Should never show ads");
            return;
        }
        adData = null;
        loadAd();
    }

    public abstract void loadAd();

    /** Loads again for a new layout (self-rendering providers). */
    public void refresh() {
        needsRefresh = false;
        load(context);
    }

    // region the ad's texts, under the names the providers override
    public NativeAdData getNativeInfo() {
        return getAdData();
    }

    public NativeAdData getAdData() {
        return getNativeAdData();
    }

    public NativeAdData getNativeAdData() {
        return null;
    }
    // endregion

    public String getImageUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public boolean isPreloadDisabled() {
        return false;
    }

    public String getPlacementName() {
        return null;
    }

    // region binding the ad to the placement's views, under the names the providers override
    public View createView(Context context, AdViewHolder viewHolder) {
        return registerView(context, viewHolder);
    }

    public View registerView(Context context, AdViewHolder viewHolder) {
        return registerViewForInteraction(context, viewHolder);
    }

    public View registerViewForInteraction(Context context, AdViewHolder viewHolder) {
        return null;
    }
    // endregion

    /**
     * True when the provider lays out its own view; false when a placement lays out adData (the
     * app's custom layout).
     */
    public boolean isSelfRendering() {
        return !isCustomLayout();
    }

    public boolean isCustomLayout() {
        return isNativeAd();
    }

    public boolean isNativeAd() {
        return true;
    }

    /** The first ImageView in the container (the container itself included), or null. */
    public ImageView findImageView(ViewGroup container) {
        if (container == null) {
            return null;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup) {
                ImageView imageView = findImageView((ViewGroup) child);
                if (imageView != null) {
                    return imageView;
                }
            }
        }
        return null;
    }

    public void reportError(String error) {
        logger.error("Error of " + providerInfo + ": " + error, null);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public void release(Context context) {
        nativeAdListener = null;
        super.release(context);
    }

    @Override
    void dispatchLoaded() {
        if (destroyed) {
            return;
        }
        adData = getNativeInfo();
        super.dispatchLoaded();
        if (nativeAdListener != null) {
            nativeAdListener.onNativeAdLoaded();
        }
    }

    @Override
    void dispatchFailed(String error) {
        super.dispatchFailed(error);
        if (nativeAdListener != null) {
            nativeAdListener.onNativeAdFailedToLoad();
        }
    }

    @Override
    void dispatchImpression() {
        super.dispatchImpression();
        if (nativeAdListener != null) {
            nativeAdListener.onAdImpression();
        }
    }

    @Override
    void dispatchClicked() {
        super.dispatchClicked();
        if (nativeAdListener != null) {
            nativeAdListener.onNativeAdClicked();
        }
    }
}
