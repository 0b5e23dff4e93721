/*
 * Reads ad settings from the remote config's "ads" section and turns them into typed answers with
 * fixed defaults, for code deciding whether, where and how to show ads. Lookups use three scopes
 * under "ads": the global "Config" object, a per-placement object keyed by placementId, and a
 * per-presenter object keyed by displayName that holds the "Flow" and "Providers" settings.
 * Several per-placement reads go through loadPresenterConfig. It pairs the placement object with
 * the displayName object when the entity has MVP enabled. The explicit resolvers below take the
 * primary object's value when it defines the key or there is no fallback, and otherwise take the
 * fallback's. When a section is missing, the methods return null, zero, false or a per-method
 * default.
 */
package com.welvelix.common.ad;

import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.common.util.ArrayUtils;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.presenter.AdType;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.config.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class AdConfigUtils {

    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("260B3D01320802022C000A390E112F0A03143A15"));

    /**
     * Global ad settings object. The callers below treat a null result as "no config" and return
     * their own defaults.
     */
    public static ConfigObject getAdConfig() {
        return RemoteConfigManager.getInstance().getJsonObject("ads", new String[]{"Config"});
    }

    /**
     * Builds the provider order for a presenter from its displayName object. The "Flow" array
     * gives the order, and each name in it is looked up under "Providers". Names with no config
     * object or an empty ProviderType are skipped. Duplicate names in Flow give duplicate entries,
     * and the result can be an empty array. Returns null when the presenter object is missing or
     * Flow is absent or empty. Example: Flow ["A","B"] where only A is defined, with ProviderType
     * "x", gives one ProviderInfo("x", "A", configOfA).
     */
    public static ProviderInfo[] getAdProviders(AdPresenterEntity adPresenterEntity) {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();

        ConfigObject presenterConfig = remoteConfigManager.getJsonObject("ads", new String[]{adPresenterEntity.displayName});
        if (presenterConfig == null) {
            return null;
        }

        String[] providerNameArray = presenterConfig.getStringArray("Flow");
        if (providerNameArray != null && providerNameArray.length > 0) {
            List<ProviderInfo> providerInfoList = new ArrayList<>();
            ConfigObject providerSectionConfigObject = presenterConfig.getObject("Providers");
            for (String providerName : providerNameArray) {
                // A missing Providers section does not stop the loop; each name resolves to null
                // and is skipped.
                ConfigObject providerConfigObject = providerSectionConfigObject == null ? null : providerSectionConfigObject.getObject(providerName);
                logger.detail("Provider " + providerName + ": " + providerConfigObject);
                if (providerConfigObject != null) {
                    String providerStr = providerConfigObject.getStringOrDefault("ProviderType", null);
                    if (!TextUtils.isEmpty(providerStr)) {
                        providerInfoList.add(new ProviderInfo(providerStr, providerName, providerConfigObject));
                    }
                }
            }
            return providerInfoList.toArray(new ProviderInfo[0]);
        } else {
            logger.debug("No Flow setting for " + adPresenterEntity);
        }
        return null;
    }

    /**
     * The enabled state is read from the placementId object, not from the displayName object that
     * getAdProviders reads.
     */
    public static boolean isAdPresenterEnabled(AdPresenterEntity adPresenterEntity) {
        return isAdEnabled(adPresenterEntity.placementId);
    }

    /**
     * Off unless the placement object exists and sets "Enabled" to true.
     */
    public static boolean isAdEnabled(String adPlacementId) {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        ConfigObject placementConfigObject = remoteConfigManager.getJsonObject("ads", new String[]{adPlacementId});

        if (placementConfigObject == null) {
            return false;
        }
        return placementConfigObject.getBooleanOrDefault("Enabled", false);
    }

    /**
     * Returns 0 when the entity's placement object is missing, because loadPresenterConfig then
     * returns null.
     */
    public static long getDelaySinceFreshInstall(AdPresenterEntity adPresenterEntity) {
        AdConfigReader adConfigReader = loadPresenterConfig(adPresenterEntity);
        return adConfigReader == null ? 0 : adConfigReader.getLong("DelaySinceFreshInstall");
    }

    public static long getInterval(AdPresenterEntity adPresenterEntity) {
        AdConfigReader adConfigReader = loadPresenterConfig(adPresenterEntity);
        return adConfigReader == null ? 0 : adConfigReader.getLong("Interval");
    }

    /**
     * Defaults to muted: returns true when the presenter object or its VideoMute key is missing.
     */
    public static boolean isVideoMuted(AdPresenterEntity adPresenterEntity) {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        ConfigObject presenterConfig = remoteConfigManager.getJsonObject("ads", new String[]{adPresenterEntity.displayName});
        if (presenterConfig == null) {
            return true;
        }
        return presenterConfig.getBooleanOrDefault("VideoMute", true);
    }

    /**
     * Returns null when there is no placement object. The primary object's IntervalBetweenOtherAds
     * wins when the primary has the key or there is no fallback object. So a key present on the
     * primary hides the fallback's value completely.
     */
    static List<Pair<String, Long>> getIntervalBetweenOtherAds(AdPresenterEntity adPresenterEntity) {
        AdConfigReader adConfigReader = loadPresenterConfig(adPresenterEntity);
        if (adConfigReader == null) {
            return null;
        }
        if (adConfigReader.fallback == null || adConfigReader.primary.hasKey("IntervalBetweenOtherAds")) {
            return adConfigReader.primary.getLongPairs("IntervalBetweenOtherAds");
        }
        return adConfigReader.fallback.getLongPairs("IntervalBetweenOtherAds");
    }

    /**
     * Walks the presenter's displayName object, then "Providers", then the entry named by the
     * ProviderInfo's placementId. Any missing level gives null.
     */
    private static ConfigObject getProviderConfig(AdPresenterEntity adPresenterEntity, ProviderInfo adProviderEntity) {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        ConfigObject presenterConfig = remoteConfigManager.getJsonObject("ads", new String[]{adPresenterEntity.displayName});
        if (presenterConfig == null) {
            return null;
        }
        ConfigObject providersConfig = presenterConfig.getObject("Providers");
        if (providersConfig == null) {
            return null;
        }
        return providersConfig.getObject(adProviderEntity.placementId);
    }

    /**
     * Returns null when the provider entry or its AdUnitId is missing.
     */
    public static String getAdUnitId(AdPresenterEntity adPresenterEntity, ProviderInfo adProviderEntity) {
        ConfigObject adProviderConfigObject = getProviderConfig(adPresenterEntity, adProviderEntity);
        if (adProviderConfigObject == null) {
            return null;
        }
        return adProviderConfigObject.getStringOrDefault("AdUnitId", null);
    }

    /**
     * Parses "AdSize" as "width,height". Example: "320, 50" splits into ["320", " 50"], is trimmed
     * to 320 and 50, and gives AdSize2(320, 50). Parts after the second are ignored. Fewer than
     * two parts gives null, and so does a non-numeric part that makes Integer.valueOf throw.
     */
    public static AdSize2 getAdSize(AdPresenterEntity adPresenterEntity, ProviderInfo adProviderEntity) {
        ConfigObject adProviderConfigObject = getProviderConfig(adPresenterEntity, adProviderEntity);
        if (adProviderConfigObject == null) {
            return null;
        }
        String adSizeString = adProviderConfigObject.getStringOrDefault("AdSize", null);
        if (TextUtils.isEmpty(adSizeString)) {
            return null;
        }

        String[] adSizeArray = adSizeString.split(",");
        if (adSizeArray.length < 2) {
            logger.info("AdSize string is invalid:" + adSizeString);
            return null;
        }

        try {
            return new AdSize2(Integer.valueOf(adSizeArray[0].trim()), Integer.valueOf(adSizeArray[1].trim()));
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }

    /**
     * Uses the same primary-over-fallback rule as getIntervalBetweenOtherAds and defaults to
     * false.
     */
    public static boolean isFlashEffectEnabled(AdPresenterEntity adPresenterEntity) {
        AdConfigReader adConfigReader = loadPresenterConfig(adPresenterEntity);
        if (adConfigReader == null) {
            return false;
        }
        if (adConfigReader.fallback == null || adConfigReader.primary.hasKey("FlashEffect")) {
            return adConfigReader.primary.getBooleanOrDefault("FlashEffect", false);
        }
        return adConfigReader.fallback.getBooleanOrDefault("FlashEffect", false);
    }

    /**
     * Returns the raw JSON of one vendor's entry under "VendorInitData", or null when the section
     * or the vendor entry is missing.
     */
    public static JSONObject getVendorInitData(String vendorName) {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        ConfigObject vendorInitDataSection = remoteConfigManager.getJsonObject("ads", new String[]{"VendorInitData"});
        if (vendorInitDataSection == null) {
            return null;
        }
        ConfigObject vendorInitData = vendorInitDataSection.getObject(vendorName);
        if (vendorInitData == null) {
            return null;
        }
        return vendorInitData.json;
    }

    /**
     * Preload defaults to on. Resource preload, below, defaults to off.
     */
    public static boolean isPreloadEnabled() {
        ConfigObject adConfigObject = getAdConfig();
        if (adConfigObject == null) {
            return true;
        }
        return adConfigObject.getBooleanOrDefault("PreloadEnabled", true);
    }

    public static boolean isAdResourcePreloadEnabled() {
        ConfigObject adConfigObject = getAdConfig();
        if (adConfigObject == null) {
            return false;
        }
        return adConfigObject.getBooleanOrDefault("AdResourcePreloadEnabled", false);
    }

    /**
     * The timeout map is keyed by the provider's providerStr, not by its name. Returns 0 when the
     * map or the key is missing.
     */
    public static long getPreloadTimeoutPeriod(ProviderInfo providerInfo) {
        ConfigObject adConfigObject = getAdConfig();
        if (adConfigObject == null) {
            return 0;
        }
        ConfigObject preloadTimeoutPeriodObject = adConfigObject.getObject("PreloadTimeoutPeriod");
        if (preloadTimeoutPeriodObject == null) {
            return 0;
        }
        return preloadTimeoutPeriodObject.getLongOrDefault(providerInfo.providerStr, 0L);
    }

    /**
     * Returns null when the global object is missing; otherwise returns whatever
     * DisabledVendorList holds.
     */
    public static String[] getDisabledVendorList() {
        ConfigObject adConfigObject = getAdConfig();
        if (adConfigObject == null) {
            return null;
        }
        return adConfigObject.getStringArray("DisabledVendorList");
    }

    /**
     * Per-vendor daily show cap from AdVendorMaxShowTimesPerDay. Returns 0 when the global object
     * or the map is missing.
     */
    public static long getMaxShowTimesPerDay(String vendorName) {
        ConfigObject adConfigObject = getAdConfig();
        if (adConfigObject == null) {
            return 0;
        }
        ConfigObject vendorToMaxShowTimesObject = adConfigObject.getObject("AdVendorMaxShowTimesPerDay");
        if (vendorToMaxShowTimesObject == null) {
            return 0;
        }
        return vendorToMaxShowTimesObject.getLong(vendorName);
    }

    /**
     * Per-vendor request timeout. Returns 0 when the global object, the map or the vendor key is
     * missing.
     */
    public static long getRequestTimeout(String vendorName) {
        ConfigObject adConfigObject = getAdConfig();
        if (adConfigObject == null) {
            return 0;
        }
        ConfigObject vendorRequestTimeoutPeriodObject = adConfigObject.getObject("AdVendorRequestTimeoutPeriod");
        if (vendorRequestTimeoutPeriodObject == null) {
            return 0;
        }
        return vendorRequestTimeoutPeriodObject.getLongOrDefault(vendorName, 0L);
    }

    /**
     * A list that is exactly ["ALL"] matches every presenter; otherwise the placementId must
     * appear in it verbatim. "ALL" is matched case-sensitively and only as the sole element, so
     * ["ALL","x"] is treated as an ordinary list.
     */
    public static boolean isTrackAdPresenter(AdPresenterEntity adPresenterEntity) {
        ConfigObject adPlacementObject = getAdConfig();
        if (adPlacementObject == null) {
            return false;
        }

        String[] trackPlacementList = adPlacementObject.getStringArray("TrackAdPresenterList");
        if (trackPlacementList == null) {
            return false;
        }
        if (trackPlacementList.length == 1 && trackPlacementList[0].equals("ALL")) {
            return true;
        }
        return ArrayUtils.contains(trackPlacementList, adPresenterEntity.placementId);
    }

    public static boolean isTrackAdPresenterByTypeEnabled() {
        ConfigObject adConfigObject = getAdConfig();
        if (adConfigObject == null) {
            return false;
        }

        return adConfigObject.getBooleanOrDefault("TrackAdPresenterByTypeEnabled", false);
    }

    /**
     * Same "ALL" rule as isTrackAdPresenter, applied to a placement id string.
     */
    public static boolean isTrackedRequestTime(String adPresenterPlacementId) {
        ConfigObject adPlacementObject = getAdConfig();
        if (adPlacementObject == null) {
            return false;
        }

        String[] trackPlacementList = adPlacementObject.getStringArray("TrackAdPresenterRequestTimeList");
        if (trackPlacementList == null) {
            return false;
        }
        if (trackPlacementList.length == 1 && trackPlacementList[0].equals("ALL")) {
            return true;
        }
        return ArrayUtils.contains(trackPlacementList, adPresenterPlacementId);
    }

    /**
     * Same "ALL" rule, applied to the ad network name against TrackAdVendorList.
     */
    public static boolean isTrackedVendor(String adNetworkName) {
        ConfigObject adVendorObject = getAdConfig();
        if (adVendorObject == null) {
            return false;
        }
        String[] trackAdVendors = adVendorObject.getStringArray("TrackAdVendorList");
        if (trackAdVendors == null) {
            return false;
        }

        if (trackAdVendors.length == 1 && trackAdVendors[0].equals("ALL")) {
            return true;
        }
        return ArrayUtils.contains(trackAdVendors, adNetworkName);
    }

    /**
     * The getters here do not check readiness; before the config is ready, they return their
     * defaults for missing sections.
     */
    public static boolean isConfigReady() {
        return RemoteConfigManager.getInstance().isReady();
    }

    /**
     * Unlike the tracking lists, "ALL" is checked case-insensitively and only in the first
     * position. So ["all","x"] matches every vendor, but ["x","all"] matches only "x" and "all". A
     * missing or empty list gives false, and so does a missing placement object.
     */
    public static boolean isOnlyButtonClickable(AdPresenterEntity adPresenterEntity, String adVendorName) {
        AdConfigReader adConfigReader = loadPresenterConfig(adPresenterEntity);
        if (adConfigReader == null) {
            return false;
        }
        String[] vendorList = adConfigReader.getStringArray("OnlyButtonClickableVendorList");
        if (vendorList != null && vendorList.length > 0) {
            return vendorList[0].equalsIgnoreCase("ALL") || ArrayUtils.contains(vendorList, adVendorName);
        }
        return false;
    }

    public static String[] getHighlightVendors(AdPresenterEntity adPresenterEntity) {
        AdConfigReader adConfigReader = loadPresenterConfig(adPresenterEntity);
        if (adConfigReader == null) {
            return null;
        }
        return adConfigReader.getStringArray("HighlightVendorList");
    }

    public static String getHighlightBorderColor(AdPresenterEntity adPresenterEntity) {
        AdConfigReader adConfigReader = loadPresenterConfig(adPresenterEntity);
        if (adConfigReader == null) {
            return null;
        }
        String color = null;
        // Only an explicit MODE_NIGHT_YES default counts as night; follow-system and other modes
        // use the day key.
        boolean isNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        if (isNightMode) {
            color = adConfigReader.getString("HighlightBorderColorNight");
        }
        // An empty or missing night color falls back to the day color, which may itself be null.
        if (TextUtils.isEmpty(color)) {
            color = adConfigReader.getString("HighlightBorderColor");
        }
        return color;
    }

    /**
     * Same night-then-day lookup as getHighlightBorderColor, using the background keys.
     */
    public static String getHighlightBackgroundColor(AdPresenterEntity adPresenterEntity) {
        AdConfigReader adConfigReader = loadPresenterConfig(adPresenterEntity);
        if (adConfigReader == null) {
            return null;
        }

        String color = null;
        boolean isNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        if (isNightMode) {
            color = adConfigReader.getString("HighlightBackgroundColorNight");
        }
        if (TextUtils.isEmpty(color)) {
            color = adConfigReader.getString("HighlightBackgroundColor");
        }
        return color;
    }

    /**
     * Reads MVPAdPresenter from the object keyed by the given name. Returns null when the object
     * or the key is missing.
     */
    public static String getMVPAdPresenter(String adPresenterName) {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        ConfigObject adPlacementConfigObject = remoteConfigManager.getJsonObject("ads", new String[]{adPresenterName});
        if (adPlacementConfigObject == null) {
            return null;
        }
        return adPlacementConfigObject.getStringOrDefault("MVPAdPresenter", null);
    }

    /**
     * A placement-level "MVPEnabled" overrides everything, including the global disabled list.
     * Without it, the global object must enable the type through the keys "MVPEnabled" and
     * adType.typeName, and the placement must not be listed in "MVPDisabledAdPresenters". Example:
     * no placement key, the type is enabled globally, and the placement is listed as disabled, so
     * the result is false.
     */
    public static boolean isMVPEnabled(String adPresenterPlacement, AdType adType) {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        ConfigObject adPlacementConfigObject = remoteConfigManager.getJsonObject("ads", new String[]{adPresenterPlacement});
        if (adPlacementConfigObject == null) {
            return false;
        }

        if (adPlacementConfigObject.hasKey("MVPEnabled")) {
            return adPlacementConfigObject.getBooleanOrDefault("MVPEnabled", false);
        } else {
            ConfigObject adConfigObject = getAdConfig();
            if (adConfigObject == null) {
                return false;
            }

            if (!adConfigObject.getBooleanByKeys(new String[]{"MVPEnabled", adType.typeName})) {
                return false;
            }

            String[] disabledMvpAdPresenters = adConfigObject.getStringArray("MVPDisabledAdPresenters");
            if (disabledMvpAdPresenters != null && ArrayUtils.contains(disabledMvpAdPresenters, adPresenterPlacement)) {
                logger.detail("MVP is disabled for " + adPresenterPlacement);
                return false;
            }
            return true;
        }
    }

    /**
     * Reads the keys "MVPUseOriginalNativeAdPlacement" and the caller key from the global object.
     * Returns false when the global object is missing.
     */
    public static boolean isMVPUseOriginalNativeAdPlacement(String mvpCallerKey) {
        ConfigObject adConfigObject = getAdConfig();
        if (adConfigObject == null) {
            return false;
        }

        return adConfigObject.getBooleanByKeys(new String[]{"MVPUseOriginalNativeAdPlacement", mvpCallerKey});
    }

    /**
     * A value of 0 comes back both when the key is absent and when the global object is missing.
     */
    public static long getGlobalInterstitialInterval() {
        ConfigObject adConfigObject = getAdConfig();
        if (adConfigObject == null) {
            return 0;
        }
        return adConfigObject.getLongOrDefault("GlobalInterstitialInterval", 0L);
    }

    /**
     * The width is read as an int and widened to float. The default of 2 applies both when the
     * placement object is missing and when the chosen object lacks the key. Uses the same
     * primary-over-fallback rule as the other explicit resolvers.
     */
    public static float getHighlightBorderWidth(AdPresenterEntity adPresenterEntity) {
        float defaultBorderWidth = 2;
        AdConfigReader adConfigReader = loadPresenterConfig(adPresenterEntity);
        if (adConfigReader == null) {
            return defaultBorderWidth;
        }
        if (adConfigReader.fallback == null || adConfigReader.primary.hasKey("HighlightBorderWidth")) {
            return adConfigReader.primary.getIntOrDefault("HighlightBorderWidth", 2);
        } else {
            return adConfigReader.fallback.getIntOrDefault("HighlightBorderWidth", 2);
        }
    }

    /**
     * Reads the keys "DisableIntervalLimitOfLoad" and the placement id from the global object.
     * Returns false when the global object is missing.
     */
    public static boolean isIntervalLimitDisabled(String adPlacementId) {
        ConfigObject configObject = getAdConfig();
        if (configObject == null) {
            return false;
        }
        return configObject.getBooleanByKeys(new String[]{"DisableIntervalLimitOfLoad", adPlacementId});
    }

    /**
     * Defaults to false when the global object or the key is missing.
     */
    public static boolean isTrackWithoutNetwork() {
        ConfigObject configObject = getAdConfig();
        if (configObject == null) {
            return false;
        }
        return configObject.getBooleanOrDefault("TrackWithoutNetwork", false);
    }

    /**
     * Returns null when the placementId object is missing, so every caller then returns its
     * default even if a displayName object exists. The displayName object is fetched only when the
     * entity's isMvpEnabled is set; otherwise the reader receives null for it.
     */
    private static AdConfigReader loadPresenterConfig(AdPresenterEntity adPresenterEntity) {
        String placementId = adPresenterEntity.placementId;
        String displayName = adPresenterEntity.displayName;
        boolean isMVPEnabled = adPresenterEntity.isMvpEnabled;

        ConfigObject placementConfigObject = RemoteConfigManager.getInstance().
                getJsonObject("ads", new String[]{placementId});
        if (placementConfigObject == null) {
            return null;
        }

        ConfigObject displayNameConfigObject = null;
        if (isMVPEnabled) {
            displayNameConfigObject = RemoteConfigManager.getInstance().
                    getJsonObject("ads", new String[]{displayName});
        }
        return new AdConfigReader(placementConfigObject, displayNameConfigObject);
    }
}
