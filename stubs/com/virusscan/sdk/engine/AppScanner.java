// Stand-in for the antivirus engine SDK's scanner (the vendor SDK is not on Maven Central). It has
// no cloud and no network: it does only the local part of a scan, the MD5 of each APK, and returns
// every app unscored (scanScore -1, no virus name). Callbacks run on the task's own thread; the
// scan listener is cleared after onResult, onError or onCancel, so the next scan can set its own.
package com.virusscan.sdk.engine;

import android.content.Context;

import com.virusscan.sdk.model.AppEntry;
import com.virusscan.sdk.model.AppInfo;
import com.virusscan.sdk.model.Region;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppScanner {
    public InitListener initListener;
    public ScanListener scanListener;
    public Boolean cancelled = Boolean.FALSE;

    final ScanOptions options;

    public AppScanner(ScanOptions options) {
        this.options = options;
    }

    public static class ScanOptions {
        public Region region;
        public int connectTimeout = 10000;
        public int socketTimeout = 10000;
        final Context context;

        public ScanOptions(Context context) {
            this.context = context.getApplicationContext();
        }
    }

    public static class InitTask implements Runnable {
        private final AppScanner scanner;

        public InitTask(AppScanner scanner) {
            this.scanner = scanner;
        }

        @Override
        public void run() {
            if (scanner.initListener != null) {
                scanner.initListener.onSuccess();
            }
        }
    }

    public static class ScanTask implements Runnable {
        private final AppScanner scanner;
        private final List<AppEntry> entries;

        public ScanTask(AppScanner scanner, List<AppEntry> entries) {
            this.scanner = scanner;
            this.entries = entries;
        }

        @Override
        public void run() {
            ScanListener listener = scanner.scanListener;
            if (listener == null) {
                return;
            }
            if (entries == null || entries.isEmpty()) {
                scanner.scanListener = null;
                listener.onError(2);
                return;
            }
            listener.onStart();
            listener.onReady();
            List<AppInfo> results = new ArrayList<>();
            int total = entries.size();
            for (int i = 0; i < total; i++) {
                if (Boolean.TRUE.equals(scanner.cancelled)) {
                    scanner.scanListener = null;
                    listener.onCancel();
                    return;
                }
                AppEntry entry = entries.get(i);
                AppInfo info = new AppInfo();
                info.packageName = entry.name;
                info.md5 = md5Of(entry.path);
                info.scanScore = -1;
                info.virusName = "";
                info.names = new String[]{"", ""};
                results.add(info);
                listener.onProgress(i + 1, total, info);
            }
            scanner.scanListener = null;
            listener.onResult(results);
        }

        private static String md5Of(String path) {
            if (path == null) {
                return "";
            }
            try (InputStream in = new FileInputStream(path)) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
                return String.format("%032x", new BigInteger(1, digest.digest())).toUpperCase(Locale.US);
            } catch (Exception e) {
                return "";
            }
        }
    }
}
