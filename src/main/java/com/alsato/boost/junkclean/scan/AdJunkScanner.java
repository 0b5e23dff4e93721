/*
 * Finds ad-related junk on external storage in four passes, in this order. First come .thumbdata
 * files in DCIM/.thumbnails, then .log files reported through MediaStoreHelper. Next are two fixed
 * folders, and last are .jpg files in DCIM/.thumbnails that the media store does not list. Each
 * pass reports every size to the callback as it finds it. It adds an AdJunkItem only when that
 * item's total is above zero. Only the .log and .jpg passes check for cancellation.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.os.Environment;

import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.cleaner.JunkFileCallback;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.PathSize;
import com.alsato.boost.junkclean.model.junkItem.AdJunkItem;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 把广告文件扫描起来
 */
public class AdJunkScanner extends BaseJunkScanner {
    private static final ThinkLog logger = ThinkLog.getLogger(AdJunkScanner.class);

    /**
     * Maps the absolute path of a folder to the label shown for it. It is built once, in the
     * constructor.
     */
    private Map<String, String> knownAdPaths;

    public AdJunkScanner(Context context, JunkBucket scanConfig, Set<String> excludedPaths) {
        super(context, scanConfig, excludedPaths);

        // Add knownAdPaths
        Map<String, String> paths = new HashMap<>();

        // The fixed paths are built from the external storage root as it is when the scanner is
        // created.
        String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        paths.put(storageDir + "/Android/data/com.tencent.tim/files/tbslog",
                this.context.getString(R.string.a4q));
        paths.put(storageDir + "/Android/data/com.ebay.lid",
                this.context.getString(R.string.a3s));
        knownAdPaths = paths;
    }

    @Override
    public void scan(ScanListener.ScanCallback callback) {
        scanThumbnails(callback);

        // .log files under external storage
        final AdJunkItem logItem = new AdJunkItem();
        logItem.selected = true;
        logItem.path = context.getString(R.string.qw);
        logItem.name = context.getString(R.string.er);
        MediaStoreHelper.deleteObsoleteApks(context,
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                ".log",
                new JunkFileCallback() {
                    @Override
                    public void onFile(PathSize pathSize) {
                        long fileSize = pathSize.size;
                        logItem.paths.add(pathSize.path);
                        logItem.size.addAndGet(fileSize);
                        callback.addSize(fileSize);
                    }

                    @Override
                    public boolean isCancelled() {
                        return callback.isCancelled();
                    }
                });
        // An item is added only when it has both a non-zero size and at least one path.
        if (logItem.size.get() > 0 && !CollectionUtils.isEmpty(logItem.paths)) {
            callback.addItem(logItem);
        } else {
            logger.detail("Find nothing log files");
        }

        scanKnownPaths(knownAdPaths, callback);
        scanThumbnailJpgs(callback);
    }

    /**
     * Adds one selected item for each fixed path that exists and has a size above zero. Its label
     * comes from the map value.
     */
    private void scanKnownPaths(Map<String, String> knownPaths, ScanListener.ScanCallback callback) {
        if (CollectionUtils.isEmpty(knownPaths)) {
            return;
        }

        for (Map.Entry<String, String> entry : knownPaths.entrySet()) {
            String key = entry.getKey();
            File file = new File(key);
            if (file.exists()) {
                long fileSize = FileUtils.getFileSize(file);
                if (fileSize > 0) {
                    AdJunkItem junkItem = new AdJunkItem();
                    junkItem.size.set(fileSize);
                    junkItem.paths.add(key);
                    junkItem.selected = true;
                    junkItem.path = entry.getValue();
                    junkItem.name = context.getString(R.string.er);

                    callback.addSize(junkItem.size.get());
                    callback.addItem(junkItem);
                }
            }
        }
    }

    /**
     * All matching files go into a single item. If the folder is missing, or every match has
     * length zero, no item is added.
     */
    private void scanThumbnails(ScanListener.ScanCallback callback) {
        File thumbnailsDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM),
                ".thumbnails");

        AdJunkItem junkItem = new AdJunkItem();
        if (thumbnailsDir.exists()) {
            File[] listFiles = thumbnailsDir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    //noinspection ConstantConditions
                    String name = file.getName().toLowerCase();

                    // The remote config flag is read again for each file, with true passed as the
                    // fallback. When the flag is false, no file is matched.
                    String key = "ShouldIncludeThumbInJunk";
                    RemoteConfigKey paramTypeKey = RemoteConfig.buildConfigParam(context, key);
                    if (RemoteConfigManager.getInstance().getBoolean(paramTypeKey, true)
                            && name.contains(".thumbdata")) {
                        long size = file.length();

                        junkItem.size.addAndGet(size);
                        junkItem.paths.add(file.getAbsolutePath());
                        junkItem.selected = true;
                        junkItem.path = context.getString(R.string.a4r);
                        junkItem.name = context.getString(R.string.er);

                        callback.addSize(size);
                    }
                }
            }
        }

        if (junkItem.size.get() > 0) {
            callback.addItem(junkItem);
        }
    }

    private void scanThumbnailJpgs(ScanListener.ScanCallback callback) {
        // Paths the media store still lists. A .jpg whose absolute path is in this set is kept.
        Set<String> thumbnailPaths = MediaStoreHelper.getThumbnailPaths(context);
        File thumbnailDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM),
                ".thumbnails");
        File[] files = thumbnailDir.listFiles();
        if (files != null && files.length > 0) {
            AdJunkItem junkItem = new AdJunkItem();
            junkItem.selected = true;
            junkItem.path = context.getString(R.string.a4w);
            junkItem.name = context.getString(R.string.er);

            for (File file : files) {
                // The suffix check is case-sensitive, so only names ending in lowercase ".jpg" are
                // considered.
                if (file.getName().endsWith(".jpg")) {
                    // Cancellation returns without adding the item, even though sizes already
                    // reported through addSize stay counted.
                    if (callback.isCancelled()) {
                        return;
                    }

                    String uri = file.getAbsolutePath();
                    if (!thumbnailPaths.contains(uri)) {
                        long size = new File(uri).length();
                        callback.addSize(size);
                        junkItem.size.addAndGet(size);
                        junkItem.paths.add(uri);
                    }
                }
            }

            if (junkItem.size.get() > 0) {
                callback.addItem(junkItem);
            }
        } else {
            logger.detail("Get files from DCIM failed");
        }
    }
}
