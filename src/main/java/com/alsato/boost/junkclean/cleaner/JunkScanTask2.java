/*
 * Scans one batch of rule groups on a worker thread and adds the junk it finds to shared per-type
 * result buckets. run walks the groups in order, reads each group's level from its first row and
 * dispatches on it. Levels 1, 2 and 3 become one cache, residual or ad item per group through
 * collectPaths, level 4 lists APK files under the named folders through scanApkFiles, and other
 * levels are ignored. Several tasks run at once against the same buckets, so item lists are
 * changed only while synchronized on them, and sizes are summed through atomic adds.
 */
package com.alsato.boost.junkclean.cleaner;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.ScanRow;
import com.alsato.boost.junkclean.model.junkItem.AdJunkItem;
import com.alsato.boost.junkclean.model.junkItem.ApkJunkItem;
import com.alsato.boost.junkclean.model.junkItem.CacheJunkItem;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.alsato.boost.junkclean.model.junkItem.ResidualFilesJunkItem;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds junk for a batch of scan row groups.
 */

public class JunkScanTask2 implements Runnable {

    private static final ThinkLog logger = ThinkLog.getLogger(JunkScanTask2.class);
    private ScanCancelChecker cancelChecker;
    private Context context;
    /**
     * Each inner list is one group of related rows whose first row decides the junk kind and
     * supplies the item's file path and fallback label.
     */
    private List<List<ScanRow>> scanGroups;
    /**
     * Keyed by junk type, used here as 0 cache, 1 ad, 2 APK and 4 residual; the buckets are shared
     * with other tasks, so their contents may only change under the items lock or through the
     * atomic size fields.
     */
    private SparseArray<JunkBucket> resultsByType;
    private AppNameHelper nameResolver;

    JunkScanTask2(Context context, List<List<ScanRow>> junkRules, SparseArray<JunkBucket> results,
            ScanCancelChecker checker) {
        this.context = context.getApplicationContext();
        this.scanGroups = junkRules;
        this.resultsByType = results;
        this.cancelChecker = checker;
        nameResolver = new AppNameHelper(this.context);
    }

    @Override
    public void run() {
        if (scanGroups == null || scanGroups.isEmpty()) {
            return;
        }

        for (List<ScanRow> items : scanGroups) {
            // Cancellation is polled once per group, so a group already being scanned runs to its
            // end.
            if (cancelChecker.isCancelled()) {
                return;
            }

            int level = items.get(0).level;
            if (level == 2) {
                // 残留垃圾
                if (!CollectionUtils.isEmpty(items)) {
                    JunkBucket results = resultsByType.get(4);
                    ScanRow firstRow = items.get(0);

                    ResidualFilesJunkItem residualFileJunkItem = new ResidualFilesJunkItem(firstRow.filePath);
                    // The item is added only if at least one path has a positive size; otherwise
                    // the group leaves no item in the bucket.
                    List<String> paths = collectPaths(items, residualFileJunkItem, results);
                    if (!CollectionUtils.isEmpty(paths)) {
                        // The display label prefers the app name resolved from the first row's
                        // file path and falls back to that row's summary when the name is null or
                        // empty.
                        String appName = nameResolver.getAppName(firstRow.filePath);
                        if (!TextUtils.isEmpty(appName)) {
                            residualFileJunkItem.path = appName;
                        } else {
                            residualFileJunkItem.path = firstRow.summary;
                        }

                        residualFileJunkItem.paths = paths;
                        residualFileJunkItem.name = context.getString(R.string.er);
                        residualFileJunkItem.selected = true;
                        // Other tasks add to the same list concurrently, hence the lock on the
                        // list itself.
                        synchronized (results.items) {
                            results.items.add(residualFileJunkItem);
                        }
                    }
                }
            } else if (level == 1) {
                // 缓存垃圾
                if (!CollectionUtils.isEmpty(items)) {
                    JunkBucket results = resultsByType.get(0);
                    ScanRow firstRow = items.get(0);
                    CacheJunkItem cacheJunkItem = new CacheJunkItem(firstRow.filePath);
                    // For cache items, collectPaths also drops paths inside the app's own
                    // Android/data cache folder named by cacheKey.
                    List<String> paths = collectPaths(items, cacheJunkItem, results);
                    if (!CollectionUtils.isEmpty(paths)) {

                        String appName = nameResolver.getAppName(firstRow.filePath);
                        if (!TextUtils.isEmpty(appName)) {
                            cacheJunkItem.path = appName;
                        } else {
                            cacheJunkItem.path = firstRow.summary;
                        }

                        cacheJunkItem.paths = paths;
                        cacheJunkItem.name = context.getString(R.string.er);
                        cacheJunkItem.selected = true;
                        synchronized (results.items) {
                            results.items.add(cacheJunkItem);
                        }
                    }
                }
            } else if (level == 3) {
                // 广告垃圾
                if (!CollectionUtils.isEmpty(items)) {
                    JunkBucket results = resultsByType.get(1);
                    ScanRow firstRow = items.get(0);
                    // Unlike the other kinds, the ad item is built without the first row's file
                    // path, which serves here only to look up the app name.
                    AdJunkItem adJunkItem = new AdJunkItem();
                    List<String> paths = collectPaths(items, adJunkItem, results);
                    if (!CollectionUtils.isEmpty(paths)) {
                        String appName = nameResolver.getAppName(firstRow.filePath);
                        if (!TextUtils.isEmpty(appName)) {
                            adJunkItem.path = appName;
                        } else {
                            adJunkItem.path = firstRow.summary;
                        }

                        adJunkItem.paths = paths;
                        adJunkItem.name = context.getString(R.string.er);
                        adJunkItem.selected = true;
                        synchronized (results.items) {
                            results.items.add(adJunkItem);
                        }
                    }
                }
            } else if (level == 4) {
                // apk垃圾
                if (!CollectionUtils.isEmpty(items)) {
                    // Each row title is either a wildcard pattern expanded to every matching
                    // folder or a folder relative to the external storage root, and each resulting
                    // folder is scanned for APK files.
                    for (ScanRow item : items) {
                        if (JunkCleanUtil.hasWildcard(item.title)) {
                            List<String> pathList = JunkCleanUtil.findMatchingPaths(item.title);
                            if (!CollectionUtils.isEmpty(pathList)) {
                                for (String path : pathList) {
                                    scanApkFiles(new File(path));
                                }
                            }
                        } else {
                            scanApkFiles(new File(Environment.getExternalStorageDirectory(), item.title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the direct children of dir are checked and subfolders are not entered; a missing,
     * unreadable or empty folder adds nothing.
     */
    private void scanApkFiles(File dir) {
        if (!dir.exists()) {
            return;
        }

        File[] fileList = dir.listFiles();
        if (fileList == null || fileList.length <= 0) {
            return;
        }

        for (File file : fileList) {
            // The suffix test ignores case, so both app.apk and APP.APK qualify.
            if (!file.getName().toLowerCase().endsWith(".apk")) {
                continue;
            }

            JunkBucket apkResult = resultsByType.get(2);
            // Zero-length files are skipped entirely and never reach the bucket.
            if (file.length() > 0) {
                AndroidUtils.AppInfo ai = AndroidUtils.getApkInfo(context.getPackageManager(), file);
                ApkJunkItem apkJunkItem = new ApkJunkItem();

                if (ai != null) {
                    apkJunkItem.appVersion = ai.versionName;
                    apkJunkItem.size.set(file.length());
                    apkJunkItem.installStatus = JunkCleanUtil.getApkInstallStatus(context, ai);
                    // Only an APK whose install status is 0 starts selected; any other parsed
                    // status starts unselected.
                    apkJunkItem.selected = (apkJunkItem.installStatus == 0);

                    apkJunkItem.apkPath = file.getAbsolutePath();
                    apkJunkItem.path = ai.label;
                    String stateText = JunkCleanUtil.getApkStateText(context, apkJunkItem);
                    apkJunkItem.name = context.getString(R.string.ec, stateText, apkJunkItem.appVersion);
                } else {
                    logger.notice("Fail to get app data from apk, apk is broken, path: " + file.getAbsolutePath());

                    // An APK the package manager cannot parse gets status -1, the a64 string as
                    // version and its file name as label, and is always preselected.
                    apkJunkItem.appVersion = context.getString(R.string.a64);
                    apkJunkItem.size.set(file.length());
                    // Broken apk
                    apkJunkItem.installStatus = -1;

                    apkJunkItem.selected = true;
                    apkJunkItem.apkPath = file.getAbsolutePath();
                    apkJunkItem.path = file.getName();
                    String stateText = JunkCleanUtil.getApkStateText(context, apkJunkItem);
                    apkJunkItem.name = context.getString(R.string.ec, stateText, apkJunkItem.appVersion);
                }

                // Both the scanned and total sizes of the APK bucket grow by the file length; for
                // example, a 5,242,880-byte APK adds 5,242,880 to each.
                apkResult.scannedSize.addAndGet(apkJunkItem.size.get());
                apkResult.totalSize.addAndGet(apkJunkItem.size.get());
                synchronized (apkResult.items) {
                    apkResult.items.add(apkJunkItem);
                }
            }
        }
    }

    /**
     * 从一组关联文件中收集文件路径
     */
    private static List<String> collectPaths(List<ScanRow> group, JunkItem junkItemHelper, JunkBucket results) {
        // Works in two passes: first every row title becomes one or more absolute paths, then
        // those paths are filtered and measured.
        List<String> targetPaths = new ArrayList<>();
        File file;
        for (ScanRow item : group) {
            String path = item.title;
            // Wildcard titles expand to all matching paths; plain titles are resolved against the
            // external storage root without an existence check, leaving the size test below as the
            // only filter.
            if (JunkCleanUtil.hasWildcard(path)) {
                List<String> pathList = JunkCleanUtil.findMatchingPaths(path);
                targetPaths.addAll(pathList);
            } else {
                file = new File(Environment.getExternalStorageDirectory(), item.title);
                targetPaths.add(file.getAbsolutePath());
            }
        }

        List<String> result = new ArrayList<>();

        for (String targetPath : targetPaths) {
            if (junkItemHelper instanceof CacheJunkItem) {
                // A substring match: with cacheKey pkg,
                // /storage/emulated/0/Android/data/pkg/cache/img is skipped, while the same app's
                // files folder is kept.
                if (targetPath.contains("/Android/data/" + ((CacheJunkItem) junkItemHelper).cacheKey + "/cache")) {
                    logger.detail("ignore cache in pattern from " + ((CacheJunkItem) junkItemHelper).cacheKey);
                    continue;
                }
            }
            file = new File(targetPath);
            long fileSize = FileUtils.getFileSize(file);
            // Only paths with a positive size are kept, and each kept size is added to the item
            // and to both bucket totals; for rows measuring 2048 and 0 bytes the result holds one
            // path and the item grows by 2048.
            if (fileSize > 0) {
                result.add(file.getAbsolutePath());
                junkItemHelper.size.addAndGet(fileSize);
                results.scannedSize.addAndGet(fileSize);
                results.totalSize.addAndGet(fileSize);
            }
        }

        return result;
    }

    interface ScanCancelChecker {
        boolean isCancelled();
    }
}
