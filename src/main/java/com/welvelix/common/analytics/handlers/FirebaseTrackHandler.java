/*
 * Sends events to Firebase Analytics: init takes the instance from the stored context's
 * application context, and trackEvent copies parameters into a Bundle and cleans the event name
 * before logging. Page views reach it as page_view events through BaseTrackHandler.
 */
package com.welvelix.common.analytics.handlers;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public final class FirebaseTrackHandler extends BaseTrackHandler {

    private Context context;

    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseTrackHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void init(Application application) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    @Override
    public final void trackEvent(String eventName, Map<String, String> parameters) {
        Bundle bundle = null;

        // Null parameters give a null Bundle; every value is stored as a string.
        if (parameters != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                bundle.putString(parameter.getKey(), parameter.getValue());
            }
        }

        // init must have run first, or this is null and the call below throws.
        FirebaseAnalytics analytics = firebaseAnalytics;

        // Replace '-' with '_' and cut the name to 40 characters
        String validName = eventName;
        // For example "app-open" becomes "app_open", and a 45-character name keeps only its first
        // 40 characters; a null name passes through unchanged.
        if (validName != null && validName.contains("-")) {
            validName = validName.replace("-", "_");
        }
        if (validName != null && validName.length() > 40) {
            validName = validName.substring(0, 40);
        }

        analytics.logEvent(validName, bundle);
    }
}
