/*
 * Foreground helper that gives BaseForegroundService the running MainService through its static
 * field, which is null whenever MainService is not created, together with a fixed foreground id.
 */
package com.alsato.boost.main.service;

import android.app.Service;

import com.alsato.boost.common.BaseForegroundService;

public class MainHelperService extends BaseForegroundService {

    @Override
    public final Service getService() {
        return MainService.instance;
    }

    @Override
    public final int getForegroundId() {
        return 180710;
    }
}
