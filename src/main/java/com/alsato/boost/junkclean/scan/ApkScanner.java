/*
 * Finds APK files on external storage and turns each one into an ApkJunkItem. The first source is
 * the MediaStoreHelper callback and the second is JunkCleanUtil.scanFiles. Paths from the first
 * source are remembered so the second does not report them again. Files under the app manager's
 * own root folder are skipped in both sources. addApkItem reads the package info and sets the
 * install status and selection. It reports the item unless the scan config already holds an equal
 * item.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alsato.boost.appmanager.business.AppManagerPaths;
import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.cleaner.JunkFileCallback;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.PathSize;
import com.alsato.boost.junkclean.model.junkItem.ApkJunkItem;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ApkScanner extends BaseJunkScanner {
    private static final ThinkLog logger = ThinkLog.getLogger(ApkScanner.class);

    private String ownPackagePrefix;
    /**
     * Cleared at the start of each scan, so the scanner can be reused without stale paths blocking
     * new results.
     */
    private Set<String> scannedApkPaths = new HashSet<>();

    public ApkScanner(Context context, JunkBucket scanConfig, Set<String> excludedPaths) {
        super(context, scanConfig, excludedPaths);
        this.ownPackagePrefix = AppManagerPaths.getRootDirPath();
    }

    @Override
    public void scan(final ScanListener.ScanCallback callback) {
        scannedApkPaths.clear();

        // Apks found through MediaStoreHelper
        MediaStoreHelper.deleteObsoleteApks(
                context,
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                ".apk",
                new JunkFileCallback() {
                    @Override
                    public boolean isCancelled() {
                        return callback.isCancelled();
                    }

                    @Override
                    public void onFile(PathSize pathSize) {
                        if (!pathSize.path.startsWith(ownPackagePrefix)) {
                            addApkItem(pathSize, callback);
                            // The path is recorded even when addApkItem drops the file, so the
                            // second source also skips it.
                            scannedApkPaths.add(pathSize.path);
                        }
                    }
                });

        // Apks found through JunkCleanUtil that were not reported above
        JunkCleanUtil.scanFiles(".apk", new JunkFileCallback() {
            @Override
            public void onFile(PathSize pathSize) {
                if (!scannedApkPaths.contains(pathSize.path)
                        && !pathSize.path.startsWith(ownPackagePrefix)) {
                    addApkItem(pathSize, callback);
                }
            }

            @Override
            public boolean isCancelled() {
                return callback.isCancelled();
            }
        });
    }

    /**
     * Ignores missing and zero-length files. The package info read from the file decides the
     * labels, the install status and whether the item starts selected.
     */
    private void addApkItem(PathSize pathSize, ScanListener.ScanCallback callback) {
        File file = new File(pathSize.path);
        if (file.exists() && file.length() > 0) {
            AndroidUtils.AppInfo appInfo = AndroidUtils.getApkInfo(context.getPackageManager(), file);

            ApkJunkItem junkItem = new ApkJunkItem();
            if (appInfo != null) {
                String appName = appInfo.versionName;
                // The version name from the package info is used as appName. When it is empty, a
                // fixed string from resources is used instead.
                junkItem.appName = TextUtils.isEmpty(appName) ? context.getString(R.string.a64) : appName;

                junkItem.size.set(file.length());
                junkItem.installStatus = JunkCleanUtil.getApkInstallStatus(context, appInfo);
                // An item starts selected only when JunkCleanUtil reports status 0.
                junkItem.selected = junkItem.installStatus == 0;
                junkItem.apkPath = file.getAbsolutePath();
                junkItem.path = appInfo.label;

                String installStatusText = JunkCleanUtil.getApkStateText(context, junkItem);
                junkItem.name = context.getString(R.string.ec, installStatusText, junkItem.appName);
            } else {
                // An APK whose package info cannot be read gets status -1 and starts selected. It
                // is labelled with its file name.
                logger.notice("Fail to get app data from apk, apk is broken, path: " + file.getAbsolutePath());

                junkItem.appName = context.getString(R.string.a64);
                junkItem.size.set(file.length());
                junkItem.installStatus = -1;
                junkItem.selected = true;
                junkItem.apkPath = file.getAbsolutePath();
                junkItem.path = file.getName();

                String installStatusText = JunkCleanUtil.getApkStateText(context, junkItem);
                junkItem.name = context.getString(R.string.ec, installStatusText, junkItem.appName);
            }

            // An item equal to one already in the scan config is dropped before any size is
            // reported.
            if (!CollectionUtils.isEmpty(scanConfig.items)) {
                if (scanConfig.items.contains(junkItem)) {
                    return;
                }
            }

            callback.addSize(junkItem.size.get());
            if (junkItem.size.get() > 0) {
                callback.addItem(junkItem);
            }
        }
    }
}
