package com.welvelix.common.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each broadcast goes to a new GA receiver instance, not a shared one.
        new com.google.android.gms.analytics.AnalyticsReceiver().onReceive(context, intent);
    }
}
