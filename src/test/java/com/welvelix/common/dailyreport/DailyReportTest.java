package com.welvelix.common.dailyreport;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.handlers.FirebaseTrackHandler;
import com.welvelix.common.config.ActivationListener;
import com.welvelix.common.config.ConfigIdentity;
import com.welvelix.common.config.FirebaseConfigProvider;
import com.welvelix.common.config.RemoteConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The daily report: remote config names the features, DRService hands them to FeatureReporter, and
 * the collected values leave as one analytics event per feature.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    private static final String DAILY_REPORT = "{\"FeatureIds\":[\"PreferenceReport\"],\"PreferenceReportParameter\":["
            + "{\"file_name\":\"settings\",\"key\":\"theme\",\"type\":\"int\"},"
            + "{\"file_name\":\"settings\",\"key\":\"sound\",\"type\":\"boolean\"},"
            + "{\"file_name\":\"settings\",\"key\":\"name\",\"type\":\"long\"},"
            + "{\"file_name\":\"settings\",\"key\":\"name\",\"type\":\"float\"}]}";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Joined as MainApplication joins them: Firebase, the analytics handler, remote config.
        FirebaseApp.initializeApp(app);
        AnalyticsManager.getInstance().application = app;
        AnalyticsManager.getInstance().addHandler(new FirebaseTrackHandler(app));
        FirebaseConfigProvider provider = new FirebaseConfigProvider(() -> 0);
        provider.setIdentity(identity);
        provider.setCallback(new RemoteConfigManager.ConfigReadyCallback(RemoteConfigManager.getInstance(), identity, noOpListener));
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("com_DailyReport", DAILY_REPORT));
        DailyReportController.getInstance();
        ShadowLog.clear();
    }

    @Test
    public void reportSendsThePreferenceValuesAsOneEvent() {
        app.getSharedPreferences("settings", 0).edit().putInt("theme", 3).putString("name", "x").commit();

        DRService service = Robolectric.setupService(DRService.class);
        service.onHandleWork(new Intent());

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FA");
        assertEquals(1, events.size());
        String event = events.get(0).msg;
        assertTrue(event, event.startsWith("logEvent DailyReport_PreferenceReport "));
        assertTrue(event, event.contains("settings__theme=3"));
        // A key never written reports DEFAULT; a value of another type reports the exception;
        // an unknown type drops the entry.
        assertTrue(event, event.contains("settings__sound=DEFAULT"));
        assertTrue(event, event.contains("settings__name=Exception: "));
        assertTrue(event, !event.contains("float"));
    }

    private final ConfigIdentity identity = new ConfigIdentity() {
        @Override
        public int getVersionCode() {
            return 50;
        }

        @Override
        public String getAppName() {
            return "US";
        }
    };

    private final ActivationListener noOpListener = new ActivationListener() {
        @Override
        public void onActivated() {
        }

        @Override
        public void onCleared() {
        }
    };
}
