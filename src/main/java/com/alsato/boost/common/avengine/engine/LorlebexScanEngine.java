/*
 * Adapts a CloudScanner SDK to the ScanEngine interface. The constructor configures the scanner
 * for the international region with fixed connect and socket timeouts. init attaches a logging
 * listener and starts a health check on a new thread. scan converts entries to AppEntry objects,
 * starts ScanRunnable on another thread and blocks the caller on a latch. onResult, onError or
 * onCancel releases it. The single CloudScanner instance and its cancelled flag are shared by
 * init, scan and cancel.
 */
package com.alsato.boost.common.avengine.engine;

import android.content.Context;
import android.text.TextUtils;

import com.cloudscan.sdk.data.AppEntry;
import com.cloudscan.sdk.data.AppInfo;
import com.cloudscan.sdk.data.Region;
import com.lorlebex.scan.CloudScanner;
import com.lorlebex.scan.HealthCheckRunnable;
import com.lorlebex.scan.ScanCallback2;
import com.lorlebex.scan.ScanRunnable;
import com.alsato.boost.common.avengine.model.ScanResult;
import com.alsato.boost.common.avengine.model.VirusScanEntry;
import com.alsato.boost.common.avengine.scan.ThreatNameMapper;
import com.welvelix.common.ThinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class LorlebexScanEngine extends BaseScanEngine {
    private final static ThinkLog logger = ThinkLog.getLogger(LorlebexScanEngine.class);

    private CloudScanner engine;

    public LorlebexScanEngine(Context context) {
        super(context);
        CloudScanner.ScanOptions options = new CloudScanner.ScanOptions(appContext);

        options.region = Region.INTL;
        options.connectTimeout = 7000;
        options.socketTimeout = 10000;

        engine = new CloudScanner(options, (byte) 0);
    }

    /**
     * Returns at once; the health check runs on its own thread, and its callbacks only log.
     * cancelled is cleared first, so an earlier cancel does not affect this run.
     */
    @Override
    public final void init() {
        CloudScanner scanner = engine;
        scanner.listener = new ScanCallback2() {
            @Override public final void onComplete() {
                logger.debug("TL init onSuccess");
            }

            @Override public final void onProgress(int result) {
                logger.debug("TL init onError, " + result);
            }
        };
        scanner.cancelled = Boolean.FALSE;
        // Initialize the engine on a background thread
        new Thread(new HealthCheckRunnable(scanner)).start();
    }

    /**
     * Blocks until the SDK calls onResult, onError or onCancel; onStart, onComplete and onProgress
     * do not release the latch. The returned list is filled only by onResult, so after an error, a
     * cancel or an interrupt it is empty.
     */
    @Override
    public final List<ScanResult> scan(final List<VirusScanEntry> infos, final ScanCallback callback) {

        logger.debug("==> scan");

        final List<AppEntry> entries = new ArrayList<>();
        for (VirusScanEntry info : infos) {
            AppEntry appEntry = new AppEntry();
            appEntry.packageName = info.packageName;
            appEntry.md5 = appEntry.hash = info.md5;
            appEntry.apkPath = info.apkPath;
            // File.length() returns 0 when the APK path does not exist or cannot be read.
            appEntry.size = new File(info.apkPath).length();
            entries.add(appEntry);
        }
        final List<ScanResult> results = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        CloudScanner scanner = engine;
        com.lorlebex.scan.ScanCallback listener = new com.lorlebex.scan.ScanCallback() {

            @Override public void onStart() {
                logger.debug("==> onScanStarted");
            }

            @Override public void onComplete() {
                logger.debug("==> onScanReady");
            }

            @Override public void onProgress(final int index, final int total, AppInfo appInfo) {
                logger.debug("==> onScanProgress: " + appInfo.packageName + " , score: " + appInfo.score);
                String packageName = appInfo.packageName;
                ScanResult r = new ScanResult(packageName, appInfo.md5, appInfo.score, appInfo.virusName);

                // A mapped threat name wins. Otherwise the SDK's summary[1] is shown.
                String threatName = ThreatNameMapper.getThreatName(appContext, appInfo.virusName);
                if (!TextUtils.isEmpty(threatName)) {
                    r.displayName = threatName;
                } else {
                    String displayName = appInfo.summary[1];
                    r.displayName = displayName;
                }
                // Maps SDK progress into the 90–100 band with integer division: index 5 of total
                // 10 gives 90 + 50/10 = 95, and index 1 of 3 gives 90 + 10/3 = 93.
                int progress = 90 + index * 10 / total;
                callback.onProgress(r, progress);
            }

            @Override public void onError(int errorCode) {
                logger.debug("==> onScanError");
                // The numeric SDK code reaches the callback as text through onErrorText, not
                // through onError(int).
                callback.onErrorText(String.valueOf(errorCode));
                latch.countDown();
            }

            @Override public void onCancel() {
                latch.countDown();
            }

            @Override public void onResult(final List<AppInfo> appInfoList) {
                final List<ScanResult> list = new ArrayList<>();
                for (AppInfo appInfo : appInfoList) {
                    ScanResult r = new ScanResult(appInfo.packageName, appInfo.md5, appInfo.score, appInfo.virusName);

                    String threatName = ThreatNameMapper.getThreatName(appContext, r.virusName);
                    if (!TextUtils.isEmpty(threatName)) {
                        r.displayName = threatName;
                    } else {
                        String displayName = appInfo.summary[1];
                        r.displayName = displayName;
                    }
                    list.add(r);
                }
                // Results are added before countDown, and the latch makes them visible to the
                // thread returning from await.
                results.addAll(list);
                latch.countDown();
            }
        };
        // Installs this call's listener and clears cancelled only when the scanner has no callback
        // yet. Otherwise the existing callback and flag are left as they are.
        if (scanner.callback == null) {
            scanner.callback = listener;
            scanner.cancelled = Boolean.FALSE;
        }
        // Scan on a background thread and wait for the listener to finish
        new Thread(new ScanRunnable(scanner, entries)).start();
        try {
            // Catching InterruptedException clears the thread's interrupt status, and scan then
            // returns whatever results exist.
            latch.await();
        } catch (InterruptedException e) {
            logger.error(e);
        }
        return results;
    }

    @Override
    public final void cancel() {
        logger.detail("==> cancel");
        // Only sets the flag. A blocked scan returns once the SDK reports onCancel, onError or
        // onResult.
        engine.cancelled = Boolean.TRUE;
    }
}
