package com.alsato.boost.prime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: waiting for background work, and starting the app's singletons afresh
 * (Robolectric makes a new Application for each test but keeps static state, so a singleton keeps the
 * context, and the files, of the first test that touched it).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(10000, condition);
    }

    public static void waitFor(long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Clears each class's static {@code instance}, so the next getInstance builds it on this test's context. */
    public static void resetSingletons(Class<?>... types) throws ReflectiveOperationException {
        for (Class<?> type : types) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
