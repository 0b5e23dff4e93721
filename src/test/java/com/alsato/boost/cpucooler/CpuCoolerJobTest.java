package com.alsato.boost.cpucooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.batterysaver.engine.ProtectedAppChecker;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.db.PhoneBoostDatabase;
import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The CPU cooler job: the screen shows the temperature, cools down and tells how far it dropped;
 * within three minutes a second visit only says the CPU is already cooled.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerJobTest {

    @Test
    public void coolsDownOnceThenReportsAlreadyCooled() throws Exception {
        TestSupport.resetSingletons(CpuCoolerManager.class, PhoneBoostManager.class, AppSettings.class,
                ProtectedAppChecker.class, PhoneBoostDatabase.class);
        Application app = ApplicationProvider.getApplicationContext();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 423));
        AppPrefs.setTemperatureUnit(app, 1);

        CpuCoolerActivity first = Robolectric.buildActivity(CpuCoolerActivity.class).setup().get();
        assertEquals("42.3°C", ((TextView) first.findViewById(R.id.a1u)).getText().toString());
        long deadline = System.currentTimeMillis() + 5000;
        while (CpuCoolerPrefs.getLastCoolDownTime(app) == 0) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        // The colour fades for 4 s before the result; the worker hands the result on after it records the time.
        TextView result = first.findViewById(R.id.a21);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return app.getString(R.string.yu, 0).contentEquals(result.getText());
        });
        assertEquals(app.getString(R.string.yu, 0), result.getText().toString());

        CpuCoolerActivity second = Robolectric.buildActivity(CpuCoolerActivity.class).setup().get();
        assertEquals(app.getString(R.string.a1r), ((TextView) second.findViewById(R.id.a21)).getText().toString());
    }
}
