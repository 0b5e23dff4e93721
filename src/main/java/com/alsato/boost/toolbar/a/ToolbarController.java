/*
 * Turns the toolbar on and off by recording the enabled flag in ToolbarPrefs and then starting or
 * stopping ToolbarService. A lazily created singleton keeps only the application context. In both
 * start and stop the preference is written before the service call, so the stored flag reflects
 * the last request.
 */
package com.alsato.boost.toolbar.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.ServiceStarter;

public class ToolbarController {

    /**
     * The suppression covers keeping a Context in a static field. The constructor stores only the
     * application context, not the caller's.
     */
    @SuppressLint("StaticFieldLeak")
    private static ToolbarController instance;

    private static final ThinkLog logger = ThinkLog.getLogger(ToolbarController.class);

    public Context appContext;

    private ToolbarController(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call. Later calls return that same instance and ignore
     * their context argument.
     */
    public static ToolbarController getInstance(Context context) {
        if (instance == null) {
            synchronized (ToolbarController.class) {
                if (instance == null) {
                    instance = new ToolbarController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sets the flag to true before launching the service.
     */
    public final void start() {
        ToolbarPrefs.setEnabled(appContext, true);

        Intent intent = new Intent(appContext, ToolbarService.class);
        ServiceStarter.getInstance(appContext).startServiceSafely(intent, true);
    }

    /**
     * Clears the flag, then stops the service through the same component intent that start used.
     */
    public final void stop() {
        ToolbarPrefs.setEnabled(appContext, false);

        Intent intent = new Intent(appContext, ToolbarService.class);
        appContext.stopService(intent);
    }
}
