package com.alsato.boost.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver registered only to read the sticky ACTION_BATTERY_CHANGED broadcast; the value comes
 * back from registerReceiver, so nothing is done on delivery.
 */
public final class BatteryChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
