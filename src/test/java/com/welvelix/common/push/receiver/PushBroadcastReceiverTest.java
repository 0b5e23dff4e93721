package com.welvelix.common.push.receiver;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.welvelix.common.push.PushCallback;
import com.welvelix.common.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A Parse push broadcast reaches PushBroadcastReceiver (registered in the manifest), which hands
 * its "action" to the listener set on PushManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {

    private Application app;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PushManager.getInstance(app).listener = new PushCallback() {
            @Override
            public String getAction() {
                return null;
            }

            @Override
            public void onNotifyRemind() {
                calls.add("remind");
            }

            @Override
            public void onChristmasSale() {
                calls.add("christmas");
            }

            @Override
            public void onSpringFestivalSale() {
                calls.add("spring");
            }

            @Override
            public void onCustomAction(String action) {
                calls.add("custom:" + action);
            }
        };
    }

    private void push(String data) {
        Intent intent = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName());
        if (data != null) {
            intent.putExtra("com.parse.Data", data);
        }
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachKnownActionReachesItsCallback() {
        push("{\"action\":\"notify_remind\"}");
        push("{\"action\":\"Christmas_Sale\"}");
        push("{\"action\":\"spring_festival_sale\"}");
        push("{\"action\":\"open_cleaner\"}");

        assertEquals(Arrays.asList("remind", "christmas", "spring", "custom:open_cleaner"), calls);
    }

    @Test
    public void pushWithoutActionOrDataReachesNoCallback() {
        push("{\"alert\":\"hello\"}");
        push("not json");
        push(null);

        assertEquals(0, calls.size());
    }
}
