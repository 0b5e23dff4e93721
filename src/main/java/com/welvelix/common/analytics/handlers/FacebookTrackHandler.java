/*
 * Forwards events to the Facebook SDK: init configures the SDK with the app id and activates event
 * logging for the application, and trackEvent copies each parameter map into a Bundle for a new
 * AppEventsLogger. Both methods catch any exception and only log it, so SDK failures never reach
 * AnalyticsManager or its callers. Page views arrive as page_view events through BaseTrackHandler.
 */
package com.welvelix.common.analytics.handlers;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.welvelix.common.ThinkLog;

import java.util.HashMap;
import java.util.Map;

public final class FacebookTrackHandler extends BaseTrackHandler {
    private static final ThinkLog LOG = ThinkLog.forTag("FacebookTrackHandler");

    private static String USER_DIM_PREFIX = "user_dim_";

    private Context context;
    private String appId;
    private String clientToken;

    private Map<String, String> userProperties = new HashMap<>();

    public FacebookTrackHandler(Context context, String appId) {
        this.context = context;
        this.appId = appId;

        this.clientToken = null;
    }

    @Override
    public final void init(Application application) {
        try {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(context);
            AppEventsLogger.activateApp(application);
            if (!TextUtils.isEmpty(clientToken)) {
                FacebookSdk.setClientToken(clientToken);
            }
        } catch (Exception e) {
            LOG.error("Facebook Init error:", e);
        }
    }

    @Override
    public final void trackEvent(String eventName, Map<String, String> parameters) {
        try {
            // A logger is created on every call from the stored context rather than kept in a
            // field.
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle bundle;

            // A null map logs the event with a null Bundle, while an empty map yields an empty
            // Bundle.
            if (parameters != null) {
                bundle = new Bundle();
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    bundle.putString(parameter.getKey(), parameter.getValue());
                }
            } else {
                bundle = null;
            }
            logger.logEvent(eventName, bundle);
        } catch (Exception e) {
            LOG.error("Facebook EventLog error:", e);
        }
    }
}
