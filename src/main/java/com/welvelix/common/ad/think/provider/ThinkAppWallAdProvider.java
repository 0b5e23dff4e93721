/*
 * Wraps the app-promotion refresh as a loadable ad whose display is a full-screen app wall. loadAd
 * starts an asynchronous refresh and marks the provider loaded on success, and show opens the wall
 * activity only after that. The loaded flag is the only state shared between the refresh callback
 * and show.
 */
package com.welvelix.common.ad.think.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.AdProvider2;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;

public final class ThinkAppWallAdProvider extends AdProvider2 {

    private static final ThinkLog logger = ThinkLog.forTag("ThinkAppWallAdProvider");

    /**
     * Set only in the refresh success callback, and read by show and isLoaded; a failed refresh
     * leaves it false.
     */
    private boolean loaded = false;

    public ThinkAppWallAdProvider(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }

    @Override
    public void loadAd(Context context) {
        AppPromotionController.getInstance(context).refreshAsync(new AppPromotionController.PromotionListener() {
            @Override
            public void onSuccess() {
                logger.detail("onLoaded");
                loaded = true;
                adListener.notifySuccess();
            }

            @Override
            public void onFailure(String reason) {
                logger.detail("onError. Msg: " + reason);
                adListener.notifyFailure(reason);
            }
        });
        adListener.notifyLoadStarted();
    }

    @Override
    public void show(Context context) {
        if (!loaded) {
            logger.debug("Ad not loaded.");
            return;
        }
        Intent intent = new Intent(context, ThinkAppWallActivity.class);
        // Android requires a new-task flag when an activity is started from a non-Activity context
        // such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        adListener.notifyShown();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public String getAdId() {
        return "ThinkAppWallId";
    }

    @Override
    public long getExpiryMillis() {
        // Evaluates to 86,400,000 ms, which fits in int before it is widened to long.
        return 1440 * 60 * 1000; // 24 hours
    }
}
