/*
 * Turns page lifecycle callbacks into events sent through the subclass's trackEvent: creation
 * sends page_view_create, and start goes through trackPageView, which sends page_view. Resume and
 * pause do nothing here, and subclasses may override them.
 */
package com.welvelix.common.analytics.handlers;

import android.app.Activity;
import android.text.TextUtils;

import com.welvelix.common.analytics.AnalyticsManager.ParamsBuilder;

/**
 * A basic class for all tracking services that track page view by base methods of activity.
 */
public abstract class BaseTrackHandler implements TrackHandler {
    /**
     * send pageView
     */
    @Override
    public void trackPageView(String name, String class1) {
        // A null or empty name sends nothing at all.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        ParamsBuilder params = new ParamsBuilder();
        params.put("view_name", name);

        // view_simple_name is added only when given; AnalyticsManager.sendView passes null, so its
        // views carry only view_name.
        if (!TextUtils.isEmpty(class1)) {
            params.put("view_simple_name", class1);
        }

        trackEvent("page_view", params.params);
    }

    @Override
    public final void onPageCreated(Activity activity) {
        trackEvent("page_view_create", new ParamsBuilder()
                .put("view_name", activity.getClass().getName())
                .put("view_simple_name", activity.getClass().getSimpleName()).params);
    }

    @Override
    public void onPageStarted(Activity activity) {
        trackPageView(activity.getClass().getName(), activity.getClass().getSimpleName());
    }

    @Override
    public void onPageResumed(Activity activity) {

    }

    @Override
    public void onPagePaused(Activity activity) {

    }

}
