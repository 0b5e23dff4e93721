/*
 * Sends hits to a Google Analytics Tracker built in init from trackingId, which must run before
 * any tracking call. Events become one event hit per parameter, and page views send both
 * BaseTrackHandler's page_view event and a screen view hit. A private lock serializes all use of
 * the tracker.
 */
package com.welvelix.common.analytics.handlers;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public final class GoogleAnalyticsTrackHandler extends BaseTrackHandler {

    private Context context;
    private String trackingId;
    private Tracker tracker;
    private final Object lock = new Object();

    public GoogleAnalyticsTrackHandler(Context context, String trackingId) {
        this.context = context;
        this.trackingId = trackingId;
    }

    @Override
    public final void init(Application application) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
        tracker.enableAdvertisingIdCollection(true);
        // The tracker's activity monitor is detached: views are sent by trackPageView.
        tracker.enableAutoActivityTracking(false);
        // Stop reporting uncaught exceptions
        tracker.enableExceptionReporting(false);
    }

    @Override
    public final void trackEvent(String eventName, Map<String, String> parameters) {
        synchronized (lock) {
            // With no parameters, a single hit goes out with category eventName and the fixed
            // action "$$empty$$".
            if (parameters == null || parameters.size() <= 0) {
                tracker.send(new HitBuilders.EventBuilder().setCategory(eventName).setAction("$$empty$$").build());
            } else {
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    // Each entry becomes its own hit, with the key as the action and the value as
                    // the label. Two parameters give two hits.
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(eventName).setAction(parameter.getKey());
                    builder.setLabel(parameter.getValue());
                    tracker.send(builder.build());
                }
            }
        }
    }
    @Override
    public final void trackPageView(String name, String class1) {
        // Sends page_view through this class's trackEvent first, so trackPageView("Main", "M")
        // yields two event hits, view_name and view_simple_name, before the screen view; an empty
        // name skips only that part.
        super.trackPageView(name, class1);

        synchronized (lock) {
            // Setting, sending and clearing the screen name together under the lock keeps later
            // hits from carrying this screen name.
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            tracker.setScreenName(null);
        }
    }
}
