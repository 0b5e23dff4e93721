package com.alsato.boost.devicestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.devicestatus.ui.activity.DeviceStatusActivity;
import com.alsato.boost.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The device status job: the screen shows the device, OS and storage details, refreshes the memory
 * reading, and its rows lead to the cooler.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusJobTest {

    @Test
    public void showsDeviceInfoAndOpensTheCooler() throws InterruptedException {
        ActivityController<DeviceStatusActivity> controller = Robolectric.buildActivity(DeviceStatusActivity.class).setup();
        DeviceStatusActivity activity = controller.get();

        assertEquals(Build.BRAND + " " + Build.MODEL, text(activity, R.id.yy));
        assertEquals(activity.getString(R.string.a1n, "Android " + Build.VERSION.RELEASE), text(activity, R.id.a0h));
        long end = System.currentTimeMillis() + 10000;
        while (text(activity, R.id.a0z).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(text(activity, R.id.a0z).startsWith("Memory: "));

        activity.findViewById(R.id.qw).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CpuCoolerActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    private static String text(DeviceStatusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
