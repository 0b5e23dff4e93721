/*
 * Deletes or frees each kind of junk found by a scan, with one method per junk kind, and appends
 * the file paths it deletes for cache, ad and thumbnail items to cleanedPaths. The constructor
 * looks up the package manager's hidden freeStorageAndNotify method once by reflection, so
 * cleanCacheFiles can call it on old Android releases. Residual and memory cleaning record no
 * paths. Residual cleaning and system-cache cleaning instead store a timestamp in
 * JunkCleanSettings.
 */
package com.alsato.boost.junkclean.cleaner;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.Build;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.model.junkItem.AdJunkItem;
import com.alsato.boost.junkclean.model.junkItem.CacheJunkItem;
import com.alsato.boost.junkclean.model.junkItem.GalleryThumbnailJunkItem;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.alsato.boost.junkclean.model.junkItem.MemoryJunkItem;
import com.alsato.boost.junkclean.model.junkItem.ResidualFilesJunkItem;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ThinkLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Cleans junk items and records the cleaned paths.
 */
public class JunkItemCleaner {

    public static final ThinkLog logger = ThinkLog.getLogger(JunkItemCleaner.class);
    public Collection<JunkItem> junkItems;
    /**
     * Grows with every path deleted through the file branch of cleanCacheFiles, cleanAdFiles and
     * cleanGalleryThumbnails; nothing clears it, so it accumulates across all items cleaned by one
     * instance.
     */
    public List<String> cleanedPaths;
    public CancelChecker cancelChecker;
    private Method freeStorageMethod;
    public Context context;

    public JunkItemCleaner(Context context, Collection<JunkItem> items) {
        this.context = context;
        junkItems = items;
        cleanedPaths = new ArrayList<>(100);

        try {
            // If the lookup fails the field stays null, so the later invoke in cleanCacheFiles
            // throws, and its catch logs the error instead of freeing the cache.
            freeStorageMethod =
                    this.context.getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class,
                            IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            logger.error("Create freeStorageAndNotifyMethod failed", e);
        }
    }

    public final boolean cleanResidualFiles(ResidualFilesJunkItem residualJunkItem) {
        // Residual paths are deleted but not added to cleanedPaths; when the item carries no
        // paths, only the last residual-clean time is stored, and true is returned in both cases.
        if (!CollectionUtils.isEmpty(residualJunkItem.paths)) {
            for (String path : residualJunkItem.paths) {
                JunkCleanUtil.deleteFile(new File(path));
            }
        } else {
            JunkCleanSettings.setLastCleanResidualJunkTime(context, System.currentTimeMillis());
        }
        return true;
    }

    public final boolean cleanCacheFiles(CacheJunkItem cacheJunkItem) {
        // Below Android O the system cache is freed (through freeStorageAndNotify below Android M),
        // otherwise the cache files are deleted
        if (cacheJunkItem.selected2 && Build.VERSION.SDK_INT < 26) {
            // On API 23 to 25 this block is skipped, so only the clean time below is stored.
            if (Build.VERSION.SDK_INT < 23) {
                final CountDownLatch latch = new CountDownLatch(1);
                try {
                    // Long.MAX_VALUE asks the system to free as much as it can; the observer
                    // counts the latch down when the system reports completion.
                    freeStorageMethod.invoke(context.getPackageManager(), Long.MAX_VALUE,
                            new IPackageDataObserver.Stub() {
                                @Override
                                public final void onRemoveCompleted(String packageName, boolean succeeded) {
                                    latch.countDown();
                                    logger.detail(
                                            "Removed internal cache, packageName: " + packageName + ", result: " + succeeded);
                                }
                            });

                    // Blocks the calling thread until the callback fires or five minutes pass; the
                    // timeout result is ignored, so the completion log and the timestamp follow
                    // either way.
                    latch.await(5, TimeUnit.MINUTES);

                    logger.detail("Clean internal cache complete");
                } catch (Exception e) {
                    logger.error("Fail to delete internal cache", e);
                }
            }
            JunkCleanSettings.setCleanSystemCacheTime(context, System.currentTimeMillis());
        } else {
            // Each path is recorded right after its delete call, whatever the outcome of that
            // call.
            for (String path : cacheJunkItem.paths) {
                JunkCleanUtil.deleteFile(new File(path));
                cleanedPaths.add(path);
            }
        }
        return true;
    }

    public final boolean cleanAdFiles(AdJunkItem adJunkItem) {
        // An ad item with null or empty paths returns false without touching cleanedPaths, and the
        // gallery method below keeps the same rule.
        if (CollectionUtils.isEmpty(adJunkItem.paths)) {
            logger.debug("AdJunkItem paths is empty");
            return false;
        }

        for (String adPath : adJunkItem.paths) {
            JunkCleanUtil.deleteFile(new File(adPath));
            cleanedPaths.add(adPath);
        }
        return true;
    }

    public final boolean cleanMemoryJunk(List<MemoryJunkItem> memoryJunkItems) {
        // Clean memory junks
        List<RunningApp> appsToTerminated = new ArrayList<>();

        // Items without a running app are skipped; the collected apps go in one call to
        // PhoneBoostManager.getTotalMemory, and true is returned even when the list is empty.
        for (MemoryJunkItem memoryJunkItem : memoryJunkItems) {
            if (memoryJunkItem.runningApp != null) {
                appsToTerminated.add(memoryJunkItem.runningApp);
            }
        }
        PhoneBoostManager.getInstance(context).getTotalMemory(appsToTerminated);

        return true;
    }

    public final boolean cleanGalleryThumbnails(GalleryThumbnailJunkItem galleryThumbnailJunkItem) {
        // Clean thumbnails
        if (CollectionUtils.isEmpty(galleryThumbnailJunkItem.paths)) {
            logger.detail("galleryThumbnailJunkItem.paths is empty");
            return false;
        }

        for (String galleryThumbnailPath : galleryThumbnailJunkItem.paths) {
            JunkCleanUtil.deleteFile(new File(galleryThumbnailPath));
            cleanedPaths.add(galleryThumbnailPath);
        }
        return true;
    }

    public interface CancelChecker {
        boolean isCancelled();
    }

}
