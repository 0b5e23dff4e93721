package com.alsato.boost.shortcutboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.ThinkLog;

/**
 * Called back by the launcher once a pinned shortcut request has been accepted.
 */
public class ShortcutReceiver extends BroadcastReceiver {
    private static final ThinkLog log = ThinkLog.createLogger("ShortcutReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        log.detail("Pinned shortcut added");
    }
}
