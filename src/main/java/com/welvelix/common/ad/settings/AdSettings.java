package com.welvelix.common.ad.settings;

import android.content.Context;

import com.welvelix.common.PreferenceStore;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdConfigUtils;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.presenter.AdType;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The ad layer's settings: what remote config says (through AdConfigUtils), what the app says
 * (through {@link #listener}) and the recorded show times (in preferences).
 */
public final class AdSettings {

    private static final ThinkLog logger = ThinkLog.forTag("AdSettings");

    private static final PreferenceStore prefs = new PreferenceStore("ad_settings");
    private static final String KEY_LAST_SHOW_TIME_PREFIX = "last_show_time_";
    private static final String KEY_LAST_INTERSTITIAL_SHOW_TIME = "last_interstitial_show_time";
    private static final String KEY_SHOW_TIMES_PREFIX = "show_times_";
    private static final String KEY_SHOW_TIMES_DATE_PREFIX = "show_times_date_";

    private static volatile AdSettings instance;

    /** The app's side; set through AdManager.setAppAdProvider. */
    public AdSettingsListener listener;

    public final AdConfig adConfig = new AdConfig();

    private volatile boolean initialized = false;
    private String[] disabledVendors;

    private AdSettings() {
    }

    public static AdSettings getInstance() {
        if (instance == null) {
            synchronized (AdSettings.class) {
                if (instance == null) {
                    instance = new AdSettings();
                }
            }
        }
        return instance;
    }

    public void ensureInitialized() {
        if (!initialized) {
            refresh();
        }
    }

    /** Reads the global vendor settings again, after remote config has changed. */
    public void refresh() {
        disabledVendors = AdConfigUtils.getDisabledVendorList();
        initialized = true;
    }

    public void reload() {
        refresh();
    }

    private Context getContext() {
        return listener != null ? listener.context : null;
    }

    public boolean isShouldAlwaysShow() {
        return listener != null && listener.isAlwaysShowAds();
    }

    public boolean isShouldNeverShow() {
        return listener != null && listener.shouldNeverShowAd();
    }

    /** Ads are allowed outright when the app says to always show them. */
    public boolean isAdAllowed() {
        return isShouldAlwaysShow();
    }

    /** Ads are restricted for a user who should never see them. */
    public boolean isAdRestricted() {
        return isShouldNeverShow();
    }

    public boolean isPresenterEnabled(String adPresenterStr) {
        return AdConfigUtils.isAdEnabled(adPresenterStr);
    }

    public boolean isPresenterEnabled(AdPresenterEntity adPresenterEntity) {
        return AdConfigUtils.isAdPresenterEnabled(adPresenterEntity);
    }

    public boolean isVendorEnabled(String vendorName) {
        ensureInitialized();
        return disabledVendors == null || !Arrays.asList(disabledVendors).contains(vendorName);
    }

    public boolean isPreloadEnabled() {
        return AdConfigUtils.isPreloadEnabled();
    }

    public boolean isDebugToastEnabled() {
        return listener != null && listener.isShowToastWhenShowAd();
    }

    public ProviderInfo[] getAdProviders(AdPresenterEntity adPresenterEntity) {
        return AdConfigUtils.getAdProviders(adPresenterEntity);
    }

    /** How long after a fresh install the presenter stays quiet, in ms (config "DelaySinceFreshInstall": "10m"). */
    public long getDelaySinceFreshInstall(AdPresenterEntity adPresenterEntity) {
        return AdConfigUtils.getDelaySinceFreshInstall(adPresenterEntity);
    }

    /** The minimum time between two shows of the presenter, in ms (config "Interval": "60s"). */
    public long getInterval(AdPresenterEntity adPresenterEntity) {
        return AdConfigUtils.getInterval(adPresenterEntity);
    }

    public long getFreshInstallTime() {
        return listener != null ? listener.getInstallTime() : 0;
    }

    // region show records
    public long getLastShowTime(AdPresenterEntity adPresenterEntity) {
        return getLastShowTimeOfPresenter(adPresenterEntity.placementId);
    }

    public long getLastShowTimeOfPresenter(String adPresenterStr) {
        Context context = getContext();
        if (context == null) {
            return 0;
        }
        return prefs.getLong(context, KEY_LAST_SHOW_TIME_PREFIX + adPresenterStr, 0);
    }

    public long getLastInterstitialShowTime() {
        Context context = getContext();
        if (context == null) {
            return 0;
        }
        return prefs.getLong(context, KEY_LAST_INTERSTITIAL_SHOW_TIME, 0);
    }

    public void recordShowTime(AdPresenterEntity adPresenterEntity, long time) {
        Context context = getContext();
        if (context == null) {
            logger.debug("No context, cannot record show time of " + adPresenterEntity);
            return;
        }
        prefs.putLong(context, KEY_LAST_SHOW_TIME_PREFIX + adPresenterEntity.placementId, time);
        if (adPresenterEntity.adType == AdType.Interstitial) {
            prefs.putLong(context, KEY_LAST_INTERSTITIAL_SHOW_TIME, time);
        }
    }

    /** Counts one show today for the provider's vendor (the daily cap of AdProviderFactory2). */
    public void recordAdShown(AdPresenterEntity adPresenterEntity, ProviderInfo providerInfo, long time) {
        if (providerInfo == null || providerInfo.providerName == null) {
            return;
        }
        String vendorName = providerInfo.providerName;
        String today = getCurrentDateString();
        long showTimes = today.equals(adConfig.getShowTimesDate(vendorName)) ? adConfig.getShowTimes(vendorName) : 0;
        adConfig.setShowTimes(vendorName, showTimes + 1);
        logger.detail("Ad shown, " + adPresenterEntity + ", vendor: " + vendorName + ", shows today: " + (showTimes + 1));
    }

    public AdStatistics getAdStatistics(AdPresenterEntity adPresenterEntity) {
        AdStatistics statistics = new AdStatistics();
        statistics.lastShowTime = getLastShowTime(adPresenterEntity);
        return statistics;
    }

    public AdStatistics getVendorStatistics(String vendorName) {
        AdStatistics statistics = new AdStatistics();
        if (getCurrentDateString().equals(adConfig.getShowTimesDate(vendorName))) {
            statistics.showTimes = adConfig.getShowTimes(vendorName);
        }
        return statistics;
    }
    // endregion

    // region vendor init data ("ads.VendorInitData.<vendor>"), under the names the vendors use
    public JSONObject getVendorInitData(String vendorName) {
        return AdConfigUtils.getVendorInitData(vendorName);
    }

    public JSONObject getAdVendorInitData(String vendorName) {
        return getVendorInitData(vendorName);
    }

    public JSONObject getInitInfo(String vendorName) {
        return getVendorInitData(vendorName);
    }
    // endregion

    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Show records of a presenter or a vendor. */
    public static final class AdStatistics {
        public long lastShowTime;
        public long showTimes;
    }

    /** Per-provider settings from remote config and the per-vendor daily show counter. */
    public final class AdConfig {
        public String getAdUnitId(AdPresenterEntity adPresenterEntity, ProviderInfo providerInfo) {
            return AdConfigUtils.getAdUnitId(adPresenterEntity, providerInfo);
        }

        public AdSize2 getAdSize(AdPresenterEntity adPresenterEntity, ProviderInfo providerInfo) {
            return AdConfigUtils.getAdSize(adPresenterEntity, providerInfo);
        }

        public long getMaxShowTimesPerDay(String vendorName) {
            return AdConfigUtils.getMaxShowTimesPerDay(vendorName);
        }

        public String getShowTimesDate(String vendorName) {
            Context context = getContext();
            return context == null ? null : prefs.getString(context, KEY_SHOW_TIMES_DATE_PREFIX + vendorName, null);
        }

        public long getShowTimes(String vendorName) {
            Context context = getContext();
            return context == null ? 0 : prefs.getLong(context, KEY_SHOW_TIMES_PREFIX + vendorName, 0);
        }

        /** Stores the count as today's. */
        public void setShowTimes(String vendorName, long showTimes) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            prefs.putLong(context, KEY_SHOW_TIMES_PREFIX + vendorName, showTimes);
            prefs.putString(context, KEY_SHOW_TIMES_DATE_PREFIX + vendorName, getCurrentDateString());
        }
    }
}
