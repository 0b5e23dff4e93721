/*
 * Handles startup chores. On creation it stores the application context, assigns a one-time random
 * user number, registers an activity lifecycle dispatcher and gives UpdateController an app info
 * provider backed by that context. Going to background stores the current time as the install
 * time, and onGtmRefreshed copies a remote-config interval into AutoBoostSettings.
 */
package com.alsato.boost.application.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.prime.R;
import com.welvelix.common.ActivityLifecycleDispatcher;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.appupdate.UpdateController;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;

import java.util.Random;

public class AppStartupHandler extends AppLifecycleAdapter {
    private static final ThinkLog logger = ThinkLog.getLogger(AppStartupHandler.class);

    private Context context;
    /**
     * The provider's methods read context on each call, so they depend on onAppCreated having set
     * it first.
     */
    private UpdateController.AppInfoProvider updateCallback = new UpdateController.AppInfoProvider() {
        @Override
        public final int getVersionCode() {
            return CountryCodeProvider.getVersionCode();
        }

        @Override
        public final int getThemeColor() {
            return androidx.core.content.ContextCompat.getColor(context, R.color.j8);
        }

        @Override
        public final String getAppName() {
            return context.getString(R.string.af);
        }

        @Override
        public final void loadImage(String url, ImageView imageView) {
            com.bumptech.glide.Glide.with(context).load(url).into(imageView);
        }
    };

    @Override public final void onAppCreated(Application application) {
        context = application.getApplicationContext();

        // A negative stored value means no number yet, so this runs only until one is saved;
        // nextInt(100) gives a value from 0 to 99 that later launches keep.
        if (AppPrefs.getUserRandomNumber(application) < 0) {
            AppPrefs.setUserRandomNumber(application, (new Random()).nextInt(100));
        }

        ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();
        dispatcher.listener = new ActivityLifecycleDispatcher.ActivityLifecycleAdapter() {
            @Override public final void onResume(Activity activity) {}
            @Override public final void onPause(Activity activity) {}
        };
        application.registerActivityLifecycleCallbacks(dispatcher);

        CountryCodeProvider.refresh();
        UpdateController.getInstance().appInfoProvider = updateCallback;
    }

    @Override public final void onAppBackground(Application application) {
        // Overwrites the stored install time on each background event; AdsInitializer's 24-hour
        // window and DailyReportInitializer both read this same value.
        AppPrefs.setInstallTime(application, System.currentTimeMillis());
    }

    @Override public final void onGtmRefreshed(Application application) {
        RemoteConfigKey configKey = RemoteConfig.buildConfigParam(application, "AutoBoostShowInterval");
        // The interval comes from the remote key built for "AutoBoostShowInterval", with 1800000
        // ms (30 minutes) passed to getLong as its default.
        AutoBoostSettings.setAutoBoostInterval(application, RemoteConfigManager.getInstance().getLong(configKey, 1800000L));
    }

    @Override public final void onRemoteConfigReady(Application application) {

    }
}
