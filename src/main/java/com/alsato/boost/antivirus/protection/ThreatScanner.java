/*
 * Drives the bookkeeping of a full antivirus scan. It gathers the user-installed packages to scan,
 * receives per-app results through scanCallback, and posts progress, virus counts and malware
 * counts to a ScanListener on the handler's thread. The threats, virus, malware, scanned-app and
 * junk lists are created once in the constructor and are also referenced by the shared
 * ScanResult2, so additions to them are visible through scanResult. The Runnable task classes in
 * this package read listener, threats and scanResult from here to deliver further events. Setting
 * cancelled makes isCancelled report true to the engine.
 */
package com.alsato.boost.antivirus.protection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.alsato.boost.antivirus.model.ApkScanItem;
import com.alsato.boost.antivirus.model.JunkScanItem;
import com.alsato.boost.antivirus.model.OtherThreatItem;
import com.alsato.boost.antivirus.model.RiskThreatItem;
import com.alsato.boost.antivirus.model.ScanResult2;
import com.alsato.boost.common.avengine.model.ScanResult;
import com.alsato.boost.common.avengine.scan.ScanEngineHolder;
import com.alsato.boost.common.avengine.engine.ScanCallback;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The scanner for antivirus. Collects scan results and notifies a listener in order to update the UI.
 */
public class ThreatScanner {

    public static final ThinkLog LOG = ThinkLog.getLogger(ThreatScanner.class);

    public Context context;

    /**
     * Package names left out by getUserInstalledPackages, matched exactly against
     * PackageInfo.packageName.
     */
    public Set<String> excludedPackages;

    public ScanResult2 scanResult;
    public List<RiskThreatItem> threats;
    private List<RiskThreatItem> virusList;
    private List<RiskThreatItem> malwareList;
    public List<OtherThreatItem> scannedApps;
    private List<JunkScanItem> skippedItems;

    public ScanEngineHolder avEngine;
    public ScanListener listener;
    public Handler handler;

    /**
     * Volatile, so a write on one thread is seen by the scanning thread that polls isCancelled.
     */
    public volatile boolean cancelled = false;

    public final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onProgress(final ScanResult result, final int progress) {
            // Maps engine progress 0 to 100 onto 10 to 100. For example, 0 gives 10, 50 gives
            // (int) 45.0 + 10 = 55, and 100 gives 90 + 10 = 100.
            final int percent = (int) (progress * 0.9F) + 10;
            // All listener calls and list additions happen inside this posted Runnable, on the
            // handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        if (result != null) {
                            String packageName = result.packageName;
                            String appLabel = AndroidUtils.getAppName(context, packageName);
                            // Shows "Label: package" when a label is found; otherwise it shows the
                            // package name alone, since TextUtils.isEmpty also covers null.
                            String text = !TextUtils.isEmpty(appLabel)
                                    ? appLabel.concat(": ").concat(packageName) : packageName;
                            listener.onProgress(percent, text);
                            // Risk level 2 marks the scanned app as a threat
                            if (result.riskLevel == 2 && ScanEngineHolder.isAboveThreshold(result.scanScore)) {
                                LOG.detail("find threat virus or malware " + result.scanScore);
                                // The icon is null when the package can no longer be found; see
                                // loadAppIcon.
                                ApkScanItem threatItem = new ApkScanItem(packageName, result.virusName,
                                        result.displayName, loadAppIcon(result.packageName));
                                // The first half of the progress counts as virus scan, the second half as malware scan
                                if (progress <= 50) {
                                    // A threat reported at exactly 50 still counts as a virus;
                                    // anything from 51 on counts as malware.
                                    virusList.add(threatItem);
                                    listener.onVirusCountUpdated(virusList.size());
                                } else {
                                    malwareList.add(threatItem);
                                    listener.onMalwareCountUpdated(malwareList.size());
                                }
                                // Sent after each threat, using scanResult's total and empty
                                // counts.
                                listener.onSizesUpdated(scanResult.getTotalCount(), scanResult.getEmptyCount());
                            }
                            // Marks the end of the virus half and returns, so the check for 100 is
                            // skipped. These milestones fire only when a non-null result arrives
                            // at exactly 50 or 100.
                            if (progress == 50) {
                                LOG.detail("found virus size: " + virusList.size());
                                listener.onVirusFinished(virusList.size());
                                listener.onVirusScanDone();
                                return;
                            }
                            if (progress == 100) {
                                LOG.detail("found malware size: " + malwareList.size());
                                listener.onMalwareFinished(malwareList.size());
                            }
                            return;
                        }
                        // A null result gives only a progress update with no text, and no threat
                        // or milestone handling.
                        listener.onProgress(percent, null);
                    }
                }
            });
        }

        @Override
        public void onErrorText(String e) {
            LOG.debug("==> onScanError, e: ".concat(String.valueOf(e)));
        }

        @Override
        public void onError(int errorType) {
            // Same rule as the realtime scan, under a different event name: only positive error
            // types are sent.
            if (errorType > 0) {
                AnalyticsManager.getInstance().sendEvent("regular_scan_virus_3rd_party",
                        new AnalyticsManager.ParamsBuilder().putInt("count", errorType).params);
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    };

    /**
     * The Handler is bound to the constructing thread's looper, and the engine is fetched with the
     * application context.
     */
    public ThreatScanner(Context context) {
        this.context = context;
        this.avEngine = ScanEngineHolder.getInstance(context.getApplicationContext());
        this.handler = new Handler();
        this.excludedPackages = new HashSet<>();
        this.scanResult = new ScanResult2();
        this.threats = new ArrayList<>();
        this.virusList = new ArrayList<>();
        this.malwareList = new ArrayList<>();
        this.scannedApps = new ArrayList<>();
        this.skippedItems = new ArrayList<>();
        // The lists are linked into ScanResult2 by reference, which is why every list field is
        // assigned once here and never replaced.
        this.scanResult.riskThreats = threats;
        this.scanResult.virusThreats = virusList;
        this.scanResult.suspiciousThreats = malwareList;
        this.scanResult.junkItems = skippedItems;
        this.scanResult.otherThreats = scannedApps;
    }

    /**
     * All applications installed on this device, except system apps, this app and excluded packages.
     */
    public final List<PackageInfo> getUserInstalledPackages() {
        // Firstly get all installed packages
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        // Now we will remove some packages from the list
        for (int i = packages.size() - 1; i >= 0; i--) {
            // Walking from the end means a removal only shifts entries that have already been
            // visited.
            PackageInfo packageInfo = packages.get(i);
            boolean isSystemApp =
                    (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // Three exclusions apply: system apps with the FLAG_SYSTEM bit set, this app (its name
            // compared case-insensitively), and names in excludedPackages.
            if (isSystemApp) {
                // This is an application coming with the system
                packages.remove(packageInfo);
            } else if (context.getPackageName()
                    .equalsIgnoreCase(packageInfo.applicationInfo.packageName)) {
                // This is our own app, we also ignore it
                packages.remove(packageInfo);
            } else if (excludedPackages.contains(packageInfo.packageName)) {
                // It is in excluded list
                packages.remove(packageInfo);
            }
        }
        // Returns the list from getInstalledPackages itself, now trimmed.
        return packages;
    }

    /**
     * Returns null and prints the stack trace when the package is not installed, for example if it
     * was removed after being scanned.
     */
    private Drawable loadAppIcon(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.applicationInfo.loadIcon(packageManager);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called from scanCallback's posted Runnables and from the task classes in this package, which
     * read the listener field and skip when it is null.
     */
    public interface ScanListener {
        void onScanStart();

        void onScanStopped();

        void onItemsFound(int count);

        void onThreatCountFinal(int count);

        void onVirusCountUpdated(int count);

        void onMalwareCountUpdated(int count);

        void onVirusFinished(int count);

        void onMalwareFinished(int count);

        void onVirusScanDone();

        void onProgress(int progress, String text);

        /**
         * Callers in this package pass the result's total and empty counts. ScanStoppedTask passes
         * the threats list size as the first value instead.
         */
        void onSizesUpdated(int count, int size);

        void onResultReady(ScanResult2 scanResult);

        void onScanFinished();
    }
}
