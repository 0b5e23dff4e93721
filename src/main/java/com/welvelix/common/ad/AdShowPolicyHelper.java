/*
 * Decides whether an ad presenter may load or show right now. Both public checks return true at
 * once in always-show mode. Otherwise the presenter must pass the enabled check, which covers
 * never-show, the per-presenter switch and the fresh-install delay, and then the frequency limits.
 * The frequency limits are the global interstitial gap, the per-presenter interval, and minimum
 * gaps after other presenters' shows. shouldShowAd can skip the frequency limits for a placement
 * when AdConfigUtils disables them, while shouldShowAdWithLimits always applies them. All timing
 * compares System.currentTimeMillis() against stored show and install times, so a clock change
 * shifts every result.
 */
package com.welvelix.common.ad;

import android.util.Pair;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdType;
import com.welvelix.common.ad.settings.AdSettings;

import java.util.List;

public final class AdShowPolicyHelper {
    private static final ThinkLog LOG = ThinkLog.forTag("AdLoadShowPolicyHelper");

    /**
     * 判断是否可以显示广告
     *
     * @return the check result.
     */
    public static boolean shouldShowAd(AdPresenterEntity adTypeEntity) {
        // Always-show wins before the null check in passesEnabledCheck runs, so a null entity
        // still gets true in that mode.
        if (AdSettings.getInstance().isShouldAlwaysShow()) {
            LOG.detail("Ad is enabled, shouldAlwaysShow, adPresenterStr: " + adTypeEntity);
            return true;
        }

        if (!passesEnabledCheck(adTypeEntity)) {
            return false;
        }

        // When interval limits are disabled for this placement, only the enabled and delay checks
        // apply. This is the only difference from shouldShowAdWithLimits.
        if (AdConfigUtils.isIntervalLimitDisabled(adTypeEntity.placementId)) {
            return true;
        }

        return passesFrequencyLimits(adTypeEntity);
    }

    public static boolean shouldShowAdWithLimits(AdPresenterEntity adTypeEntity) {
        if (AdSettings.getInstance().isShouldAlwaysShow()) {
            LOG.detail("Ad is enabled, shouldAlwaysShow, adPresenterStr: " + adTypeEntity);
            return true;
        }

        if (!passesEnabledCheck(adTypeEntity)) {
            return false;
        }

        return passesFrequencyLimits(adTypeEntity);
    }

    private static boolean passesFrequencyLimits(AdPresenterEntity adTypeEntity) {
        // The global interstitial gap is checked only for the Interstitial type. All types then
        // need the per-presenter interval and the gaps after other presenters.
        if (adTypeEntity.adType == AdType.Interstitial && !passesGlobalInterstitialLimit(adTypeEntity)) {
            return false;
        }

        if (!passesInternalLimit(adTypeEntity)) {
            return false;
        }

        return passesMinIntervalBetweenAds(adTypeEntity);
    }

    private static boolean passesEnabledCheck(AdPresenterEntity adTypeEntity) {
        AdSettings adSettings = AdSettings.getInstance();

        // A null entity fails here. Because shouldShowAd logs the entity first, a null one prints
        // as "null" in that earlier log line.
        if (adTypeEntity == null) {
            LOG.detail("Ad is disabled, adPresenterStr is empty");
            return false;
        }

        if (adSettings.isShouldNeverShow()) {
            LOG.detail("Ad is disabled, shouldNeverShowAd, adPresenterStr: " + adTypeEntity);
            return false;
        }

        if (!adSettings.isPresenterEnabled(adTypeEntity)) {
            LOG.detail("Ad is disabled, adPresenterStr: " + adTypeEntity);
            return false;
        }

        return passesDelayCheck(adTypeEntity);
    }

    /**
     * Check the DelaySinceFreshInstall config
     *
     * @return the check result
     */
    private static boolean passesDelayCheck(AdPresenterEntity adTypeEntity) {
        long delayMillis = AdSettings.getInstance().getDelaySinceFreshInstall(adTypeEntity);
        // A delay of 0 or less disables the check. For example, with a delay of 86400000 ms and an
        // install at time T, a check at T+3600000 gives 3600000 < 86400000, so the ad is blocked.
        // A current time before the install time passes.
        if (delayMillis > 0) {
            long curTime = System.currentTimeMillis();
            long freshInstallTime = AdSettings.getInstance().getFreshInstallTime();
            if (curTime >= freshInstallTime && (curTime - freshInstallTime) < delayMillis) {
                LOG.detail("Ads (" + adTypeEntity + ") is within the delay time, skip showing, " +
                        "delayMillis=" + delayMillis);
                return false;
            }
        }
        return true;
    }

    /**
     * Check the internal limit config
     *
     * @return the check result
     */
    private static boolean passesInternalLimit(AdPresenterEntity adTypeEntity) {
        long internalLimitInSeconds = AdSettings.getInstance().getInterval(adTypeEntity);
        long lastShowTime = AdSettings.getInstance().getLastShowTime(adTypeEntity);

        long curTime = System.currentTimeMillis();
        // A presenter that has never been shown with a stored time of 0 gives an interval equal to
        // the current epoch millis, so it passes unless the limit is larger than that. A zero or
        // negative interval, as after a clock change, also passes.
        long interval = curTime - lastShowTime;
        if (interval > 0 && interval < internalLimitInSeconds) {
            LOG.detail("Ads (" + adTypeEntity + ") is within the ads internal limitation("
                    + internalLimitInSeconds + ")");
            return false;
        }
        return true;
    }

    /**
     * Both the limit and the last interstitial show time must be positive for this check to block
     * anything.
     */
    private static boolean passesGlobalInterstitialLimit(AdPresenterEntity adTypeEntity) {
        long globalInterstitialInterval = AdConfigUtils.getGlobalInterstitialInterval();

        if (globalInterstitialInterval <= 0) {
            return true;
        }

        long lastInterstitialShowTime = AdSettings.getInstance().getLastInterstitialShowTime();
        if (lastInterstitialShowTime <= 0) {
            return true;
        }

        long interval = System.currentTimeMillis() - lastInterstitialShowTime;
        // For example, a limit of 60000 with the last interstitial 30000 ms ago blocks the ad. At
        // 60000 ms or more, or with the clock set earlier than the stored time, it passes.
        if (interval > 0 && interval < globalInterstitialInterval) {
            LOG.detail("Interstitial Ad(" + adTypeEntity + ") is within the global interstitial ads " +
                    "internal limitation(" + globalInterstitialInterval + ")");
            return false;
        }

        return true;
    }

    private static boolean passesMinIntervalBetweenAds(AdPresenterEntity adTypeEntity) {
        List<Pair<String, Long>> theLongestIntervalBetweenAdsList = AdConfigUtils.getIntervalBetweenOtherAds(adTypeEntity);
        // A null or empty list means there are no cross-presenter gaps to enforce. Each listed
        // presenter must have been last shown at least its paired number of ms ago.
        if (theLongestIntervalBetweenAdsList != null && theLongestIntervalBetweenAdsList.size() > 0) {
            for (Pair<String, Long> adPresenterIntervalPair : theLongestIntervalBetweenAdsList) {
                String theLongestIntervalAdPresenterStr = adPresenterIntervalPair.first;
                long theLongestInterval = adPresenterIntervalPair.second;

                long theLongestIntervalAdLastShowTime = AdSettings.getInstance().getLastShowTimeOfPresenter(theLongestIntervalAdPresenterStr);
                // A presenter with no recorded show imposes no gap, and the loop moves on to the
                // next pair.
                if (theLongestIntervalAdLastShowTime <= 0) {
                    LOG.detail("No last show time of " + theLongestIntervalAdPresenterStr
                            + ", return true for shouldShowByIntervalOfTwoAds");
                    continue;
                }

                long currentShowInterval = System.currentTimeMillis() - theLongestIntervalAdLastShowTime;
                // Unlike the other interval checks, a negative interval, where the stored show
                // time is later than now, blocks the ad here. The first failing pair stops the
                // loop.
                if (currentShowInterval < 0 || currentShowInterval < theLongestInterval) {
                    LOG.detail("The show interval " + currentShowInterval + " between " + adTypeEntity + " and " + theLongestIntervalAdPresenterStr
                            + " is less than min interval of two ads " + theLongestInterval);
                    return false;
                }

                LOG.detail("The show interval " + currentShowInterval + " between " + adTypeEntity + " and " + theLongestIntervalAdPresenterStr
                        + " is larger than min interval of two ads " + theLongestInterval);
            }
        }

        return true;
    }
}
