package com.alsato.boost.prime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alsato.boost.application.MainApplication;
import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.common.avengine.database.VirusScanDatabase;
import com.alsato.boost.common.avengine.scan.ScanEngineHolder;
import com.alsato.boost.common.avengine.scan.VirusScanner;
import com.alsato.boost.common.receiver.RecommendReceiverRegistry;
import com.welvelix.common.CrashReporter;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.analytics.AnalyticsManager;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: waiting for background work, starting the app's singletons afresh
 * (Robolectric makes a new Application for each test but keeps static state, so a singleton keeps the
 * context, and the files, of the first test that touched it), and running a test under the app's own start.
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

    /**
     * The app's own start, MainApplication, as a fresh process would run it: a test runs under it with
     * {@code @Config(application = TestSupport.AppStart.class)}. Robolectric keeps static state, and a
     * start refuses or misdirects what an earlier start left (the default EventBus and the subscribers it
     * registered, ThinkLog's files in the earlier test's folder, the singletons it started on the earlier
     * application), so that state is cleared before the start and again when the test ends, for the tests
     * that follow under TestApplication.
     */
    public static class AppStart extends MainApplication {
        @Override
        public void attachBaseContext(Context base) {
            // After the app registers its log tags: clearing a singleton loads its class, and with it its logger.
            super.attachBaseContext(base);
            clearAppStart();
        }

        @Override
        public void onTerminate() {
            super.onTerminate();
            clearAppStart();
        }
    }

    /** Clears the static state MainApplication's start sets up. */
    public static void clearAppStart() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            for (String name : new String[]{"initialized", "configured"}) {
                Field flag = ThinkLog.class.getDeclaredField(name);
                flag.setAccessible(true);
                flag.set(null, false);
            }
            // The start's clipboard monitor stays a listener of the clipboard, which Robolectric shares between tests.
            Field monitor = ClipboardMonitor.class.getDeclaredField("instance");
            monitor.setAccessible(true);
            ClipboardMonitor started = (ClipboardMonitor) monitor.get(null);
            if (started != null && started.isMonitoring) {
                started.clipboardManager.removePrimaryClipChangedListener(started.primaryClipChangedListener);
            }
            resetSingletons(AnalyticsManager.class, ClipboardMonitor.class, RecommendReceiverRegistry.class,
                    AdManager.class, AppPromotionController.class, VirusScanner.class, ScanEngineHolder.class,
                    VirusScanDatabase.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Closes the log files of the earlier start.
        ((ch.qos.logback.classic.LoggerContext) LoggerFactory.getILoggerFactory()).reset();
        ThinkLog.restoreLevel();
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter) {
            Thread.setDefaultUncaughtExceptionHandler(CrashReporter.defaultHandler);
        }
    }
}
