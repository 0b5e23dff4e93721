package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.junkItem.CacheJunkItem;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.Set;

/**
 * Scans the app caches: one CacheJunkItem per installed package whose
 * Android/data/&lt;package&gt;/cache folder holds data.
 */
public class ResidualScanner extends BaseJunkScanner {
    private static final ThinkLog logger = ThinkLog.getLogger(ResidualScanner.class);

    public ResidualScanner(Context context, JunkBucket scanConfig, Set<String> excludedPaths) {
        super(context, scanConfig, excludedPaths);
    }

    @Override
    public void scan(ScanListener.ScanCallback callback) {
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
        File[] packageDirs = dataDir.listFiles();
        if (packageDirs == null) {
            logger.detail("No app data dir on external storage");
            return;
        }
        for (File packageDir : packageDirs) {
            if (callback.isCancelled()) {
                return;
            }
            String packageName = packageDir.getName();
            File cacheDir = new File(packageDir, "cache");
            if (!cacheDir.isDirectory() || !AndroidUtils.isAppInstalled(context, packageName)) {
                continue;
            }
            long size = FileUtils.getFileSize(cacheDir);
            if (size <= 0) {
                continue;
            }
            CacheJunkItem item = new CacheJunkItem(packageName);
            item.paths.add(cacheDir.getAbsolutePath());
            item.size.set(size);
            item.selected = true;
            String appName = AndroidUtils.getAppName(context, packageName);
            item.path = TextUtils.isEmpty(appName) ? packageName : appName;
            item.name = context.getString(R.string.er);
            callback.addSize(size);
            callback.addItem(item);
        }
    }
}
