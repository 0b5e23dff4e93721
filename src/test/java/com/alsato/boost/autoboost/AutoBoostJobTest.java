package com.alsato.boost.autoboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.autoboost.ui.activity.SuggestInternalBoostActivity;
import com.alsato.boost.batterysaver.engine.ProtectedAppChecker;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.db.PhoneBoostDatabase;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The auto boost job: once auto boost is on and its interval has passed, a scan of the running
 * apps opens the boost suggestion, whose button boosts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBoostJobTest {

    @Test
    public void scanAfterIntervalSuggestsBoostingTheRunningApps() throws Exception {
        TestSupport.resetSingletons(AutoBoostManager.class, PhoneBoostManager.class, AppSettings.class,
                ProtectedAppChecker.class, PhoneBoostDatabase.class);
        Application app = ApplicationProvider.getApplicationContext();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = 10101;
        shadowOf(app.getPackageManager()).installPackage(info);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(info.packageName, System.currentTimeMillis() - 60_000, UsageEvents.Event.ACTIVITY_RESUMED);
        AutoBoostManager manager = AutoBoostManager.getInstance(app);

        // Off: no scan.
        manager.startScanIfNeeded();
        assertFalse(manager.scanInProgress);

        manager.enableAutoBoost();
        manager.startScanIfNeeded();
        assertTrue(manager.scanInProgress);
        Intent suggestion = waitForStartedActivity(app);
        assertEquals(SuggestInternalBoostActivity.class.getName(), suggestion.getComponent().getClassName());
        assertFalse(manager.scanInProgress);
        assertTrue(AutoBoostSettings.getLastOpenAutoBoostTime(app) > 0);

        // Within the interval: no second scan.
        manager.startScanIfNeeded();
        assertFalse(manager.scanInProgress);

        SuggestInternalBoostActivity sheet = Robolectric.buildActivity(SuggestInternalBoostActivity.class, suggestion)
                .setup().get();
        sheet.findViewById(R.id.c3).performClick();
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanMemoryActivity.class.getName(), clean.getComponent().getClassName());
        assertTrue(clean.getBooleanExtra("is_app_mode", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static Intent waitForStartedActivity(Application app) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
