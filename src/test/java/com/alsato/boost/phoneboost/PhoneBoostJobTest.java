package com.alsato.boost.phoneboost;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.batterysaver.engine.ProtectedAppChecker;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.db.PhoneBoostDatabase;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The phone boost job: the memory scan lists the running apps that may be stopped, and the boost
 * stops the chosen ones.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBoostJobTest {

    private static final String GAME = "com.example.game";
    private static final String CHAT = "com.example.chat";
    private static final String SYSTEM_APP = "com.example.system";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The engine's singletons keep the first caller's context; each test starts them afresh.
        TestSupport.resetSingletons(PhoneBoostManager.class, AppSettings.class, ProtectedAppChecker.class,
                PhoneBoostDatabase.class);
        app = ApplicationProvider.getApplicationContext();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        install(GAME, 10101, 0);
        install(CHAT, 10102, 0);
        install(SYSTEM_APP, 10103, ApplicationInfo.FLAG_SYSTEM);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        for (String pkg : new String[]{GAME, CHAT, SYSTEM_APP}) {
            shadowOf(usage).addEvent(pkg, now - 60_000, UsageEvents.Event.ACTIVITY_RESUMED);
        }
    }

    @Test
    public void scanListsRunningAppsAndBoostStopsTheChosenOnes() {
        ScanMemoryActivity scan = Robolectric.buildActivity(ScanMemoryActivity.class).setup().get();
        RecyclerView list = scan.findViewById(R.id.sa);
        waitFor(5000, () -> list.getAdapter().getItemCount() == 2);
        Button boost = scan.findViewById(R.id.c3);
        assertTrue(boost.isEnabled());

        boost.performClick();
        Intent cleanIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanMemoryActivity.class.getName(), cleanIntent.getComponent().getClassName());
        Robolectric.buildActivity(CleanMemoryActivity.class, cleanIntent).setup();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        waitFor(5000, () -> BoostPreferences.getLastBoostTime(app) > 0);
        String lastStopped = shadowOf(am).getBackgroundPackage();
        assertTrue(lastStopped, GAME.equals(lastStopped) || CHAT.equals(lastStopped));
    }

    private void install(String pkg, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
