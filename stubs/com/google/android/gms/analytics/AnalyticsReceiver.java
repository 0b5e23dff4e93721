// Stand-in for Google Analytics v4's AnalyticsReceiver: receives the dispatch broadcast and does
// nothing, as there is no service to dispatch to.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
