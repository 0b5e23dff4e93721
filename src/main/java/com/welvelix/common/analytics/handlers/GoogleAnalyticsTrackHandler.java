package com.welvelix.common.analytics.handlers;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.h;

import java.util.Map;

/**
 * Sends one hit per event parameter. All tracker calls from trackEvent and trackPageView are
 * serialized on lock.
 */
public final class GoogleAnalyticsTrackHandler extends BaseTrackHandler {

    private Context context;
    private String trackingId;
    private h tracker;
    private final Object lock = new Object();

    public GoogleAnalyticsTrackHandler(Context context, String trackingId) {
        this.context = context;
        this.trackingId = trackingId;
    }

    @Override
    public final void init(Application application) {
        // init must run before trackEvent or trackPageView, both of which dereference tracker.
        tracker = com.google.android.gms.analytics.e_2.a(context).a(trackingId);
        tracker.a = true;
        h.a_2 activityTracker = tracker.c;
        activityTracker.a = false;

        // Attach or detach the tracker's activity monitor
        if (activityTracker.b < 0L && !activityTracker.a) {
            // activityTracker.a was set to false just above, so b alone picks the branch: a
            // negative b removes the monitor.
            com.google.android.gms.analytics.e_2 analytics = activityTracker.zzcr();
            h.a_2 monitor = h.a(tracker);
            analytics.b.remove(monitor);
        } else {
            com.google.android.gms.analytics.e_2 analytics = activityTracker.zzcr();
            h.a_2 monitor = h.a(tracker);
            analytics.b.add(monitor);
            Context appContext = analytics.g.getContext();
            if (appContext instanceof Application) {
                Application app = (Application) appContext;
                // c is set after registering and checked first, so the callbacks are registered on
                // the Application at most once.
                if (!analytics.c) {
                    app.registerActivityLifecycleCallbacks(analytics.new b_2());
                    analytics.c = true;
                }
            }
        }

        synchronized (tracker) {
            // Returns early when d is null, leaving the default uncaught-exception handler
            // unchanged.
            if (tracker.d == null) {
                return;
            }
            // Stop reporting uncaught exceptions
            Thread.setDefaultUncaughtExceptionHandler(tracker.d.a);
            tracker.zzq("Uncaught exceptions will not be reported to Google Analytics");
        }
    }

    @Override
    public final void trackEvent(String eventName, Map<String, String> parameters) {
        synchronized (lock) {
            if (parameters == null || parameters.size() <= 0) {
                // A null or empty map still sends one hit, with "$$empty$$" in place of a key.
                tracker.a(new com.google.android.gms.analytics.f.a_2().a(eventName).b("$$empty$$").a());
            } else {
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    // Each entry becomes its own hit, with the key passed to b and the value set
                    // under "&el". Two parameters give two hits.
                    com.google.android.gms.analytics.f.a_2 builder = new com.google.android.gms.analytics.f.a_2().a(eventName).b(parameter.getKey());
                    builder.a("&el", parameter.getValue());
                    tracker.a(builder.a());
                }
            }
        }
    }
    @Override
    public final void trackPageView(String name, String class1) {
        // The base call also sends a page_view event through trackEvent before the screen hit.
        super.trackPageView(name, class1);

        synchronized (lock) {
            // The name is set for this one hit and reset to null after it, all under lock so
            // another thread's hit cannot interleave.
            tracker.a(name);
            tracker.a(new com.google.android.gms.analytics.f.d_2().a());
            tracker.a((String) null);
        }
    }
}
