/*
 * Declares the application-wide events that initializers react to; each receives the Application,
 * and session start also receives a session id.
 */
package com.alsato.boost.application.init;

import android.app.Application;

public interface AppLifecycleListener {
    void onAppCreated(Application application);

    void onAppBackground(Application application);

    void onAppSessionStarted(Application application, int sessionId);

    void onRemoteConfigReady(Application application);

    void onGtmRefreshed(Application application);
}
