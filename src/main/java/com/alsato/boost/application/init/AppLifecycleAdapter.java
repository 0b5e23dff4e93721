/*
 * Gives every AppLifecycleListener callback an empty body, so initializers override only the
 * events they need. The package-private constructor lets only classes in this package subclass it.
 */
package com.alsato.boost.application.init;

import android.app.Application;

public class AppLifecycleAdapter implements AppLifecycleListener {
    AppLifecycleAdapter() {
    }

    @Override
    public void onAppCreated(Application application) {
    }

    @Override
    public void onAppBackground(Application application) {
    }

    @Override
    public void onAppSessionStarted(Application application, int sessionId) {
    }

    @Override
    public void onRemoteConfigReady(Application application) {
    }

    @Override
    public void onGtmRefreshed(Application application) {
    }
}
