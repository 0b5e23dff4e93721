package com.welvelix.common.analytics.handlers;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

/**
 * Tracks page views and events, with callbacks on page create, start, resume and pause.
 */
public interface TrackHandler {
    /**
     * AnalyticsManager calls this once, when the handler is first added to either list.
     */
    void init(Application application);

    /**
     * class1 may be null. AnalyticsManager.sendView always passes null here.
     */
    void trackPageView(String name, String class1);

    /**
     * Log an event.
     * @param eventName   Event name
     * @param parameters  Event parameters
     */
    void trackEvent(String eventName, Map<String, String> parameters);



    /**
     * Called when a page is created.
     */
    void onPageCreated(Activity activity);

    /**
     * Called when a page is started.
     */
    void onPageStarted(Activity activity);

    /**
     * Called when a page is resumed.
     */
    void onPageResumed(Activity activity);

    /**
     * Called when a page is paused.
     */
    void onPagePaused(Activity activity);

}
