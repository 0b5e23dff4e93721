/*
 * Finds groups of similar photos on external storage and returns them with the total byte size of
 * every grouped photo. find runs the whole pipeline once per instance: queryAllPhotos pages
 * through MediaStore, removeIsolated drops photos with no neighbour within 90 seconds, and
 * hashPhotos loads and hashes thumbnails concurrently. As each load finishes, taskDone sorts the
 * photo into a group using isSimilar (time gap plus perceptual-hash distance) and sends HashTask
 * to a second pool to score clarity. The listener receives scan, progress and group updates, and
 * its isCancelled flag stops both paging and hashing.
 */
package com.alsato.boost.similarphoto.analysis;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.config.BitmapUtils;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SimilarPhotoFinder {
    
    private static final ThinkLog logger = ThinkLog.getLogger(SimilarPhotoFinder.class);
    /**
     * Pool of HASH_THREAD_COUNT threads that runs HashTask for photos once they join a group;
     * created in hashPhotos and shut down after loading ends.
     */
    private ExecutorService executor;
    private Context context;
    private FinderListener listener;
    /**
     * Live group list, newest-first after each insert; FindResult hands out this same list, while
     * listeners get copies.
     */
    private List<PhotoGroup> groups;
    /**
     * Photos already loaded that matched nothing yet; a later similar photo pulls them out into a
     * new group.
     */
    private List<SimilarPhoto> ungrouped;
    /**
     * Set by the first find call, so any further call on the same instance throws.
     */
    private AtomicBoolean started;
    /**
     * Sum of file sizes of every photo added to a group, accumulated in taskDone.
     */
    private long totalSize = 0;

    public static final class FindResult {
        public List<PhotoGroup> groups;
        public long totalSize;

        FindResult(List<PhotoGroup> groups, long totalSize) {
            this.groups = groups;
            this.totalSize = totalSize;
        }
    }

    public interface FinderListener {
        /**
         * 扫描完成，开始处理图片
         */
        void onScanComplete();

        /**
         * 处理图片的进度
         *
         * @param total 图片总数量
         * @param done  已经处理的图片数量
         */
        void onProgress(int total, int done);

        /**
         * 得到图片分组信息
         *
         * @param groups 全量的分组信息
         */
        void onGroupsFound(List<PhotoGroup> groups);
        
        void onBitmapResized();

        /**
         * 是否中断查找
         *
         * @return 是否中断查找
         */
        boolean isCancelled();
    }

    public SimilarPhotoFinder(Context context, FinderListener listener) {
        this.context = context.getApplicationContext();
        this.groups = new ArrayList<>();
        this.ungrouped = new ArrayList<>();
        this.started = new AtomicBoolean(false);
        this.listener = listener;
    }

    /**
     * Blocks until scanning and hashing finish, so it must run off the main thread. On a second
     * call the performance trace is stopped before the IllegalStateException is thrown.
     */
    public final FindResult find() {
        Trace perfTrace = FirebasePerformance.startTrace("FindSimilarPhotos");

        logger.detail("==> findSimilarPhotos");
        if (this.started.get()) {
            IllegalStateException e = new IllegalStateException("One instance of SimilarPhotosFinder can only find once!");
            perfTrace.stop();
            throw e;
        }

        this.started.set(true);
        long timeStart = SystemClock.elapsedRealtime();

        List<SimilarPhoto> photos = new LinkedList<>();
        queryAllPhotos(photos);

        Collections.sort(photos);
        removeIsolated(photos);

        long scanDoneTime = SystemClock.elapsedRealtime();
        long scanSpendTime = scanDoneTime - timeStart;
        // With the 4000 ms minimum, a scan taking 1500 ms sleeps another 2500 ms before
        // onScanComplete fires.
        if (scanSpendTime < DELAY_PROGRESS_MILLIS) {
            // 扫描阶段至少持续 DELAY_PROGRESS_MILLIS
            try {
                Thread.sleep(DELAY_PROGRESS_MILLIS - scanSpendTime);
            } catch (InterruptedException ignored) {
                logger.error(ignored);
            }
        }

        this.listener.onScanComplete();
        hashPhotos(photos);

        long timeEnd = SystemClock.elapsedRealtime();
        logger.notice("Finish find similar photos, size: " + photos.size() + ", usedTime: " + (timeEnd - timeStart) / 1000 + "s");

        FindResult findResult = new FindResult(this.groups, this.totalSize);
        perfTrace.stop();
        return findResult;
    }
    
    /**
     * Pages by _ID: each page asks for IDs above the last ID of the previous page, starting from
     * 0, until a page comes back empty or cancelled.
     */
    private void queryAllPhotos(List<SimilarPhoto> out) {
        int startId = 0;
        PageState state;

        do {
            state = queryPhotoPage(out, startId);
            startId = state.lastId;
        } while (state.hasMore);
    }

    /**
     * Paging cursor: lastId is the highest _ID seen on a page, and hasMore tells queryAllPhotos to
     * fetch again.
     */
    final class PageState {
        boolean hasMore = false;
        int lastId;
    }

    private PageState queryPhotoPage(List<SimilarPhoto> out, int startId) {
        Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
        // Limits results to JPEG and PNG files whose path lies under the external storage root.
        String selection = MediaStore.Images.Media._ID + " > ? AND "
                + "(" + MediaStore.Images.Media.MIME_TYPE + " = ? OR " + MediaStore.Images.Media.MIME_TYPE + " = ?)"
                + " AND " + MediaStore.Images.Media.DATA + " LIKE ?";
        String[] selectionArgs = new String[]{String.valueOf(startId),
                "image/jpeg", "image/png",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/%"};
        // Appends LIMIT 500 to the ordering so each query returns at most 500 rows in ascending
        // _ID order.
        String sortOrder = MediaStore.Images.Media._ID + " LIMIT " + 500;

        PageState pageState = new PageState();

        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(sourceUri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Any non-empty page reports hasMore, so paging stops at the first empty
                    // page or once the listener reports cancelled.
                    pageState.hasMore = true;
                    final int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    final int dataCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    final int widthCol = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                    final int heightCol = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

                    do {
                        pageState.lastId = cursor.getInt(idCol);
                        String path = cursor.getString(dataCol);
                        // On cancel, photos already added from this page stay in out, and find
                        // still goes on to sort and hash them.
                        if (this.listener.isCancelled()) {
                            pageState.hasMore = false;
                            return pageState;
                        }

                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            long dateModified = BitmapUtils.getExifDateTime(file);
                            // Files without a positive EXIF date are skipped, because grouping
                            // depends entirely on the time gap between shots.
                            if (dateModified > 0) {
                                SimilarPhoto photo = new SimilarPhoto(file);
                                photo.size = file.length();
                                photo.dateModified = dateModified;
                                // Width is stored in mark and height in rank.
                                photo.mark = cursor.getInt(widthCol);
                                photo.rank = cursor.getInt(heightCol);
                                out.add(photo);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pageState;
    }

    /**
     * Keeps a photo only if its list neighbour before or after is less than MAX_TIME_DIFF apart.
     * For dates 0, 60000 and 500000 ms, the first two keep each other and the third is removed.
     * After a removal the index stays put, so the next photo is checked against its new neighbour.
     */
    private static void removeIsolated(List<SimilarPhoto> photos) {
        int index = 0;
        while (index < photos.size()) {
            SimilarPhoto current = photos.get(index);
            SimilarPhoto prev = index > 0 ? photos.get(index - 1) : null;
            SimilarPhoto next = index < photos.size() - 1 ? photos.get(index + 1) : null;
            boolean closeToPrev = prev != null && (current.dateModified - prev.dateModified) < MAX_TIME_DIFF;
            boolean closeToNext = next != null && (next.dateModified - current.dateModified) < MAX_TIME_DIFF;
            if (closeToPrev || closeToNext) {
                index++;
            } else {
                photos.remove(index);
            }
        }
    }

    private static final int HASH_THREAD_COUNT = 5;
    /**
     * 90 seconds in milliseconds; photos further apart than this are never similar.
     */
    private static final long MAX_TIME_DIFF = 1000 * 90;
    /**
     * Minimum length of the scan phase before onScanComplete, 4000 ms.
     */
    private static final long DELAY_PROGRESS_MILLIS = 2000 * 2;

    private void hashPhotos(List<SimilarPhoto> photos) {
        this.executor = Executors.newFixedThreadPool(HASH_THREAD_COUNT);
        // Loading concurrency is twice the core count plus one, minus the hash pool, with a floor
        // of 5. Four cores give max(4, 5) = 5 and eight cores give 12.
        int taskCount = Math.max(Runtime.getRuntime().availableProcessors() * 2 + 1 - HASH_THREAD_COUNT, HASH_THREAD_COUNT);

        TaskExecutor taskExecutor = new TaskExecutor(taskCount, new TaskExecutor.TaskQueue() {
            private AtomicInteger nextIndex = new AtomicInteger(0);
            private AtomicInteger doneCount = new AtomicInteger(0);

            @Override
            public TaskExecutor.Task nextTask() {
                // The atomic index hands each photo to exactly one load task; returning null once
                // the list is exhausted tells TaskExecutor there is no more work.
                int index = nextIndex.getAndIncrement();
                return index < photos.size() ? new BitmapLoadTask(photos.get(index)) : null;
            }

            @Override
            public void taskDone(TaskExecutor.Task task) {
                int count = doneCount.incrementAndGet();
                SimilarPhoto photo = ((BitmapLoadTask) task).photo;
                boolean found = false;

                for (PhotoGroup group : groups) {
                    for (SimilarPhoto candidate : group.photos) {
                        if (isSimilar(candidate, photo)) {
                            if (!executor.isShutdown()) {
                                executor.execute(new HashTask(photo));
                            }

                            group.addPhoto(photo);
                            // Each group is kept in reverse natural order after every addition.
                            Collections.sort(group.photos, Collections.reverseOrder());
                            totalSize += photo.size;
                            found = true;
                            break;
                        }

                    }

                    if (found) {
                        break;
                    }
                }

                if (!found) {
                    PhotoGroup newGroup = null;
                    Iterator<SimilarPhoto> iterator = ungrouped.iterator();
                    while (iterator.hasNext()) {
                        SimilarPhoto candidate = iterator.next();
                        if (isSimilar(candidate, photo)) {
                            if (newGroup == null) {
                                newGroup = new PhotoGroup(UUID.randomUUID().toString());
                            }

                            if (!executor.isShutdown()) {
                                executor.execute(new HashTask(candidate));
                            }

                            newGroup.addPhoto(candidate);
                            totalSize += candidate.size;
                            iterator.remove();
                        }
                    }

                    if (newGroup != null) {
                        if (!executor.isShutdown()) {
                            executor.execute(new HashTask(photo));
                        }

                        newGroup.addPhoto(photo);
                        totalSize += photo.size;
                        Collections.sort(newGroup.photos, Collections.reverseOrder());
                        // The new group is put at the front and the whole list is then
                        // reverse-sorted, so order follows PhotoGroup's comparison rather than
                        // insertion.
                        groups.add(0, newGroup);
                        Collections.sort(groups, Collections.reverseOrder());
                        found = true;
                    }
                }

                if (!found) {
                    ungrouped.add(photo);
                }

                if (found) {
                    // Listeners get a copy so they can keep it while later tasks keep changing
                    // groups.
                    listener.onGroupsFound(PhotoGroup.copyGroups(groups));
                }

                listener.onProgress(photos.size(), count);
            }

            @Override
            public boolean isAllDone() {
                // An empty photo list counts as done at once.
                return doneCount.get() >= photos.size();
            }

            @Override
            public boolean isCancelled() {
                return listener.isCancelled();
            }
        });

        // Shutdown comes only after all loads finish, because taskDone keeps submitting HashTasks
        // until then. Waiting up to two minutes lets pending clarity scores finish.
        taskExecutor.awaitAll();
        this.executor.shutdown();
        try {
            this.executor.awaitTermination(2, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            logger.error(e);
        }

        // Only ungrouped thumbnails are recycled; grouped photos keep theirs for HashTask and for
        // callers.
        for (SimilarPhoto photo : ungrouped) {
            if (photo.thumbnail != null && !photo.thumbnail.isRecycled()) {
                photo.thumbnail.recycle();
            }
        }
    }

    final class BitmapLoadTask extends TaskExecutor.Task {
        SimilarPhoto photo;

        BitmapLoadTask(SimilarPhoto photo) {
            this.photo = photo;
        }

        /**
         * Decodes the file into photo.thumbnail with orientation corrected, then stores its
         * perceptual hash. On OutOfMemoryError or a null bitmap it returns without setting the
         * hash.
         */
        @Override
        public void run() {
            try {
                this.photo.thumbnail = BitmapUtils.decodeBitmapCorrectOrientation(this.photo.file);
            } catch (OutOfMemoryError e) {
                Crashlytics.logException(e);
                logger.error(e);
                return;
            }
            if (this.photo.thumbnail == null) {
                Crashlytics.log("BitmapToolkit.resizeBitmapFile return null");
                logger.debug("BitmapToolkit.resizeBitmapFile return null");
                return;
            }
            this.photo.hash = PerceptualHash.computeHash(this.photo.thumbnail);
        }
    }

    final class HashTask implements Runnable {
        private SimilarPhoto photo;

        HashTask(SimilarPhoto photo) {
            this.photo = photo;
        }

        @Override
        public void run() {
            Bitmap thumbnail = photo.thumbnail;
            int height = thumbnail.getHeight();
            int width = thumbnail.getWidth();
            Bitmap bitmap;
            if (height > 8 && width > 8) {
                // 按比例缩小，使短边为 8 像素
                Matrix matrix = new Matrix();
                // Taking the larger ratio makes the shorter side 8. A 400x300 thumbnail gives
                // max(0.02, 0.0267) = 0.0267, so about 11x8.
                float scale = Math.max(8.0f / width, 8.0f / height);
                matrix.setScale(scale, scale);
                bitmap = Bitmap.createBitmap(thumbnail, 0, 0, width, height, matrix, false);
            } else {
                bitmap = thumbnail;
            }
            double clarity = ImageProcessor.computeVariance(ImageProcessor.laplacianFilter(ImageProcessor.toGrayscalePixels(bitmap),
                    bitmap.getWidth(), bitmap.getHeight()));
            // Only the scaled copy is recycled; the original thumbnail stays owned by the photo.
            if (bitmap != thumbnail) {
                bitmap.recycle();
            }
            photo.clarity = (int) clarity;
            listener.onBitmapResized();
        }
    }

    /**
     * Photos 90 seconds or more apart are never similar. Otherwise the allowed hash distance
     * shrinks as the gap grows: 24 under 1 s, 20 under 2 s, 18 under 3 s, and 16 beyond. For
     * example, distance 19 counts as similar at 1500 ms but not at 2500 ms.
     */
    private static boolean isSimilar(SimilarPhoto a, SimilarPhoto b) {
        long timeDiff = Math.abs(a.dateModified - b.dateModified);
        if (timeDiff >= MAX_TIME_DIFF) {
            return false;
        }

        int diff = PerceptualHash.hammingDistance(a.hash, b.hash);
        // A negative distance from hammingDistance is treated as not comparable.
        if (diff < 0) {
            return false;
        }

        boolean isSimilar;
        if (timeDiff < 1000) {
            isSimilar = diff <= 24;
        } else if (timeDiff < 2000) {
            isSimilar = diff <= 20;
        } else if (timeDiff < 3000) {
            isSimilar = diff <= 18;
        } else {
            isSimilar = diff <= 16;
        }

        // On a match both photos record the distance, overwriting any value from an earlier
        // comparison.
        if (isSimilar) {
            a.distance = diff;
            b.distance = diff;
        }

        return isSimilar;
    }

}
