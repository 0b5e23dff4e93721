package com.alsato.boost.antivirus.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.antivirus.protection.IgnoredAppManager;
import com.alsato.boost.antivirus.protection.RealtimeScanListener;
import com.alsato.boost.antivirus.ui.result.RiskThreatSection;
import com.alsato.boost.common.avengine.cloud.CloudScanClient;
import com.alsato.boost.common.avengine.engine.ScanCallback;
import com.alsato.boost.common.avengine.model.ScanResult;
import com.alsato.boost.common.avengine.scan.VirusScanner;
import com.alsato.boost.prime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The antivirus jobs: the VS server is a MockWebServer on this machine that knows one APK's md5 as
 * a trojan; the engine stand-in has no cloud, so the VS answer is the verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusJobsTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private volatile String threatMd5 = "";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/query_apps")) {
                    return new MockResponse().setBody("[{\"\":\"" + threatMd5 + "\",\"score\":9,\"virus_name\":\"Android.Malware.Trojan\"}]");
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        CloudScanClient.setApiBaseUrl(server.url("/api").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void scanOfInstalledAppsShowsTheThreatOnTheResultScreen() throws Exception {
        installApp("com.example.screen.trojan", "screen job apk");

        AntivirusMainActivity activity = Robolectric.buildActivity(AntivirusMainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.a1w);
        waitFor(() -> app.getString(R.string.a1t).contentEquals(title.getText()));

        RiskThreatSection risks = (RiskThreatSection) activity.resultAdapter.sections.get(0);
        assertEquals(1, risks.threats.size());
        assertEquals("com.example.screen.trojan", risks.threats.get(0).packageName);
        assertEquals("1 threat found", ((TextView) activity.findViewById(R.id.a1x)).getText().toString());
    }

    @Test
    public void realtimeScanOfANewPackageOpensTheDetectionScreen() throws Exception {
        installApp("com.example.realtime.trojan", "realtime job apk");

        boolean detected = new RealtimeScanListener().onAppInstalled(app, "com.example.realtime.trojan", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(detected);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RealtimeVirusDetectedActivity.class.getName(), started.getComponent().getClassName());
        ScanResult result = started.getParcelableExtra("realtime_scan_result");
        assertEquals("com.example.realtime.trojan", result.packageName);
        assertEquals(9, result.scanScore);
    }

    @Test
    public void scanOfAnInstalledAppStoresTheServerVerdictAndReusesIt() throws Exception {
        PackageInfo info = installApp("com.example.scan.trojan", "scan job apk");
        VirusScanner scanner = VirusScanner.getInstance(app);

        List<ScanResult> first = scanner.scanPackages(new NoCancel(), Collections.singletonList(info));

        assertEquals(1, first.size());
        assertEquals("com.example.scan.trojan", first.get(0).packageName);
        assertEquals(9, first.get(0).scanScore);
        assertEquals(2, first.get(0).riskLevel);
        try (Cursor rows = scanner.dbHelper.database.getReadableDatabase().query("scan_result", null,
                "package_name=?", new String[]{"com.example.scan.trojan"}, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        int requests = server.getRequestCount();
        List<ScanResult> again = scanner.scanPackages(new NoCancel(), Collections.singletonList(info));
        assertEquals(9, again.get(0).scanScore);
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void appIgnoredOnTheDetectionScreenAppearsInTheIgnoreList() throws Exception {
        Intent intent = new Intent(app, RealtimeVirusDetectedActivity.class)
                .putExtra("realtime_scan_result", new ScanResult("com.example.ignored", "00AA", 9, "Android.Malware.Trojan"));
        RealtimeVirusDetectedActivity detected = Robolectric.buildActivity(RealtimeVirusDetectedActivity.class, intent).setup().get();
        assertEquals("com.example.ignored", ((TextView) detected.findViewById(R.id.a0k)).getText().toString());
        detected.findViewById(R.id.xa).performClick();
        waitFor(() -> IgnoredAppManager.getInstance(app).getIgnoredApps().contains(new IgnoredApp("com.example.ignored")));

        AntivirusIgnoreListMainActivity list = Robolectric.buildActivity(AntivirusIgnoreListMainActivity.class).setup().get();
        TextView count = list.findViewById(R.id.yh);
        waitFor(() -> "1".contentEquals(count.getText()));
        assertTrue(detected.isFinishing());
    }

    /** Installs a user app whose "APK" holds the given text; threatMd5 becomes that file's md5 as the scanner writes it. */
    private PackageInfo installApp(String packageName, String content) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(content.getBytes("UTF-8"));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        threatMd5 = String.format("%032x", new BigInteger(1, digest)).toUpperCase(Locale.US);
        return info;
    }

    /** Runs the main looper (and its clock) while worker threads finish. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static final class NoCancel implements ScanCallback {
        @Override public boolean isCancelled() { return false; }
        @Override public void onProgress(ScanResult scanResult, int progress) { }
        @Override public void onError(int code) { }
        @Override public void onErrorText(String message) { }
    }
}
