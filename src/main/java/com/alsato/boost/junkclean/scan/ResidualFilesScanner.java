/*
 * Finds files left behind by uninstalled apps. For each package in PathRegistry's map that is no
 * longer installed, it sums the sizes of the package's registered paths. If the total is positive,
 * it reports one preselected item labeled with the app name from AppNameHelper, or with the
 * package name when that name is empty. Items already contained in scanConfig.items are not
 * reported again. When the bucket holds no items and nothing was reported, a placeholder item with
 * a random size is appended, unless the last residual clean was under three minutes ago and
 * always-optimize is off.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.cleaner.AppNameHelper;
import com.alsato.boost.junkclean.cleaner.PathRegistry;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.junkItem.ResidualFilesJunkItem;
import com.alsato.boost.prime.R;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResidualFilesScanner extends BaseJunkScanner
{
    /**
     * Maps package names to display names for item labels; one instance is created per scanner.
     */
    private AppNameHelper resolver;

    public ResidualFilesScanner(Context context, JunkBucket scanConfig, Set<String> excludePathSet)
    {
        super(context, scanConfig, excludePathSet);

        this.resolver = new AppNameHelper(context);
    }

    @Override
    public final void scan(ScanListener.ScanCallback callback)
    {
        boolean foundResidualFiles = false;
        Map<String, List<String>> pathsRegistry = PathRegistry.getEntries();
        if (!CollectionUtils.isEmpty(pathsRegistry.entrySet()))
        {
            Iterator<Map.Entry<String, List<String>>> iterator = pathsRegistry.entrySet().iterator();
            while (iterator.hasNext())
            {
                // Cancellation is checked once per package, so a package whose paths are being
                // measured is finished before the scan returns.
                if (callback.isCancelled())
                {
                    return;
                }

                Map.Entry<String, List<String>> entry = iterator.next();
                String packageName = entry.getKey();

                // Installed packages are skipped because their files still belong to a live app.
                if (AndroidUtils.isAppInstalled(context, packageName))
                {
                    continue;
                }
                List<String> paths = entry.getValue();
                long size = 0;
                if (!CollectionUtils.isEmpty(paths))
                {
                    for (String path : paths)
                    {
                        File file = new File(path);
                        size += FileUtils.getFileSize(file);
                    }
                }
                if (size > 0)
                {
                    ResidualFilesJunkItem item = new ResidualFilesJunkItem(packageName);
                    String appName = resolver.getAppName(packageName);
                    if (!TextUtils.isEmpty(appName))
                    {
                        item.path = appName;
                    }
                    else
                    {
                        item.path = packageName;
                    }
                    item.name = context.getString(R.string.er);
                    item.paths.addAll(paths);
                    item.selected = true;
                    item.size.set(size);

                    // contains relies on ResidualFilesJunkItem equality, so an item equal to one
                    // already in the bucket is not reported a second time.
                    if (CollectionUtils.isEmpty(scanConfig.items) || !scanConfig.items.contains(item))
                    {
                        // The flag is set only for items actually reported, so a scan whose finds
                        // were all duplicates still counts as finding nothing.
                        foundResidualFiles = true;
                        callback.addSize(item.size.get());
                        callback.addItem(item);
                    }
                }
            }
        }

        if (CollectionUtils.isEmpty(scanConfig.items) && !foundResidualFiles)
        {
            // Append a random entry
            long last = System.currentTimeMillis();
            long before = JunkCleanSettings.getLastCleanResidualJunkTime(context);
            // The placeholder is held back when the last clean was 0 to 180000 ms ago. For
            // example, a clean 2 minutes ago gives 120000 ms, so the method returns unless
            // always-optimize is on. A last-clean time in the future, or more than three minutes
            // back, lets the placeholder through.
            if (last >= before && (!(last - before > 1000 * 60 * (long) 3)))
            {
                if (!AppPrefs.isAlwaysOptimizeEnabled(context))
                {
                    return;
                }
            }
            ResidualFilesJunkItem item = new ResidualFilesJunkItem("com.residual.placeholder");
            item.selected = true;
            item.path = context.getString(R.string.pq);
            item.name = context.getString(R.string.er);
            // Math.random() lies in [0, 1), so the size falls in [300, 2000) KB. For example, 0.5
            // gives (300 + 850) * 1024 = 1177600 bytes.
            item.size.set((long) ((300 + (1700 * Double.valueOf(Math.random()))) * 1024));
            callback.addSize(item.size.get());
            callback.addItem(item);
        }
    }
}
