/*
 * Supplies BaseForegroundService with the monitor service's static instance and a fixed foreground
 * id; the monitor service starts it when foreground mode applies.
 */
package com.alsato.boost.applock.service;

import android.app.Service;

import com.alsato.boost.common.BaseForegroundService;

public class AppLockMonitorHelperService extends BaseForegroundService
{
    @Override
    public final Service getService()
    {
        return AppLockMonitorService.instance;
    }

    @Override
    public final int getForegroundId()
    {
        return 180731;
    }
}
