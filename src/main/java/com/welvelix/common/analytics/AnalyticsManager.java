/*
 * Keeps one shared registry of TrackHandler instances and fans page views and events out to them.
 * Handlers join the view list, the event list or both, and each is initialized at most once with
 * the stored application. sendView and sendEvent throw until application is set, then call each
 * handler in the matching list in insertion order and log a detail line.
 */
package com.welvelix.common.analytics;

import android.annotation.SuppressLint;
import android.app.Application;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.handlers.TrackHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {
    public static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt("220E1C1D0B151704040A16"));

    @SuppressLint("StaticFieldLeak")
    private static AnalyticsManager instance = null;
    /**
     * Checked by checkInitialized and handed to each handler's init; a handler added while it is
     * still null receives null.
     */
    public Application application;
    public List<TrackHandler> viewHandlers = new ArrayList<>();
    private List<TrackHandler> eventHandlers = new ArrayList<>();
    /**
     * Shared by both add paths so that a handler registered for views and for events has init
     * called only once.
     */
    private List<TrackHandler> initializedHandlers = new ArrayList<>();

    private void initHandler(TrackHandler handler) {
        if (!initializedHandlers.contains(handler)) {
            handler.init(application);
            initializedHandlers.add(handler);
        }
    }

    /**
     * Both adds run before the OR, so neither is skipped; a handler already in viewHandlers but
     * not in eventHandlers gives false then true, so the result is true.
     */
    public final boolean addHandler(TrackHandler handler) {
        boolean viewSucceed = addViewHandler(handler);
        boolean eventSucceed = addEventHandler(handler);
        return viewSucceed || eventSucceed;
    }

    public final boolean addViewHandler(TrackHandler handler) {
        // contains uses equals, so a repeated registration returns false and the handler is not
        // initialized again.
        if (!viewHandlers.contains(handler)) {
            viewHandlers.add(handler);
            initHandler(handler);
            return true;
        }
        return false;
    }

    public final boolean addEventHandler(TrackHandler handler) {
        if (!eventHandlers.contains(handler)) {
            eventHandlers.add(handler);
            initHandler(handler);
            return true;
        }
        return false;
    }

    private AnalyticsManager() {

    }

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public final void checkInitialized() {
        if (application == null) {
            throw new IllegalStateException("Set application first");
        }
    }

    public final void sendView(String viewName) {
        checkInitialized();

        for (TrackHandler handler : viewHandlers) {
            handler.trackPageView(viewName, null);
        }

        LOG.detail("sendView, viewName: ".concat(String.valueOf(viewName)));
    }

    public final void sendEvent(String name, Map<String, String> parameters) {
        checkInitialized();

        for (TrackHandler handler : eventHandlers) {
            handler.trackEvent(name, parameters);
        }

        LOG.detail("sendEvent, eventId: " + name + ", parameters: " + formatParameters(parameters));
    }


    /**
     * Builds log text: null gives "null", an empty map gives "", {a=1} gives "a => 1\n", and two
     * or more entries start with a newline, e.g. "\na => 1\nb => 2\n", in the map's iteration
     * order.
     */
    private static String formatParameters(Map<String, String> parameters) {
        if (parameters == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        if (parameters.size() > 1) {
            builder.append("\n");
        }

        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.append(parameter.getKey());
            builder.append(" => ");
            builder.append(parameter.getValue());
            builder.append("\n");
        }

        return builder.toString();
    }


    public static final class ParamsBuilder {
        /**
         * Returned directly by the static helpers, which each build a one-entry map such as
         * {value1=x}; a repeated key replaces the earlier value.
         */
        public Map<String, String> params = new HashMap<>();

        public final ParamsBuilder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public final ParamsBuilder putInt(String key, int value) {
            return put(key, String.valueOf(value));
        }

        public final ParamsBuilder putLong(String key, long value) {
            return put(key, String.valueOf(value));
        }

        public static Map<String, String> valueParams(String value) {
            return new ParamsBuilder().put("value1", value).params;
        }

        public static Map<String, String> reasonParams(String reason) {
            return new ParamsBuilder().put("reason", reason).params;
        }

        public static Map<String, String> countParams(String count) {
            return new ParamsBuilder().put("count", count).params;
        }
    }
}
