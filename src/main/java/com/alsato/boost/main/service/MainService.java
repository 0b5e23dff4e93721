/*
 * Long-running started service that publishes itself in a static field from onCreate to onDestroy,
 * where MainHelperService reads it. On each start command it launches that helper when
 * CountryCodeProvider asks for a foreground service.
 */
package com.alsato.boost.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alsato.boost.common.config.CountryCodeProvider;

public class MainService extends Service {

    static MainService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (CountryCodeProvider.isForegroundServiceNeeded()) {
            Intent foregroundServiceIntent = new Intent(this, MainHelperService.class);
            startService(foregroundServiceIntent);
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }
}
