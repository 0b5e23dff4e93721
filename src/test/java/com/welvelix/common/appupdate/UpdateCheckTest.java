package com.welvelix.common.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.ActivationListener;
import com.welvelix.common.config.ConfigIdentity;
import com.welvelix.common.config.FirebaseConfigProvider;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    static {
        // As the application does at its start.
        ThinkLog.registerTag(FileUtils.class, "210603010A131F0B1C");
    }

    private static final String NEW_VERSION = "{\"LatestVersionCode\": 11, \"LatestVersionName\": \"1.1\","
            + " \"LatestVersionDescription\": [\"Faster scans \"], \"LatestVersionUpdateMode\": \"DownloadForeground\","
            + " \"LatestVersionDownloadUrl\": \"http://localhost/prime-1.1.apk\", \"LatestVersionApkMd5\": \"0cc175b9c0f1b6a831c399e269772661\","
            + " \"LatestVersionFrequencyMode\": \"Launch\"}";

    private Application app;
    private int installedVersion;
    private RemoteConfigManager.ConfigReadyCallback configCallback;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The remote config as the application sets it up, serving com_AppUpdate.
        FirebaseApp.initializeApp(app);
        ConfigIdentity identity = new ConfigIdentity() {
            @Override
            public int getVersionCode() {
                return 1;
            }

            @Override
            public String getAppName() {
                return "US";
            }
        };
        ActivationListener listener = new ActivationListener() {
            @Override
            public void onActivated() {
            }

            @Override
            public void onCleared() {
            }
        };
        configCallback = new RemoteConfigManager.ConfigReadyCallback(RemoteConfigManager.getInstance(), identity, listener);
        new FirebaseConfigProvider(() -> 0).setCallback(configCallback);
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("com_AppUpdate", NEW_VERSION));
        configCallback.onControllerInvalidated();

        UpdateController.getInstance().appInfoProvider = new UpdateController.AppInfoProvider() {
            @Override
            public int getVersionCode() {
                return installedVersion;
            }

            @Override
            public void loadImage(String imageUrl, ImageView imageView) {
            }

            @Override
            public int getThemeColor() {
                return 0xFF1E88E5;
            }

            @Override
            public String getAppName() {
                return "Boost Prime";
            }
        };
    }

    private AppCompatActivity checkUpdate(int version) {
        installedVersion = version;
        AppCompatActivity activity = Robolectric.buildActivity(ThemedHost.class).setup().get();
        UpdateController.checkUpdate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newerVersionShowsTheDialogAndAcceptStartsTheDownload() {
        assertNull("same version", checkUpdate(11).getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment"));

        DialogFragment fragment = (DialogFragment) checkUpdate(10).getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        assertNotNull(fragment);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ListView descriptions = dialog.findViewById(R.id.lv_update);
        View content = (View) descriptions.getParent();
        assertEquals("New version 1.1", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Faster scans", ((Map<?, ?>) descriptions.getAdapter().getItem(0)).get("ItemMessage"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadForegroundService4Update.class.getName(), service.getComponent().getClassName());
        UpdateController.VersionInfo versionInfo = service.getParcelableExtra(UpdateController.EXTRA_VERSION_INFO);
        assertTrue(versionInfo.apkFilePath, versionInfo.apkFilePath.endsWith("prime-1.1.apk"));
    }

    @Test
    public void skippedVersionIsNotOfferedAgainButANewerOneIs() {
        DialogFragment fragment = (DialogFragment) checkUpdate(10).getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Skip", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(checkUpdate(10).getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment"));

        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("com_AppUpdate",
                NEW_VERSION.replace("\"LatestVersionCode\": 11", "\"LatestVersionCode\": 12")));
        configCallback.onControllerInvalidated();
        assertNotNull(checkUpdate(10).getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment"));
    }

    @Test
    public void dailyCheckKeepsTheLastCheckTimeUntilADayHasPassed() {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("com_AppUpdate",
                NEW_VERSION.replace("\"Launch\"", "\"Daily\"")));
        configCallback.onControllerInvalidated();
        SharedPreferences prefs = app.getSharedPreferences("UpdateController", 0);
        long checkedAnHourAgo = System.currentTimeMillis() - 3600 * 1000L;
        prefs.edit().putLong("LastCheckTime", checkedAnHourAgo).commit();

        assertNull(checkUpdate(10).getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment"));
        assertEquals(checkedAnHourAgo, prefs.getLong("LastCheckTime", -1));

        prefs.edit().putLong("LastCheckTime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        assertNotNull(checkUpdate(10).getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment"));
    }

    /** A plain app screen with the app's theme. */
    public static class ThemedHost extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(com.alsato.boost.prime.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }
}
