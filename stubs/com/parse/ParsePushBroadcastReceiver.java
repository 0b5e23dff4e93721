// Stand-in for the Parse Android SDK's ParsePushBroadcastReceiver: only the members the app calls.
// A received push goes to onPushReceive; the default handling shows no notification.
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {

    public static final String KEY_PUSH_DATA = "com.parse.Data";
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
            onPushReceive(context, intent);
        }
    }

    protected void onPushReceive(Context context, Intent intent) {
    }
}
