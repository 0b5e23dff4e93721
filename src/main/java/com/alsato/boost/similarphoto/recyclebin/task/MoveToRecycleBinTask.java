/*
 * Moves selected photos into the recycle bin folder under random UUID names, records each move in
 * the photo_recycle_bin table, and passes the original paths to MediaStoreHelper.scanFiles in
 * batches of 100. It works on copies of the photo set and the groups, dropping each moved photo
 * from its group and discarding groups left with fewer than two photos. It then sums the sizes of
 * the photos still in the kept groups. onPostRun hands the trimmed groups, that byte total and the
 * success and failure counts to the listener.
 */
package com.alsato.boost.similarphoto.recyclebin.task;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.similarphoto.analysis.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class MoveToRecycleBinTask extends BaseAsyncTask {

    private List<PhotoGroup> photoGroups;
    private Set<SimilarPhoto> photos;

    private RecycledPhotoManager recycleBinHelper;
    private int successCount = 0;
    private int failureCount = 0;
    private long savedBytes = 0;

    private List<PhotoGroup> groups;

    public MoveListener listener;

    @SuppressLint("StaticFieldLeak")
    private Context context;

    public MoveToRecycleBinTask(Context context, List<PhotoGroup> photoGroups, Set<SimilarPhoto> photos) {
        this.photoGroups = photoGroups;
        // The set is copied, so later changes to the caller's set do not alter the work list or
        // the size reported in onStart.
        this.photos = new HashSet<>(photos);
        this.recycleBinHelper = new RecycledPhotoManager(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStarted(taskId, photos.size());
        }
    }

    @Override
    public Object runInBackground(Object[] params) {
        groups = PhotoGroup.copyGroups(photoGroups);
        List<String> paths = new ArrayList<>();
        for (SimilarPhoto p : photos) {
            String sourcePath = p.file.getAbsolutePath();
            File file = new File(sourcePath);
            boolean isSuccess;
            // A missing source file counts as a failure, but the check further down still removes
            // the photo from its group.
            if (!file.exists()) {
                RecycledPhotoManager.LOG.error("File does not exist, path: " + sourcePath);
                isSuccess = false;
            } else {
                // Move the file into the recycle bin under a random name and record it in the database
                String uuid = UUID.randomUUID().toString();
                // The random UUID name keeps recycled files from clashing even when two source
                // files share a name.
                File recycledFile = new File(RecycleBinPaths.getRecycleBinDir(recycleBinHelper.context), uuid);
                // renameTo returns false rather than throwing, for example when the target lies on
                // another filesystem, so that case is logged as a failed move.
                if (file.renameTo(recycledFile)) {
                    RecycledPhoto recycledPhoto = new RecycledPhoto();
                    recycledPhoto.sourcePath = sourcePath;
                    recycledPhoto.uuid = uuid;
                    recycledPhoto.deletedTime = System.currentTimeMillis();
                    BaseDatabaseHelper dao = recycleBinHelper.database;
                    ContentValues values = new ContentValues();
                    values.put("source_path", recycledPhoto.sourcePath);
                    values.put("uuid", recycledPhoto.uuid);
                    values.put("deleted_time", Long.valueOf(recycledPhoto.deletedTime));
                    // insert returns the new row id, or -1 on error, so only a positive id counts
                    // as success. If the insert fails, the file is moved back to its source path.
                    isSuccess = dao.database.getWritableDatabase().insert("photo_recycle_bin", null, values) > 0L;
                    if (!isSuccess) {
                        RecycledPhotoManager.LOG.error("Fail to insert record to db, " + recycledPhoto);
                        if (!recycledFile.renameTo(file)) {
                            RecycledPhotoManager.LOG.error("Fail to move file back, "
                                    + recycledFile.getAbsolutePath() + " -> " + sourcePath);
                        }
                    }
                } else {
                    RecycledPhotoManager.LOG.error("Fail to move file, " + sourcePath + " -> "
                            + recycledFile.getAbsolutePath());
                    isSuccess = false;
                }
            }

            if (isSuccess) {
                successCount++;

                paths.add(sourcePath);
                // Scans run in batches of 100: with 250 successes, they run after the 100th and
                // 200th success, and the last 50 are scanned after the loop.
                if (paths.size() >= 100) {
                    MediaStoreHelper.scanFiles(context, paths.toArray(new String[0]));
                    paths.clear();
                }

            } else {
                failureCount++;
            }

            // Remove removed photo from results
            if (isSuccess || !file.exists()) {
                for (PhotoGroup g : groups) {
                    // A photo leaves at most one group. It is only removed from selectedPhotos in
                    // the group that held it.
                    if (g.photos.remove(p)) {
                        g.selectedPhotos.remove(p);
                        break;
                    }
                }
            }

            publishProgress(new Integer[]{successCount + failureCount});
        }

        // Scans the last partial batch of fewer than 100 paths left after the loop.
        if (!paths.isEmpty()) {
            MediaStoreHelper.scanFiles(context, paths.toArray(new String[0]));
            paths.clear();
        }

        // Remove groups with only one or zero photo.
        Iterator<PhotoGroup> iGroups = groups.iterator();
        while (iGroups.hasNext()) {
            // Groups that fall below two photos are dropped: a group of 3 that lost 2 photos keeps
            // 1 and is removed.
            if (iGroups.next().photos.size() < 2) {
                iGroups.remove();
            }
        }

        for (PhotoGroup group : groups) {
            for (SimilarPhoto photo : group.photos) {
                // savedBytes totals the sizes of the photos that remain in the kept groups, not of
                // the photos that were moved.
                savedBytes += photo.size;
            }
        }

        return null;
    }

    @Override
    public void onPostRun(Object o) {
        if (listener != null) {
            listener.onFinished(groups, savedBytes, successCount, failureCount);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The first element is successCount + failureCount as it stood when published.
        Integer[] progress = (Integer[]) values;
        if (listener != null) {
            photos.size();
            listener.onProgress(progress[0]);
        }
    }

    public interface MoveListener {
        void onStarted(String taskId, int totalSize);

        void onProgress(int progress);

        void onFinished(List<PhotoGroup> groups, long savedBytes, int successCount, int failureCount);
    }
}
