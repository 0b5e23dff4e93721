package com.alsato.boost.appdiary;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.appdiary.ui.activity.AppDiaryActivity;
import com.alsato.boost.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.util.Locale;


/**
 * The app diary job: with usage access, today's tab lists the apps used in the last day from
 * UsageStatsManager, longest use first, under the total time, each with its own last use.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDiaryJobTest {

    @Test
    public void listsTodaysAppUsageLongestFirst() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        long now = System.currentTimeMillis();
        long mapsUsed = now - 40 * 60000L;
        long chatUsed = now - 10 * 60000L;
        use(app, "com.example.maps", "Maps", 20 * 60000L, now, mapsUsed);
        use(app, "com.example.chat", "Chat", 45 * 60000L, now, chatUsed);

        ActivityController<AppDiaryActivity> controller = Robolectric.buildActivity(AppDiaryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rr);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(controller.get().getString(R.string.a4t, 65L).replace("<b>", "").replace("</b>", ""),
                ((TextView) list.getChildAt(0).findViewById(R.id.a1s)).getText().toString());
        assertEquals("Chat", ((TextView) list.getChildAt(1).findViewById(R.id.xj)).getText().toString());
        assertEquals("45 min", ((TextView) list.getChildAt(1).findViewById(R.id.a28)).getText().toString());
        assertEquals("Maps", ((TextView) list.getChildAt(2).findViewById(R.id.xj)).getText().toString());
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        assertEquals(controller.get().getString(R.string.a0e, hhmm.format(chatUsed)),
                ((TextView) list.getChildAt(1).findViewById(R.id.zr)).getText().toString());
        assertEquals(controller.get().getString(R.string.a0e, hhmm.format(mapsUsed)),
                ((TextView) list.getChildAt(2).findViewById(R.id.zr)).getText().toString());
        controller.pause().stop().destroy();
    }

    /** The stats period ends now; the app was last used at lastUsed. */
    private static void use(Application app, String pkg, String label, long foregroundMillis, long now, long lastUsed) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg)
                        .setFirstTimeStamp(now - 3600000L)
                        .setLastTimeStamp(now)
                        .setLastTimeUsed(lastUsed)
                        .setTotalTimeInForeground(foregroundMillis)
                        .build());
    }
}
