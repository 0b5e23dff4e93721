/*
 * Coordinates a junk scan in two steps that are called in order on one instance. startScan creates
 * a result bucket per supported junk type and prepares the pattern rule groups; runScanTasks then
 * runs those groups and the non-pattern group scans and returns the filled buckets. Both scanners
 * share categoryResults and seenPaths, so every worker writes into the same buckets. cancel may
 * come from another thread: each phase checks the volatile flag before starting, and both scanners
 * get their own flag set.
 */
package com.alsato.boost.junkclean.cleaner;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.ScanRow;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class JunkScanner {

    private static final ThinkLog logger = ThinkLog.getLogger(JunkScanner.class);

    private final Set<String> seenPaths = new HashSet<>();
    public SparseArray<JunkBucket> categoryResults;
    private PatternJunkScanner patternScanner;
    private GroupScanner nonPatternScanner;
    private volatile boolean cancelled = false;
    private Context context;
    private volatile boolean started = false;

    public JunkScanner(Context context) {
        this.context = context.getApplicationContext();
        categoryResults = new SparseArray<>();
    }

    /**
     * Below Android O memory junk is always supported; from O on it depends on the remote config
     * flag SupportMemJunkInO, which counts as false when unset.
     */
    public static boolean isMemJunkSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else {
            RemoteConfigKey keyParamSupportMemJunkInO = RemoteConfig.buildConfigParam(context, "SupportMemJunkInO");
            return RemoteConfigManager.getInstance().getBoolean(keyParamSupportMemJunkInO, false);
        }
    }

    public final void cancel() {
        cancelled = true;
        if (patternScanner != null) {
            patternScanner.cancelled = true;
        }
        if (nonPatternScanner != null) {
            nonPatternScanner.cancelled = true;
        }
    }

    public final void startScan(boolean provisionalScan) {
        // A second call on the same instance throws, since the buckets and scanners are built only
        // once.
        if (started) {
            throw new IllegalStateException("Should not start scan more than once for per instance!");
        }
        started = true;

        long startTime = SystemClock.elapsedRealtime();

        int[] types = JunkItem.getAllTypes();
        // Only the first six types from getAllTypes are considered, and type 3 gets no bucket when
        // memory junk is unsupported, so later lookups for it return null.
        for (int i = 0; i < 6; i++) {
            int type = types[i];
            // Memory junk (type 3) is only scanned where it is supported
            if (type == 3) {
                if (!isMemJunkSupported(context)) {
                    continue;
                }
            }
            JunkBucket result = new JunkBucket(type);
            result.count = 1;
            categoryResults.append(type, result);
        }

        patternScanner = new PatternJunkScanner(context, categoryResults, seenPaths);
        nonPatternScanner = new GroupScanner(context, categoryResults, seenPaths);

        if (cancelled) {
            return;
        }

        // 扫描部分一：Pattern
        PatternJunkScanner scanner = patternScanner;
        // The groups stay null when there are no rows or the pattern scanner was cancelled, and
        // runScanTasks then skips the pattern phase.
        scanner.scanData = scanner.loadScanData();
        List<ScanRow> scanRows = scanner.loadScanRows();
        if (scanRows != null && !scanRows.isEmpty() && !scanner.cancelled) {
            scanner.scanGroups = scanner.groupScanRows(scanRows);
        }

        if (cancelled) {
            return;
        }

        long runningTime = SystemClock.elapsedRealtime() - startTime;

        // Keep a provisional scan running for at least 4 seconds
        if (provisionalScan && runningTime < 4000) {
            try {
                Thread.sleep(4000 - runningTime);
            } catch (InterruptedException e) {
                logger.error(e);
            }
        }
    }

    /**
     * Requires startScan to have run first, since it reads both scanners; after cancel it returns
     * whatever the buckets hold so far.
     */
    public final SparseArray<JunkBucket> runScanTasks() {
        if (cancelled) {
            return categoryResults;
        }

        // 扫描部分一：Pattern
        PatternJunkScanner scanner = patternScanner;
        Trace patternTrace = FirebasePerformance.startTrace("FindJunkWithPattern");
        if (scanner.scanGroups != null) {
            PatternJunkScanner.ScanGroups groups = scanner.scanGroups;
            ExecutorService executor = Executors.newFixedThreadPool(
                    Math.max(Runtime.getRuntime().availableProcessors() * 2 + 1, 5));
            List<List<ScanRow>> allGroups = new ArrayList<>();
            allGroups.addAll(groups.cacheGroups);
            allGroups.addAll(groups.residualGroups);
            allGroups.addAll(groups.adGroups);
            allGroups.addAll(groups.apkGroups);

            // Run the groups in batches of 10
            long batchCount = allGroups.size() / 10;
            if (allGroups.size() % 10 != 0) {
                batchCount += 1;
            }
            for (int i = 0; i < batchCount; i++) {
                int start = i * 10;
                // Each task gets a subList view of allGroups rather than a copy, and the pattern
                // scanner itself serves as the task's cancel checker.
                executor.execute(new JunkScanTask2(scanner.context,
                        allGroups.subList(start, Math.min(start + 10, allGroups.size())),
                        scanner.categoryResults, scanner));
            }
            executor.shutdown();
            try {
                // Waits at most 30 minutes, and whether all batches finished is not checked before
                // moving on.
                executor.awaitTermination(30, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                PatternJunkScanner.logger.error(e);
            }
        }
        patternTrace.stop();

        if (cancelled) {
            return categoryResults;
        }

        // 扫描部分二：Non pattern
        GroupScanner groupScanner = nonPatternScanner;
        Trace nonPatternTrace = FirebasePerformance.startTrace("FindJunkWithoutPattern");
        // The latch counts one per group, and each GroupScanRunnable starts on its own new thread;
        // the wait below is also capped at 30 minutes, after which the buckets are returned as
        // they are.
        groupScanner.doneLatch = new CountDownLatch(groupScanner.groups.size());
        int size = groupScanner.groups.size();
        for (int i = 0; i < size; i++) {
            new Thread(groupScanner.new GroupScanRunnable(groupScanner.groups.valueAt(i))).start();
        }
        try {
            groupScanner.doneLatch.await(30, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            GroupScanner.logger.error(e);
        }
        nonPatternTrace.stop();

        return categoryResults;
    }

}
