package com.alsato.boost.antivirus.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alsato.boost.antivirus.model.ApkScanItem;
import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.antivirus.protection.IgnoredAppManager;
import com.alsato.boost.antivirus.storage.AntivirusDbHelper;
import com.alsato.boost.antivirus.ui.result.RiskThreatSection;
import com.alsato.boost.application.MainApplication;
import com.alsato.boost.common.avengine.cloud.CloudScanClient;
import com.alsato.boost.common.avengine.database.VirusScanDatabase;
import com.alsato.boost.common.avengine.engine.ScanCallback;
import com.alsato.boost.common.avengine.model.ScanResult;
import com.alsato.boost.common.avengine.scan.ScanEngineHolder;
import com.alsato.boost.common.avengine.scan.VirusScanner;
import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;
import com.cloudscan.sdk.data.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The antivirus jobs: the VS server knows no app, so every verdict comes from CloudScanner, whose
 * server (the host_url preference) is a MockWebServer on this machine that scores the APKs whose
 * md5 it was told as a trojan and the others as clean.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusJobsTest {
    private final MockWebServer server = new MockWebServer();
    private final Set<String> malwareMd5s = ConcurrentHashMap.newKeySet();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private volatile boolean scanFails;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Under MainApplication its start has made the scan engine on this application already.
        if (!(app instanceof MainApplication)) {
            TestSupport.resetSingletons(VirusScanner.class, ScanEngineHolder.class, VirusScanDatabase.class);
        }
        for (Class<?> type : new Class<?>[]{IgnoredAppManager.class, AntivirusDbHelper.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().endsWith("/query_apps")) {
                    return new MockResponse().setBody("[]");
                }
                if (request.getPath().startsWith("/sdk/info/")) {
                    return new MockResponse().setHeader("Cache-Control", "max-age=600")
                            .setBody("{\"api_version\":\"4\",\"stat\":[]}");
                }
                if (request.getPath().equals("/v4/virus/scan") && !scanFails) {
                    return new MockResponse().setBody(scores(request.getBody().readUtf8()));
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        CloudScanClient.setApiBaseUrl(server.url("/api").toString());
        if (!(app instanceof MainApplication)) {
            PrefsUtil.putString(app, "host_url", server.url("/").toString());
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void fullScanListsTheAppTheCloudScoresAsMalwareAndIgnoringItMovesItToTheIgnoreList() throws Exception {
        installApp("com.example.screen.trojan", "screen job trojan apk", true);
        installApp("com.example.screen.clean", "screen job clean apk", false);

        AntivirusMainActivity activity = Robolectric.buildActivity(AntivirusMainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.a1w);
        waitFor(() -> app.getString(R.string.a1t).contentEquals(title.getText()));

        assertTrue(paths.contains("/v4/virus/scan"));
        RiskThreatSection risks = (RiskThreatSection) activity.resultAdapter.sections.get(0);
        assertEquals(1, risks.threats.size());
        assertEquals("com.example.screen.trojan", risks.threats.get(0).packageName);
        assertEquals("Android.Malware.Trojan", ((ApkScanItem) risks.threats.get(0)).summary);
        assertEquals("1 threat found", ((TextView) activity.findViewById(R.id.a1x)).getText().toString());

        ViewGroup rows = activity.findViewById(R.id.sc);
        waitFor(() -> rowOf(rows, "com.example.screen.trojan") != null);
        View row = rowOf(rows, "com.example.screen.trojan");
        assertEquals("Android.Malware.Trojan", ((TextView) row.findViewById(R.id.a1n)).getText().toString());
        row.findViewById(R.id.ku).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        waitFor(() -> IgnoredAppManager.getInstance(app).getIgnoredApps().contains(new IgnoredApp("com.example.screen.trojan")));
        assertTrue(risks.threats.isEmpty());

        AntivirusIgnoreListMainActivity list = Robolectric.buildActivity(AntivirusIgnoreListMainActivity.class).setup().get();
        TextView count = list.findViewById(R.id.yh);
        waitFor(() -> "1".contentEquals(count.getText()));
    }

    @Test
    @Config(application = TestSupport.AppStart.class)
    public void packageAddedBroadcastScansTheNewAppAndOpensTheDetectionScreen() throws Exception {
        installApp("com.example.realtime.trojan", "realtime job apk", true);
        // The start's engine init stores its region's host in host_url; the local server goes in after it.
        waitFor(() -> PrefsUtil.getString(app, "host_url", null) != null);
        PrefsUtil.putString(app, "host_url", server.url("/").toString());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.realtime.trojan")));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RealtimeVirusDetectedActivity.class.getName(), started.getComponent().getClassName());
        ScanResult result = started.getParcelableExtra("realtime_scan_result");
        assertEquals("com.example.realtime.trojan", result.packageName);
        assertEquals(9, result.scanScore);
        assertTrue(paths.contains("/v4/virus/scan"));
    }

    @Test
    public void cloudVerdictIsStoredAndReusedWithoutAskingAgain() throws Exception {
        PackageInfo info = installApp("com.example.scan.trojan", "scan job apk", true);
        VirusScanner scanner = VirusScanner.getInstance(app);

        List<ScanResult> first = scanOffMainThread(info);

        assertEquals(1, first.size());
        assertEquals(9, first.get(0).scanScore);
        assertEquals(2, first.get(0).riskLevel);
        try (Cursor rows = scanner.dbHelper.database.getReadableDatabase().query("scan_result", null,
                "package_name=?", new String[]{"com.example.scan.trojan"}, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        List<ScanResult> again = scanOffMainThread(info);
        assertEquals(9, again.get(0).scanScore);
        assertEquals(1, Collections.frequency(paths, "/v4/virus/scan"));
    }

    @Test
    public void failedCloudScanEndsTheScanWithoutAVerdict() throws Exception {
        PackageInfo info = installApp("com.example.scan.unanswered", "unanswered apk", true);
        scanFails = true;

        assertTrue(scanOffMainThread(info).isEmpty());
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

    /** The cloud scan's answer in the format CloudScanner parses: each asked md5 with its score, virus name and summary. */
    private String scores(String body) {
        try {
            JSONArray asked = new JSONObject(body).getJSONArray("packages");
            JSONArray packages = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                String md5 = asked.getJSONObject(i).getString("md5");
                boolean malware = malwareMd5s.contains(md5);
                packages.put(new JSONObject().put("md5", md5).put("virus_score", malware ? 9 : 0)
                        .put("virus_name", malware ? "Android.Malware.Trojan" : "")
                        .put("summary", new JSONArray().put("").put(malware ? "Trojan" : "Safe"))
                        .put("upload", false).put("deep_scan", false));
            }
            return new JSONObject().put("packages", packages).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Installs a user app whose "APK" holds the given text; a malware app's md5 (as the scanner writes it) is scored 9. */
    private PackageInfo installApp(String packageName, String content, boolean malware) throws Exception {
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
        if (malware) {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            malwareMd5s.add(String.format("%032x", new BigInteger(1, digest)).toUpperCase(Locale.US));
        }
        return info;
    }

    /** Scans as the app does (scanner made on the main thread, scan off it) while the main looper delivers CloudScanner's callbacks. */
    private List<ScanResult> scanOffMainThread(PackageInfo info) throws InterruptedException {
        VirusScanner scanner = VirusScanner.getInstance(app);
        List<List<ScanResult>> out = new CopyOnWriteArrayList<>();
        new Thread(() -> out.add(scanner.scanPackages(new NoCancel(), Collections.singletonList(info)))).start();
        waitFor(() -> !out.isEmpty());
        return out.get(0);
    }

    /** The result list's row showing the given package, null until the list shows it. */
    private static View rowOf(ViewGroup list, String packageName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = list.getChildAt(i).findViewById(R.id.a1q);
            if (subtitle != null && packageName.contentEquals(subtitle.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock, for the screens' delayed steps) while worker threads finish. */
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
