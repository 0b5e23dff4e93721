/*
 * MoPub calls loadInterstitial, which reads the ad space id from the server extras, builds a
 * Smaato EventListener that forwards load, failure, click, impression and close events to MoPub's
 * listener, and starts the Smaato load. The loaded ad is kept in a field so showInterstitial can
 * present it later. It is shown directly on an Activity, or through
 * SmaatoInterstitialTransparentActivity otherwise. onInvalidate drops the ad and listener, and
 * toMoPubErrorCode translates both load and show errors into MoPub codes.
 */
package com.welvelix.common.ad.smaato;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.welvelix.common.ThinkLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Support class for loading Smaato interstitials through MoPub mediation.
 */
public class SmaatoInterstitialCustomEvent extends CustomEventInterstitial {
    private static final ThinkLog LOGGER = ThinkLog.forTag("SmaatoInterstitialCustomEvent");
    private static final String TAG = SmaatoInterstitialCustomEvent.class.getSimpleName();

    private CustomEventInterstitialListener listener;
    private EventListener eventListener;
    private InterstitialAd interstitialAd;
    private Context context;
    private String adSpaceId;


    @Override
    public void loadInterstitial(final Context context,
                                 final CustomEventInterstitialListener listener,
                                 final Map<String, Object> localExtras,
                                 final Map<String, String> serverExtras) {

        // Both are kept in fields because the Smaato callbacks and showInterstitial run after this
        // method has returned.
        this.context = context;
        this.listener = listener;

        JSONObject jsonObject;
        try {
            // Bad extras, or extras without "adspaceId" (getString below throws JSONException),
            // end the method before any load starts and before any listener callback is made.
            jsonObject = new JSONObject(serverExtras);
        } catch (Exception e) {
            LOGGER.error("Could not parse server parameters", e);
            return;
        }

        try {
            adSpaceId = jsonObject.getString("adspaceId");
            LOGGER.detail("Get adSpace Id:" + adSpaceId);

        } catch (JSONException e) {
            LOGGER.error("Could not parse server parameters", e);
            return;
        }


        eventListener = new EventListener() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                // The ad is stored before MoPub hears it loaded, so a showInterstitial issued in
                // response finds it.
                SmaatoInterstitialCustomEvent.this.interstitialAd = interstitialAd;
                if (SmaatoInterstitialCustomEvent.this.listener != null) {
                    SmaatoInterstitialCustomEvent.this.listener.onInterstitialLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(InterstitialRequestError e) {
                final String adIdString = e.getPublisherId() + ", " + e.getAdSpaceId();
                final InterstitialError interstitialError = e.getInterstitialError();
                LOGGER.debug("MoPub, Smaato interstitial ad failed to load. error msg: " + interstitialError.toString() + " ids: "+adIdString);
                // Load failures and show errors both reach MoPub as onInterstitialFailed,
                // distinguished only by the mapped error code.
                SmaatoInterstitialCustomEvent.this.listener.onInterstitialFailed(toMoPubErrorCode(interstitialError));
            }

            @Override
            public void onAdError(final InterstitialAd interstitialAd, final InterstitialError interstitialError) {
                LOGGER.debug("MoPub, Smaato interstitial ad failed to show. error msg: " + interstitialError.toString());
                SmaatoInterstitialCustomEvent.this.listener.onInterstitialFailed(toMoPubErrorCode(interstitialError));
            }

            @Override
            public void onAdClosed(final InterstitialAd interstitialAd) {
                if (SmaatoInterstitialCustomEvent.this.listener != null) {
                    SmaatoInterstitialCustomEvent.this.listener.onInterstitialDismissed();
                }
            }
            @Override
            public void onAdClicked(final InterstitialAd interstitialAd) {
                if (SmaatoInterstitialCustomEvent.this.listener != null) {
                    SmaatoInterstitialCustomEvent.this.listener.onInterstitialClicked();
                }
            }

            @Override
            public void onAdImpression(final InterstitialAd interstitialAd) {
                if (SmaatoInterstitialCustomEvent.this.listener != null) {
                    SmaatoInterstitialCustomEvent.this.listener.onInterstitialShown();
                }
            }

            // Opening and TTL expiry are not forwarded; MoPub learns the ad is visible only
            // through onAdImpression, which maps to onInterstitialShown.
            @Override
            public void onAdOpened(final InterstitialAd interstitialAd) {

            }

            @Override
            public void onAdTTLExpired(final InterstitialAd interstitialAd) {
            }

        };
        // Look up the UB unique id in the local extras, ignoring key case
        final Map<String, Object> treeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // If localExtras holds keys differing only in case, the case-insensitive map keeps just
        // one value for them.
        treeMap.putAll(localExtras);

        final AdRequestParams.Builder builder = AdRequestParams.builder();

        final Object ubUniqueIdObject = treeMap.get("sma_ub_unique_id");
        // Only a String value is passed on; a missing key or a value of another type leaves the UB
        // id unset in the request.
        if (ubUniqueIdObject instanceof String) {
            builder.setUBUniqueId((String) ubUniqueIdObject);
        }

        final AdRequestParams adRequestParams = builder.build();

        // Static setters that label Smaato loads as coming through this MoPub adapter; they are
        // applied again before every load.
        Interstitial.setMediationNetworkName("SMAMoPubSmaatoInterstitialAdapter");
        Interstitial.setMediationNetworkSDKVersion("5.9.1");
        Interstitial.setMediationAdapterVersion("1.0.0");
        Interstitial.loadAd(
                adSpaceId,
                eventListener,
                adRequestParams
        );
        MoPubLog.log(adSpaceId, MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, "SmaatoInterstitialCustomEvent");
    }

    @Override
    public void showInterstitial() {

        MoPubLog.log(adSpaceId, MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED, TAG);
        final InterstitialAd ad = interstitialAd;
        if (ad != null) {
            // An Activity can host the ad directly; an application or service context cannot, so a
            // transparent activity is launched to present it.
            if (context instanceof Activity) {
                ad.showAd((Activity) context);
            } else {
                SmaatoInterstitialTransparentActivity.launch(context, ad);
            }
        }

    }

    @Override
    public void onInvalidate() {
        // Afterwards, showInterstitial finds no ad and does nothing.
        interstitialAd = null;
        eventListener = null;
    }

    /**
     * Maps each Smaato error to the closest MoPub code, e.g. NO_AD_AVAILABLE becomes NO_FILL and
     * NETWORK_ERROR becomes NETWORK_TIMEOUT; AD_UNLOADED shares INTERNAL_ERROR, and any unlisted
     * value becomes UNSPECIFIED.
     */
    static MoPubErrorCode toMoPubErrorCode(final InterstitialError interstitialError) {
        switch (interstitialError) {
            case INVALID_REQUEST:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case NETWORK_ERROR:
                return MoPubErrorCode.NETWORK_TIMEOUT;
            case NO_AD_AVAILABLE:
                return MoPubErrorCode.NO_FILL;
            case INTERNAL_ERROR:
                return MoPubErrorCode.INTERNAL_ERROR;
            case CREATIVE_RESOURCE_EXPIRED:
                return MoPubErrorCode.EXPIRED;
            case AD_UNLOADED:
                return MoPubErrorCode.INTERNAL_ERROR;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

}
