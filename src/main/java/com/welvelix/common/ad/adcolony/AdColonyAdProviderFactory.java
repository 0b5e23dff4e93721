/*
 * Builds AdColony providers for banner and interstitial placements and initializes the AdColony
 * SDK from the "AdColony" init info in AdSettings. initAdColony requires a non-empty appId and a
 * non-empty allZoneIds array. It builds app options from clientOptions and sets GDPR flags from
 * the MoPub consent state, then either configures the SDK or only updates the options. The static
 * zoneIds holds the list passed to the last configure call, so the SDK is configured again only
 * when the zone list differs. Any exception during initialization is logged and yields false.
 */
package com.welvelix.common.ad.adcolony;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.adcolony.provider.AdColonyBannerAdProvider;
import com.welvelix.common.ad.adcolony.provider.AdColonyInterstitialAdProvider;
import com.welvelix.common.ad.settings.AdSettings;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.model.ProviderInfo;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdColonyAdProviderFactory extends AdProviderFactory2 {

    private static final ThinkLog log = ThinkLog.forTag("AdColonyAdProviderFactory");

    /**
     * 上一次的 SDK 初始化时设置的 Zone Id 列表
     */
    private static String[] zoneIds;

    public AdColonyAdProviderFactory(){
        super("AdColony");
    }

    @Override
    public AdProvider buildAdProvider(Context context, ProviderInfo providerEntity, String placementId, AdSize2 size) {
        AdProvider adProvider = null;
        // Native and RewardedVideo give null, and so does any unknown providerId, because there is
        // no default branch.
        switch (providerEntity.providerId){
            case "Native":
                adProvider = null;
                break;
            case "Banner":
                // A banner cannot be built without a size, since the banner provider maps it to a
                // fixed AdColony size when loading.
                if (size == null) {
                    log.debug("AdSize is null");
                    return null;
                }
                adProvider = new AdColonyBannerAdProvider(context, providerEntity, placementId, size);
                break;
            case "Interstitial":
                adProvider = new AdColonyInterstitialAdProvider(context, providerEntity, placementId);
                break;
            case "RewardedVideo":
                adProvider = null;
                break;
        }
        return adProvider;
    }

    @Override
    public boolean initVendorSdk(Context context) {
        return initAdColony(context);
    }

    /**
     * Static so the interstitial provider can call it before each request. Returns true once the
     * SDK has been configured or its options updated.
     */
    public static boolean initAdColony(Context context) {
        JSONObject adInitInfo = AdSettings.getInstance().getInitInfo("AdColony");
        if (adInitInfo == null) {
            log.info("AdInitInfo is null. Don't initAdVendor");
            return false;
        }
        log.detail("AdInitInfo: " + adInitInfo.toString());
        try {
            // optString returns an empty string for a missing key, so a missing appId is caught by
            // the isEmpty check below.
            String clientOptions = adInitInfo.optString("clientOptions");
            String appId = adInitInfo.optString("appId");
            if (TextUtils.isEmpty(appId)) {
                log.debug("No appId");
                return false;
            }
            JSONArray zoneIdsJson = adInitInfo.optJSONArray("allZoneIds");
            if (zoneIdsJson == null || zoneIdsJson.length() <= 0) {
                log.debug("No allZoneIds");
                return false;
            }
            String[] allZoneIds = new String[zoneIdsJson.length()];
            for (int i = 0; i < zoneIdsJson.length(); i++) {
                allZoneIds[i] = zoneIdsJson.getString(i);
            }
            // The options may come back null; that case falls back to default AdColonyAppOptions.
            AdColonyAppOptions options = AdColonyAppOptions.getMoPubAppOptions(clientOptions);

            final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            final boolean canCollectPersonalInfo = MoPub.canCollectPersonalInformation();
            final boolean shouldAllowLegitimateInterest = MoPub.shouldAllowLegitimateInterest();
            if (options == null) {
                options = new AdColonyAppOptions();
            }

            // GDPR
            if (personalInfoManager != null && personalInfoManager.gdprApplies() == Boolean.TRUE) {
                options.setGDPRRequired(true);

                // With legitimate interest allowed, consent is "1" unless the user explicitly
                // declined or chose DNT; otherwise it follows canCollectPersonalInformation.
                if (shouldAllowLegitimateInterest) {
                    if (personalInfoManager.getPersonalInfoConsentStatus() == ConsentStatus.EXPLICIT_NO
                            || personalInfoManager.getPersonalInfoConsentStatus() == ConsentStatus.DNT) {
                        options.setGDPRConsentString("0");
                    } else {
                        options.setGDPRConsentString("1");
                    }
                } else {
                    if (canCollectPersonalInfo) {
                        options.setGDPRConsentString("1");
                    } else {
                        options.setGDPRConsentString("0");
                    }
                }
            }

            // An empty SDK version string is taken to mean the SDK has not been configured yet.
            if (AdColony.getSDKVersion().isEmpty()) {
                // 开始使用 AdColony SDK
                // SDK 未初始化, configure
                configure(context,options,appId,allZoneIds);
                zoneIds = allZoneIds;
            } else {
                boolean zoneIdsAreChanged = true;
                // A missing previous list or a different length counts as changed. Otherwise both
                // arrays are sorted in place, so order does not matter; for example {"b","a"} and
                // {"a","b"} are equal, and only setAppOptions runs.
                if (zoneIds != null && zoneIds.length == allZoneIds.length) {
                    Arrays.sort(zoneIds);
                    Arrays.sort(allZoneIds);
                    zoneIdsAreChanged = !Arrays.equals(zoneIds, allZoneIds);
                }
                if (zoneIdsAreChanged) {
                    // 已经初始化，但是 Zone Id 有变化
                    configure(context,options,appId,allZoneIds);
                    zoneIds = allZoneIds;
                } else {
                    // Zone Id 没有变化直接设置 AppOptions
                    AdColony.setAppOptions(options);
                }
            }
            return true;
        } catch (Exception e) {
            log.error(e);
        }
        return false;
    }

    /**
     * The result of AdColony.configure is only logged, so initAdColony still returns true when
     * configure fails. The context's application context must be an Application for the cast.
     */
    private static void configure(Context context, AdColonyAppOptions options, String appId, String[] zoneIds) {
        if (!TextUtils.isEmpty(appId)) {
            boolean succeeded = AdColony.configure((Application) context.getApplicationContext(), options, appId, zoneIds);
            if (succeeded) {
                log.debug("AdColony configuration was attempted and succeeded");
            } else {
                log.debug("AdColony configuration was attempted but failed");
            }
        } else {
            log.debug("Cannot call AdColony configure as appId is empty");
        }
    }
}
