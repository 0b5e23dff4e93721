package com.alsato.boost.phoneboost.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import com.alsato.boost.prime.TestSupport;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.batterysaver.engine.ProtectedAppChecker;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.db.PhoneBoostDatabase;
import com.alsato.boost.phoneboost.model.ScanResult2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The rules of the running-app scan behind phone boost: protected (system), white-listed and just
 * stopped apps are left out, and a boost stops the others.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void scanLeavesOutSystemWhiteListedAndJustStoppedApps() throws Exception {
        // The engine's singletons keep the first caller's context; this test starts them afresh.
        TestSupport.resetSingletons(PhoneBoostManager.class, AppSettings.class, ProtectedAppChecker.class,
                PhoneBoostDatabase.class);
        Application app = ApplicationProvider.getApplicationContext();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        String[] packages = {"com.example.game", "com.example.chat", "com.example.system"};
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            info.applicationInfo.uid = 10101 + i;
            info.applicationInfo.flags = i == 2 ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(usage).addEvent(packages[i], System.currentTimeMillis() - 60_000, UsageEvents.Event.ACTIVITY_RESUMED);
        }
        AppSettings settings = PhoneBoostManager.getInstance(app).storage;
        assertTrue(settings.isHasAccessPermission());

        // The white list is table game_boost_app of phoneboost.db.
        settings.dbHelper.database.getWritableDatabase().execSQL(
                "INSERT INTO game_boost_app (timestamp, package_name) VALUES (?, ?)", new Object[]{1L, "com.example.chat"});
        settings.cachedGameBoostApps = null;
        assertEquals("com.example.chat", settings.getGameBoostApps().get(0).packageName);

        ScanResult2 result = settings.scanRunningAppsByType(null);
        assertEquals(1, result.runningApps.size());
        assertEquals("com.example.game", result.runningApps.get(0).packageName);
        assertTrue("usage events give no memory figures: app mode", result.finished);

        PhoneBoostManager.getInstance(app).getTotalMemory(result.runningApps);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertFalse("just stopped", settings.scanRunningAppsByFilter(null).hasRunningApps());
    }
}
