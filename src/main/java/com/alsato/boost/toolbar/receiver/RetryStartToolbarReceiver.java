/*
 * Restarts the toolbar service when a broadcast arrives, but only if the toolbar is enabled in
 * ToolbarPrefs; the controller singleton supplies the application context used for the preference
 * check, the service intent and the ServiceStarter.
 */
package com.alsato.boost.toolbar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.toolbar.a.ToolbarController;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.util.ServiceStarter;

/**
 * This receiver retries starting the toolbar service when the toolbar is enabled.
 */
public class RetryStartToolbarReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ToolbarController toolbarLauncher = ToolbarController.getInstance(context);
        Context appContext = toolbarLauncher.appContext;
        if (ToolbarPrefs.isEnabled(appContext)) {
            Intent serviceIntent = new Intent(toolbarLauncher.appContext, ToolbarService.class);
            // The start goes through ServiceStarter with its second argument set to true, not
            // through Context.startService directly.
            ServiceStarter.getInstance(toolbarLauncher.appContext).startServiceSafely(serviceIntent, true);
        }
    }
}
