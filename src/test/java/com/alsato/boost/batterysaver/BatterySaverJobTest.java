package com.alsato.boost.batterysaver;

import static org.junit.Assert.assertEquals;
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
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.batterysaver.engine.AppProcessScanner;
import com.alsato.boost.batterysaver.engine.ProtectedAppChecker;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverMainActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The battery saver job: the app grid lists the apps that may be stopped, with the messaging apps
 * listed last and not preselected, and hibernating the chosen ones holds them back from the next
 * scans.
 */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverJobTest {

    @Test
    public void gridListsStoppableAppsAndHibernateHoldsThemBack() throws Exception {
        TestSupport.resetSingletons(BatterySaverManager.class, AppProcessScanner.class,
                ProtectedAppChecker.class);
        Application app = ApplicationProvider.getApplicationContext();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        int uid = 10100;
        for (String pkg : new String[]{"com.example.game", "com.whatsapp"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.uid = ++uid;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(usage).addEvent(pkg, System.currentTimeMillis() - 60_000, UsageEvents.Event.ACTIVITY_RESUMED);
        }

        BatterySaverMainActivity main = Robolectric.buildActivity(BatterySaverMainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.rr);
        long deadline = System.currentTimeMillis() + 5000;
        while (grid.getAdapter().getItemCount() < 2) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("1", ((TextView) main.findViewById(R.id.zk)).getText().toString());
        assertEquals("/2", ((TextView) main.findViewById(R.id.xq)).getText().toString());

        Button hibernate = main.findViewById(R.id.cl);
        hibernate.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(HibernateAppActivity.class, started).setup();
        // The first app icon flies up after 2 s; the result page follows once all have.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(BatterySaverManager.getInstance(app).scanner.lastUsedTimes.containsKey("com.example.game"));
        assertEquals(1, BatterySaverManager.getInstance(app).getAppsToStop().size());
    }
}
