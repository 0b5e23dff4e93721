/*
 * Maps ad placement name strings to native ad placement objects. Sixteen names share one general
 * placement with fixed padding and a background color. Four names use the cover-style presenters
 * defined alongside this factory. Any other name is logged and handed to the base factory.
 */
package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.BaseAdFactory;
import com.welvelix.common.ad.placement.AbstractNativeAdPlacement;
import com.welvelix.common.ad.placement.GeneralNativePlacementOne;
import com.welvelix.common.util.DensityUtils;

public class AdPresenterFactory extends BaseAdFactory {
    private static final ThinkLog LOG = ThinkLog.getLogger(AdPresenterFactory.class);

    @Override
    public final AbstractNativeAdPlacement createAdLoader(Context context, String str) {
        // A switch on a String throws NullPointerException when str is null, so callers must pass
        // a non-null placement name.
        switch (str) {
            case "NB_JunkCleanTaskResult":
            case "NB_MemoryBoostTaskResult":
            case "NB_CpuCoolerTaskResult":
            case "NB_ApkCleanDialog":
            case "NB_ResidualJunkCleanDialog":
            case "NB_NetworkAnalysisTaskResult":
            case "NB_BatterySaverTaskResult":
            case "NB_NotificationCleanTaskResult":
            case "NB_OneTapBoost":
            case "NB_AutoBoost":
            case "NB_GameBoostMain":
            case "NB_NotificationClean":
            case "NB_MemoryBoost":
            case "NB_AppExitDialog":
            case "NB_AntivirusTaskResult":
            case "NB_EmptyFolderTaskResult":
                // Every name that falls through to here gets a new placement built with that same
                // name, so each one is still tracked under its own name.
                GeneralNativePlacementOne generalNativePlacementOne = new GeneralNativePlacementOne(context, str);
                // The 4 dp padding is converted to pixels for this context's screen density before
                // it is stored.
                generalNativePlacementOne.contentPadding = DensityUtils.dpToPx(context, 4.0f);
                generalNativePlacementOne.setCustomBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.br));
                return generalNativePlacementOne;
            case "NB_SafeBrowser":
            case "NB_AppLockTop":
                // NB_SafeBrowser and NB_AppLockTop both use the base presenter with the same
                // layout and colors.
                return new NativeAdPresenter(context, str);
            case "NB_AppLockTopSmall":
                return new AppLockTopSmallAdPresenter(context, str);
            case "NB_AppLockBottom":
                return new AppLockBottomAdPresenter(context, str);
            // Unknown names are not an error: they are logged at info level and the base factory's
            // default placement is returned.
            default:
                ThinkLog logger = LOG;
                StringBuilder stringBuilder = new StringBuilder("Unknown adPresenter: ");
                stringBuilder.append(str);
                stringBuilder.append(", use default nativeAdPlacement");
                logger.info(stringBuilder.toString());
                return super.createAdLoader(context, str);
        }
    }
}
