package com.alsato.boost.common;

import com.welvelix.common.analytics.AnalyticsManager;

/**
 * Analytics for entering a feature: one "enter_<feature>" event carrying where it was entered
 * from.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEnter(String feature, String source) {
        AnalyticsManager.getInstance().sendEvent("enter_" + feature,
                new AnalyticsManager.ParamsBuilder().put("source", source).params);
    }
}
