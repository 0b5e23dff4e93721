/*
 * Serves Facebook Audience Network native ads: a full NativeAd or a compact NativeBannerAd,
 * depending on the EnableFacebookNativeBanner provider setting. loadAd creates the ad and passes
 * SDK callbacks on to the inherited listener. After a load, getAdData copies the text fields into
 * a NativeAdData for the caller's layout. registerView wraps the caller's view holder in a
 * NativeAdLayout, inserts media, AdChoices and icon views, and registers them with the SDK for
 * clicks and impressions. The inherited fetched flag gates registerView and the unregister step in
 * destroy.
 */
package com.welvelix.common.ad.facebook.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.welvelix.common.ad.R;
import com.welvelix.common.ad.facebook.AspectRatioMediaView;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.model.AdViewHolder;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FacebookNativeAdProvider extends NativeAdProvider {

    private static final ThinkLog logger = ThinkLog.forTag("FacebookNativeAdProvider");

    private String adUnitId;
    private NativeAdBase nativeAd;
    private NativeAdListener nativeAdListener;

    public FacebookNativeAdProvider(Context context, ProviderInfo providerInfo, String adUnitId) {
        super(context, providerInfo);
        this.adUnitId = adUnitId;
    }

    /**
     * Native ads count as fresh for one hour (3600000 ms).
     */
    @Override
    public long getCacheDuration() {
        return 3600000L;
    }

    @Override
    public boolean isPreloadDisabled() {
        return false;
    }

    @Override
    public String getPlacementName() {
        return null;
    }

    @Override
    public void loadAd() {
        // The setting defaults to false, so a provider without it loads a full NativeAd with media
        // content.
        boolean enableBanner = providerInfo.providerConfig.getBooleanOrDefault("EnableFacebookNativeBanner", false);
        // The previous ad is detached and destroyed first, so its late callbacks stop. The
        // identity check in onAdLoaded also ignores loads reported for any other ad object.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }
        if (enableBanner) {
            nativeAd = new NativeBannerAd(context, adUnitId);
        } else {
            nativeAd = new NativeAd(context, adUnitId);
        }
        nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                logger.detail("==> onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                logger.debug("==> onError, " + error.getErrorMessage());
                listener.onError(error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A callback for an ad that is not the current nativeAd, or one arriving after
                // destroy has cleared it, is reported as an error instead of a load.
                if (nativeAd == null || nativeAd != ad) {
                    listener.onError("AD is null after ad loaded");
                    return;
                }

                logger.detail("==> onAdLoaded");
                listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logger.trace("==> onAdClicked");
                listener.onClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logger.trace("==> onLoggingImpression");
                listener.onImpression();
            }
        };
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();
        listener.onLoadStarted();
    }

    @Override
    public NativeAdData getAdData() {
        if (nativeAd == null) {
            return null;
        }
        NativeAdData nativeAdData = new NativeAdData();
        // The two ad kinds prefer different description sources. A NativeAd uses body text and
        // falls back to social context; a NativeBannerAd does the reverse. Any other kind gets
        // only the fixed fields set below.
        if (nativeAd instanceof NativeAd) {
            NativeAd fbNativeAd = (NativeAd) nativeAd;
            nativeAdData.title = fbNativeAd.getAdvertiserName();
            nativeAdData.shortDescription = fbNativeAd.getAdBodyText();
            if (TextUtils.isEmpty(nativeAdData.shortDescription)) {
                nativeAdData.shortDescription = fbNativeAd.getAdSocialContext();
            }
            nativeAdData.callToActionText = fbNativeAd.getAdCallToAction();
            nativeAdData.adFlagClickUrl = fbNativeAd.getAdChoicesLinkUrl();
        } else if (nativeAd instanceof NativeBannerAd) {
            NativeBannerAd fbBannerAd = (NativeBannerAd) nativeAd;
            nativeAdData.title = fbBannerAd.getAdvertiserName();
            nativeAdData.shortDescription = fbBannerAd.getAdSocialContext();
            if (TextUtils.isEmpty(nativeAdData.shortDescription)) {
                nativeAdData.shortDescription = fbBannerAd.getAdBodyText();
            }
            nativeAdData.callToActionText = fbBannerAd.getAdCallToAction();
            nativeAdData.adFlagClickUrl = fbBannerAd.getAdChoicesLinkUrl();
        }
        // AdChoices display and the icon are always flagged on, using a bundled AdChoices icon. A
        // missing AdChoices link falls back to Facebook's generic AdChoices page.
        nativeAdData.showAdChoice = true;
        nativeAdData.hasIconView = true;
        nativeAdData.adChoiceIconResId = R.drawable.ic_adchoice;
        if (TextUtils.isEmpty(nativeAdData.adFlagClickUrl)) {
            nativeAdData.adFlagClickUrl = "https://m.facebook.com/ads/ad_choices";
        }
        return nativeAdData;
    }

    @Override
    public View registerView(Context context, AdViewHolder views) {
        if (views == null) {
            logger.detail("views is null");
            return null;
        }

        // Each guard returns null, so the caller gets no view. A missing load or a null ad is
        // reported through reportError, while an invalidated ad is only logged.
        if (!fetched) {
            logger.detail("Not loaded, cancel registerViewForInteraction");
            reportError("[Think]Show while not Fetched");
            return null;
        }
        if (nativeAd == null) {
            reportError("[Think]Show while mNativeAd is null");
            return null;
        }
        if (nativeAd.isAdInvalidated()) {
            logger.detail("Ad is invalided");
            return null;
        }

        // Clears any earlier registration, so the same ad can be registered again with a new view
        // holder.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        List<View> clickables = new ArrayList<>(Arrays.asList(views.clickableViews));
        // The caller receives this layout, with rootView as its child, as the view to display. The
        // AdOptionsView below is also bound to it.
        NativeAdLayout nativeAdLayout = new NativeAdLayout(context);
        nativeAdLayout.addView(views.rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AspectRatioMediaView aspectRatioMediaView = null;
        // A media view is created only when the holder has a cover container. Old children are
        // removed first, so repeated registration does not stack views. The inherited
        // useDefaultRatio fixes the view at 16:9; otherwise it measures like a plain MediaView.
        if (views.coverContainer != null) {
            views.coverContainer.removeAllViews();
            aspectRatioMediaView = new AspectRatioMediaView(this.context);
            aspectRatioMediaView.setGravity(Gravity.CENTER);
            if (useDefaultRatio) {
                aspectRatioMediaView.applyDefaultRatio();
            }
            views.coverContainer.addView(aspectRatioMediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The AdChoices container is made visible and its content replaced by an AdOptionsView
        // tied to this ad and layout.
        if (views.adChoiceContainer != null) {

            AdOptionsView adOptionsView = new AdOptionsView(this.context, nativeAd, nativeAdLayout);
            views.adChoiceContainer.setVisibility(View.VISIBLE);
            views.adChoiceContainer.removeAllViews();
            views.adChoiceContainer.addView(adOptionsView);
        }
        AdIconView adIconView = null;
        // Without an SDK icon the icon container is hidden and adIconView stays null, and that
        // null is what gets registered.
        if (views.iconContainer != null) {
            if (nativeAd.getAdIcon() != null) {
                adIconView = new AdIconView(this.context);
                views.iconContainer.removeAllViews();
                views.iconContainer.addView(adIconView);
            } else {
                views.iconContainer.setVisibility(View.GONE);
            }
        }
        // NativeAd registration takes both media and icon views, but NativeBannerAd takes only one
        // image view. That view is the icon when there is no cover container and the media view
        // otherwise. Example: for a banner ad, a holder with both containers registers the media
        // view and leaves the AdIconView unregistered.
        if (nativeAd instanceof NativeAd) {
            ((NativeAd) nativeAd).registerViewForInteraction(views.rootView, aspectRatioMediaView, adIconView, clickables);
        } else {
            if (aspectRatioMediaView == null) {
                ((NativeBannerAd) nativeAd).registerViewForInteraction(views.rootView, adIconView, clickables);
            } else {
                ((NativeBannerAd) nativeAd).registerViewForInteraction(views.rootView, aspectRatioMediaView, clickables);
            }
        }
        // onShown is reported at registration, not when the layout actually appears on screen.
        listener.onShown();
        return nativeAdLayout;
    }

    @Override
    public void destroy(Context context) {
        // Views are unregistered only after a completed load, but the ad itself is destroyed
        // whenever it exists.
        if (!fetched) {
            logger.detail("Not fetched, cancel unregisterViewForInteraction");
        } else if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }
        nativeAd = null;
        nativeAdListener = null;
        super.destroy(context);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

}
