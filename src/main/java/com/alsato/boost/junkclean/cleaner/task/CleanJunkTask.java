/*
 * Deletes the junk items the user picked from a scan summary and reports how many bytes were
 * freed. runInBackground calls cleanAll, which sends each junk type's item set to a six-thread
 * pool. Each job runs its own JunkItemCleaner, picking the cleaning call by item class. It adds
 * the sizes of cleaned items to one shared AtomicLong. Deleted paths are passed to the media store
 * in batches, and memory items are cleaned last as one batch. The total reaches the listener
 * through onCleaned, and every job stops between items once the task is cancelled.
 */
package com.alsato.boost.junkclean.cleaner.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.cleaner.JunkItemCleaner;
import com.alsato.boost.junkclean.model.JunkItemSummary;
import com.alsato.boost.junkclean.model.junkItem.AdJunkItem;
import com.alsato.boost.junkclean.model.junkItem.ApkJunkItem;
import com.alsato.boost.junkclean.model.junkItem.CacheJunkItem;
import com.alsato.boost.junkclean.model.junkItem.GalleryThumbnailJunkItem;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.alsato.boost.junkclean.model.junkItem.MemoryJunkItem;
import com.alsato.boost.junkclean.model.junkItem.ResidualFilesJunkItem;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 执行删除垃圾的异步任务
 */
public class CleanJunkTask extends BaseAsyncTask {
    private static final ThinkLog logger = ThinkLog.getLogger(CleanJunkTask.class);

    public CleanJunkListener listener;

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private JunkItemSummary junkCategories;

    // 通知 task 是否已经被取消
    private final JunkItemCleaner.CancelChecker cancelChecker = new JunkItemCleaner.CancelChecker() {
        @Override
        public boolean isCancelled() {
            return CleanJunkTask.this.isCancelled();
        }
    };

    /**
     * A null summary is allowed: cleanAll then returns 0 without starting any work.
     */
    public CleanJunkTask(Context context, JunkItemSummary junkCategories) {
        this.context = context.getApplicationContext();
        this.junkCategories = junkCategories;
    }

    @Override
    public final void onStart() {
        if (listener != null) {
            listener.onTaskCancelled();
        }
    }

    @Override
    public final Object runInBackground(Object[] params) {
        Trace tr = FirebasePerformance.startTrace("CleanJunk");
        final Long totalSize = cleanAll();
        tr.stop();
        return totalSize;
    }

    @Override
    public final void onTaskFinished(Object o) {
        // The value is the Long total of freed bytes returned by runInBackground. It is unboxed
        // into the listener's long parameter.
        final Long totalSize = (Long) o;

        if (listener != null) {
            listener.onCleaned(totalSize);
        }
    }

    /**
     * Waits for every submitted type job before returning their summed sizes. If the task is
     * cancelled before all types are submitted, it returns whatever the running jobs have added so
     * far.
     */
    private Long cleanAll() {
        /* Use FirebasePerformance to log the performance of this function*/
        Trace myTrace = FirebasePerformance.startTrace("CleanJunk");

        if (junkCategories == null) {
            Long l_ = 0L;
            myTrace.stop();

            return l_;
        }

        // Reads exactly the first six entries of getAllTypes. The pool also has six threads, so
        // each type's job can run at the same time as the others.
        int[] allTypes = JunkItem.getAllTypes();
        ExecutorService executor = Executors.newFixedThreadPool(6);
        final AtomicLong totalSize = new AtomicLong();
        for (int i = 0; i < 6; i++) {
            int currentType = allTypes[i];
            if (isCancelled()) {
                Long l_ = totalSize.get();
                myTrace.stop();

                return l_;
            }

            // A type with a missing or empty set submits no job and adds nothing to the total.
            final Set<JunkItem> items = junkCategories.itemsByType.get(currentType);
            if (CollectionUtils.isEmpty(items)) {
                continue;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each job builds its own cleaner, so its cleanedPaths list is never shared
                    // with other threads.
                    JunkItemCleaner cleaner = new JunkItemCleaner(context, items);
                    cleaner.cancelChecker = cancelChecker;

                    Collection<JunkItem> cleanerItems = cleaner.junkItems;
                    long size = 0L;
                    if (cleanerItems != null && !cleaner.junkItems.isEmpty()) {
                        // Memory junk is cleaned in one batch after the other items
                        List<MemoryJunkItem> memoryItems = new ArrayList<>();
                        for (JunkItem item : cleaner.junkItems) {
                            // On cancellation the loop stops at the next item. Paths already
                            // deleted are still flushed to the media store below.
                            if (cleaner.cancelChecker != null && cleaner.cancelChecker.isCancelled()) {
                                break;
                            }

                            boolean cleaned;
                            if (item instanceof ResidualFilesJunkItem) {
                                cleaned = cleaner.cleanResidualFiles((ResidualFilesJunkItem) item);
                            } else if (item instanceof CacheJunkItem) {
                                cleaned = cleaner.cleanCacheFiles((CacheJunkItem) item);
                            } else if (item instanceof AdJunkItem) {
                                cleaned = cleaner.cleanAdFiles((AdJunkItem) item);
                            } else if (item instanceof ApkJunkItem) {
                                // An APK is deleted directly. Its path is queued for the media
                                // scan only if the delete succeeds. Whether the item counts as
                                // cleaned depends only on whether the file existed.
                                ApkJunkItem apkItem = (ApkJunkItem) item;
                                File apkFile = new File(apkItem.apkPath);
                                if (apkFile.exists()) {
                                    if (apkFile.delete()) {
                                        cleaner.cleanedPaths.add(apkItem.apkPath);
                                    } else {
                                        JunkItemCleaner.logger.debug("Fail to delete apk file, path: " + apkItem.apkPath);
                                    }
                                    cleaned = true;
                                } else {
                                    JunkItemCleaner.logger.debug("Apk file does not exist, name: " + apkItem.path);
                                    cleaned = false;
                                }
                            } else if (item instanceof MemoryJunkItem) {
                                // Memory items are not cleaned here, so cleaned stays false. Their
                                // sizes are added only after the batch call further down.
                                memoryItems.add((MemoryJunkItem) item);
                                cleaned = false;
                            } else if (item instanceof GalleryThumbnailJunkItem) {
                                cleaned = cleaner.cleanGalleryThumbnails((GalleryThumbnailJunkItem) item);
                            } else {
                                cleaned = false;
                            }

                            if (cleaned) {
                                size += item.size.get();
                            }

                            // Let the media store know about deleted files in batches
                            if (cleaner.cleanedPaths.size() >= 100) {
                                MediaStoreHelper.scanFiles(cleaner.context, cleaner.cleanedPaths.toArray(new String[0]));
                                cleaner.cleanedPaths.clear();
                                JunkItemCleaner.logger.detail("MediaStoreHelper scan");
                            }
                        }

                        if (!cleaner.cleanedPaths.isEmpty()) {
                            MediaStoreHelper.scanFiles(cleaner.context, cleaner.cleanedPaths.toArray(new String[0]));
                            cleaner.cleanedPaths.clear();
                            JunkItemCleaner.logger.detail("MediaStoreHelper scan");
                        }

                        // The memory batch is skipped once the task is cancelled. Otherwise every
                        // memory item's size is added after cleanMemoryJunk, since that call
                        // reports no per-item result.
                        if ((cleaner.cancelChecker == null || !cleaner.cancelChecker.isCancelled())
                                && !memoryItems.isEmpty()) {
                            cleaner.cleanMemoryJunk(memoryItems);
                            for (MemoryJunkItem item : memoryItems) {
                                size += item.size.get();
                            }
                        }
                    }
                    // Jobs finish on different threads, so the shared total is updated atomically.
                    totalSize.addAndGet(size);
                }
            });
        }

        // shutdown lets queued jobs finish but accepts no new ones. awaitTermination then blocks
        // for up to 30 minutes. On a timeout or an interrupt, the total read afterwards covers
        // only the jobs that completed.
        executor.shutdown();

        try {
            executor.awaitTermination(30L, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            logger.error(e);
        }

        Long l_ = totalSize.get();
        myTrace.stop();
        return l_;
    }

    public interface CleanJunkListener {
        void onCleaned(long size);

        void onTaskCancelled();
    }
}
