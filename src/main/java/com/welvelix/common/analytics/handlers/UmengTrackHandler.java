/*
 * Routes events and page timing to the Umeng SDK: the constructor picks a channel from the region,
 * init passes it to UMConfigure, and pages are reported as start/end pairs on resume and pause
 * instead of the page_view event on start. Events go to MobclickAgent.onEvent, with the map only
 * when it has entries.
 */
package com.welvelix.common.analytics.handlers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;
import java.util.Set;

public final class UmengTrackHandler extends BaseTrackHandler {
    private Context context;
    private String appKey;
    private String channel;

    /**
     * @param context Context
     * @param appKey  App key
     * @param region  Region Code
     */
    public UmengTrackHandler(Context context, String appKey, String region, Set<String> consideredRegions) {
        this.context = context;
        this.appKey = appKey;

        // The region is lowercased before lookup, so consideredRegions must hold lowercase codes:
        // "US" with {"us"} gives "region_us", while an empty region or one not in the set gives
        // "region_others".
        if (!TextUtils.isEmpty(region) && consideredRegions.contains(region.toLowerCase())) {
            this.channel = "region_" + region.toLowerCase();
        } else {
            this.channel = "region_others";
        }
    }

    @Override
    public final void onPageStarted(Activity activity) {
        // Pages are tracked in onPageResumed and onPagePaused
    }

    @Override
    public final void onPageResumed(Activity activity) {
        MobclickAgent.onPageStart(activity.getClass().getName());
        MobclickAgent.onResume(activity);
    }

    @Override
    public final void onPagePaused(Activity activity) {
        MobclickAgent.onPageEnd(activity.getClass().getName());
        MobclickAgent.onPause(activity);
    }

    @Override
    public final void init(Application application) {
        UMConfigure.init(context, appKey, channel, 1, null);
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    public final void trackEvent(String eventName, Map<String, String> parameters) {
        if (parameters == null || parameters.size() == 0) {
            MobclickAgent.onEvent(context, eventName);
        } else {
            MobclickAgent.onEvent(context, eventName, parameters);
        }
    }
}
