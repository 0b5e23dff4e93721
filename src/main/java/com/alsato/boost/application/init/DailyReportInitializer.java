/*
 * When remote config is ready, gives DailyReportController one "PermissionAccess" feature handler
 * together with the install time stored in AppPrefs.
 */
package com.alsato.boost.application.init;

import android.app.Application;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.permission.PermissionStatuses;
import com.welvelix.common.dailyreport.DailyReportController;
import com.welvelix.feature.FeatureHandler;

import java.util.HashMap;
import java.util.Map;

public final class DailyReportInitializer extends AppLifecycleAdapter {
    @Override public final void onRemoteConfigReady(final Application application) {
        DailyReportController dailyReportController = DailyReportController.getInstance();
        // A fresh map is built on every call, so repeated calls pass the same single entry again.
        Map<String, FeatureHandler> features = new HashMap<>();
        features.put("PermissionAccess", new PermissionStatuses.PermissionStatusProvider());
        dailyReportController.updateFeatures(features, AppPrefs.getInstallTime(application));
    }
}
