package com.alsato.boost.junkclean.cleaner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alsato.boost.junkclean.database.JunkItemCounter;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.ScanRow;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The database part of the junk scan: reads the junk path rows, keeps those found on storage and
 * groups them by kind and package for JunkScanTask2.
 */
public class PatternJunkScanner implements JunkScanTask2.ScanCancelChecker {
    static final ThinkLog logger = ThinkLog.getLogger(PatternJunkScanner.class);

    Context context;
    SparseArray<JunkBucket> categoryResults;
    volatile boolean cancelled = false;
    /**
     * The lower-case names of the top-level folders on external storage.
     */
    Object scanData;
    ScanGroups scanGroups;
    private Set<String> seenPaths;

    PatternJunkScanner(Context context, SparseArray<JunkBucket> categoryResults, Set<String> seenPaths) {
        this.context = context.getApplicationContext();
        this.categoryResults = categoryResults;
        this.seenPaths = seenPaths;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    final Object loadScanData() {
        Set<String> names = new HashSet<>();
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName().toLowerCase(Locale.US));
                }
            }
        }
        return names;
    }

    /**
     * Runs JunkScanTask over the database, 100 rows a page, and returns the rows found on storage.
     * Returns null when the junk database can't be prepared.
     */
    @SuppressWarnings("unchecked")
    final List<ScanRow> loadScanRows() {
        long total;
        try {
            SQLiteDatabase database = JunkDatabase.getInstance(context).openDatabase();
            if (database == null) {
                return null;
            }
            total = JunkItemCounter.countItems(database);
        } catch (RuntimeException | LinkageError e) {
            // The bundled junk database or its decoder is not available
            logger.error("Fail to open junk database", e);
            return null;
        }

        final List<ScanRow> results = new ArrayList<>();
        Set<String> folderNames = scanData instanceof Set ? (Set<String>) scanData : new HashSet<String>();
        JunkScanTask.Callback callback = new JunkScanTask.Callback() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }

            @Override
            public void onFileFound(ScanRow row) {
            }
        };
        ExecutorService executor = Executors.newFixedThreadPool(
                Math.max(Runtime.getRuntime().availableProcessors() * 2 + 1, 5));
        // Row ids start at 1
        for (long offset = 1; offset <= total; offset += 100) {
            executor.execute(new JunkScanTask(context, (int) offset, folderNames, results, callback));
        }
        executor.shutdown();
        try {
            executor.awaitTermination(30, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            logger.error(e);
        }
        return results;
    }

    /**
     * Sets each row's level from its type and groups the rows by level and package. Cache rows
     * count only for installed packages, residual rows only for removed ones.
     */
    final ScanGroups groupScanRows(List<ScanRow> rows) {
        Map<String, List<ScanRow>> groups = new LinkedHashMap<>();
        for (ScanRow row : rows) {
            if (!row.checked) {
                continue;
            }
            row.level = row.groupId;
            if (row.level == 1 || row.level == 2) {
                boolean installed = !TextUtils.isEmpty(row.filePath)
                        && AndroidUtils.isAppInstalled(context, row.filePath);
                if (installed != (row.level == 1)) {
                    continue;
                }
            }
            String key = row.level + "/" + row.filePath;
            List<ScanRow> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(row);
        }

        ScanGroups scanGroups = new ScanGroups();
        for (List<ScanRow> group : groups.values()) {
            switch (group.get(0).level) {
                case 1:
                    scanGroups.cacheGroups.add(group);
                    break;
                case 2:
                    scanGroups.residualGroups.add(group);
                    break;
                case 3:
                    scanGroups.adGroups.add(group);
                    break;
                case 4:
                    scanGroups.apkGroups.add(group);
                    break;
                default:
                    break;
            }
        }
        return scanGroups;
    }

    static final class ScanGroups {
        List<List<ScanRow>> cacheGroups = new ArrayList<>();
        List<List<ScanRow>> residualGroups = new ArrayList<>();
        List<List<ScanRow>> adGroups = new ArrayList<>();
        List<List<ScanRow>> apkGroups = new ArrayList<>();
    }
}
