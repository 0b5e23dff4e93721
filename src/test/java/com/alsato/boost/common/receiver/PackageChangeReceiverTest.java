package com.alsato.boost.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Recorder> recorders = new ArrayList<>();

    @Before
    public void registerAsTheApplicationDoes() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.registerReceiver(new PackageChangeReceiver(), filter);
        recorders.add(new Recorder());
        recorders.add(new Recorder());
        RecommendReceiverRegistry.getInstance().receivers.addAll(recorders);
    }

    @After
    public void unregisterCallbacks() {
        RecommendReceiverRegistry.getInstance().receivers.removeAll(recorders);
    }

    @Test
    public void everyCallbackHearsAddedRemovedAndReplacedWithPackageAndFlag() throws Exception {
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", true, 1);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", true, 2);
        send(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes", false, 3);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.game", false, 4);

        List<String> expected = List.of(
                "removed com.example.notes true",
                "installed com.example.notes true",
                "replaced com.example.notes false",
                "installed com.example.game false");
        for (Recorder recorder : recorders) {
            assertEquals(expected, recorder.calls);
        }
    }

    @Test
    public void broadcastWithoutPackageReachesNoCallback() throws Exception {
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.game", false, 1);

        assertEquals(Collections.singletonList("removed com.example.game false"), recorders.get(0).calls);
    }

    private void send(String action, String packageName, boolean replacing, int expectedCalls) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        for (Recorder recorder : recorders) {
            assertTrue(recorder.await(expectedCalls));
        }
    }

    static final class Recorder implements RecommendReceiverRegistry.RecommendReceiverCallback {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override
        public boolean onAppInstalled(Context context, String packageName, boolean replacing) {
            return record("installed", packageName, replacing);
        }

        @Override
        public boolean onAppRemoved(Context context, String packageName, boolean replacing) {
            return record("removed", packageName, replacing);
        }

        @Override
        public boolean onAppReplaced(Context context, String packageName, boolean replacing) {
            return record("replaced", packageName, replacing);
        }

        private boolean record(String what, String packageName, boolean replacing) {
            synchronized (this) {
                calls.add(what + " " + packageName + " " + replacing);
                notifyAll();
            }
            return false;
        }

        synchronized boolean await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
            while (calls.size() < count && System.currentTimeMillis() < end) {
                wait(100);
            }
            return calls.size() >= count;
        }
    }
}
