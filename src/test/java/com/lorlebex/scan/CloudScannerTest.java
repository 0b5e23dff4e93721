package com.lorlebex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.cloudscan.sdk.data.AppEntry;
import com.cloudscan.sdk.data.AppInfo;
import com.cloudscan.sdk.data.PrefsUtil;
import com.cloudscan.sdk.data.Region;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The cloud-scan client reaches its server only through the stored host_url, here a MockWebServer
 * on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudScannerTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private final List<AppInfo> results = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        PrefsUtil.putString(app, "host_url", server.url("/").toString());
        // The key is the app's own meta-data; the test gives it one.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.lorlebex.ApiKey", "test-api-key");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void scanPostsThePackagesWithTheApiKeyAndDeliversTheScores() throws Exception {
        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=600")
                .setBody("{\"api_version\":\"4\",\"stat\":[]}"));
        server.enqueue(new MockResponse().setBody("{\"packages\":[{\"md5\":\"00aa\",\"virus_score\":9,"
                + "\"virus_name\":\"Android.Malware.Trojan\",\"summary\":[],\"upload\":false,\"deep_scan\":false}]}"));

        CloudScanner scanner = newScanner();
        new ScanRunnable(scanner, entries("com.example.cloud", "00AA")).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals("com.example.cloud", results.get(0).packageName);
        assertEquals(9, results.get(0).score);
        assertEquals("Android.Malware.Trojan", results.get(0).virusName);
        assertEquals("/sdk/info/4.1.23.20190326", server.takeRequest().getPath());
        RecordedRequest scan = server.takeRequest();
        assertEquals("/v4/virus/scan", scan.getPath());
        assertEquals("test-api-key", scan.getHeader("X-TL-APIKEY"));
        assertTrue(scan.getBody().readUtf8().contains("com.example.cloud"));
    }

    @Test
    public void emptyInputAndUnmatchedAnswersEndAsErrors() throws Exception {
        CloudScanner scanner = newScanner();
        new ScanRunnable(scanner, entries("", "00AA")).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, (int) errors.get(0));

        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=600")
                .setBody("{\"api_version\":\"4\",\"stat\":[]}"));
        server.enqueue(new MockResponse().setBody("{\"packages\":[{\"md5\":\"ffff\",\"virus_score\":9}]}"));
        scanner = newScanner();
        new ScanRunnable(scanner, entries("com.example.cloud", "00AA")).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, (int) errors.get(1));
        assertTrue(results.isEmpty());
    }

    private CloudScanner newScanner() {
        CloudScanner.ScanOptions options = new CloudScanner.ScanOptions(app);
        options.region = Region.INTL;
        CloudScanner scanner = new CloudScanner(options, (byte) 0);
        scanner.callback = new ScanCallback() {
            @Override public void onCancel() { }
            @Override public void onComplete() { }
            @Override public void onError(int errorCode) { errors.add(errorCode); }
            @Override public void onProgress(int current, int total, AppInfo appInfo) { }
            @Override public void onResult(List<AppInfo> list) { results.addAll(list); }
            @Override public void onStart() { }
        };
        return scanner;
    }

    private static List<AppEntry> entries(String packageName, String md5) {
        AppEntry entry = new AppEntry();
        entry.packageName = packageName;
        entry.md5 = md5;
        entry.hash = md5;
        List<AppEntry> list = new ArrayList<>();
        list.add(entry);
        return list;
    }
}
