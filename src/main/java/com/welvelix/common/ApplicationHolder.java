package com.welvelix.common;

import android.app.Application;
import android.os.Handler;

/**
 * The running application and a main-thread Handler, both set by BaseApplication.onCreate.
 */
public final class ApplicationHolder {

    public static Application application;
    public static Handler handler;
}
