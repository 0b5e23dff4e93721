/*
 * Moves selected junk files into the recycle bin directory under random uuid names, records each
 * move in file_recycle_bin, and works out which of the given groups still hold files.
 * runInBackground renames each file, inserts its row through RecycleBinManager's database, and
 * removes the file from the list returned by JunkGroup.copyGroups. It also passes moved paths to
 * MediaStoreHelper.scanFiles and publishes a processed count. onProgressUpdate turns that count
 * into onProgress(total, progress), and onPostRun passes the remaining groups to onComplete.
 */
package com.alsato.boost.whatsappcleaner.tasks;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.whatsappcleaner.business.RecycleBinManager;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkGroup;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Task to move the selected {JunkFile}(s) to recycle bin.
 */
public class MoveToRecycleBinTask extends BaseAsyncTask {

    private static final ThinkLog logger = ThinkLog.getLogger(MoveToRecycleBinTask.class);

    private RecycleBinManager recycleBin;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private List<JunkGroup> groups;
    private Set<JunkFile> files;
    /**
     * Filled by runInBackground and read by onPostRun, which hands it to onComplete.
     */
    private List<JunkGroup> resultGroups;
    public MoveToRecycleBinListener listener;

    private int successCount = 0;
    private int failCount = 0;
    private long totalSize = 0;

    public interface MoveToRecycleBinListener {
        void onStart();
        void onProgress(int total, int progress);
        void onComplete(List<JunkGroup> remaining);
    }

    public MoveToRecycleBinTask(Context context, List<JunkGroup> groups, Set<JunkFile> files) {
        this.groups = groups;
        // Iterating a copy keeps later changes to the caller's set out of the loop; order follows
        // the HashSet, not the caller's order.
        this.files = new HashSet<>(files);
        this.recycleBin = new RecycleBinManager(context);
        // Stores the application context rather than the caller's, so the task keeps no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onStart() {
        if (listener != null) {
            files.size();
            listener.onStart();
        }
    }

    @Override
    public void onPostRun(Object result) {
        if (listener != null) {
            listener.onComplete(resultGroups);
        }
    }

    //Background thread.
    @Override
    public Object runInBackground(Object[] params) {

        //Copy groups.
        resultGroups = JunkGroup.copyGroups(groups);
        logger.detail("Size: " + resultGroups.size());

        //Iterate selected files to move them to recycle bin, record them and update groups accordingly.
        List<String> filesToMoveStrings = new ArrayList<>();

        for (JunkFile file : files) {
            boolean success;
            String path = file.path;
            int type = file.type;
            File sourceFile = new File(path);
            // A missing source counts as a failure but is still dropped from its group below,
            // since there is nothing left to move.
            if (!sourceFile.exists()) {
                RecycleBinManager.logger.debug("File does not exist, path: ".concat(String.valueOf(path)));
                success = false;
            } else {
                //Move the file into the recycle bin under a random name and record it in db.
                String uuid = UUID.randomUUID().toString();
                // The uuid name keeps recycled files from colliding and is the key
                // RecycleBinManager later uses to find the file.
                File recycledFile = new File(RecycleBinPaths.getWhatsappRecycleBinDir(recycleBin.context), uuid);
                // renameTo moves without copying and returns false instead of throwing when it
                // cannot, for instance across file systems.
                if (sourceFile.renameTo(recycledFile)) {
                    RecycledFile record = new RecycledFile();
                    record.sourcePath = path;
                    record.uuid = uuid;
                    record.deletedTime = System.currentTimeMillis();
                    record.type = type;
                    BaseDatabaseHelper dao = recycleBin.database;
                    ContentValues values = new ContentValues();
                    values.put("source_path", record.sourcePath);
                    values.put("uuid", record.uuid);
                    values.put("deleted_time", Long.valueOf(record.deletedTime));
                    values.put("type", Integer.valueOf(record.type));
                    // A failed insert counts as failure and the file is moved back to its source path.
                    success = dao.database.getWritableDatabase().insert("file_recycle_bin", null, values) > 0L;
                    // insert returns the new row id, or -1 on error.
                    if (!success) {
                        RecycleBinManager.logger.debug("Fail to insert record to db, "
                                .concat(String.valueOf(record)));
                        // If moving back also fails, the file stays in the recycle bin with no row
                        // and is counted as a failure.
                        if (!recycledFile.renameTo(sourceFile)) {
                            RecycleBinManager.logger.debug("Fail to move file back, "
                                    + recycledFile.getAbsolutePath() + " -> " + path);
                        }
                    }
                } else {
                    RecycleBinManager.logger.debug("Fail to move file, " + path + " -> "
                            + recycledFile.getAbsolutePath());
                    success = false;
                }
            }
            if (success) {
                successCount++;
                filesToMoveStrings.add(path);
                // Paths go to the media scanner in batches of 100 so the list never grows past
                // that; for example, 250 moves scan 100, then 100, then the last 50 after the
                // loop.
                if (filesToMoveStrings.size() >= 100) {
                    MediaStoreHelper.scanFiles(context,
                            filesToMoveStrings.toArray(new String[0]));
                    filesToMoveStrings.clear();
                }
            } else {
                failCount++;
            }

            //Remove the file from its group.
            if (success || !sourceFile.exists()) {
                for (JunkGroup group : resultGroups) {
                    if (group.items.remove(file)) {
                        group.selectedItems.remove(file);
                        break;
                    }
                }
            }

            // Counts every processed file, failed ones included.
            publishProgress(new Integer[]{successCount + failCount});
        }

        //Scan files to notify system
        if (!filesToMoveStrings.isEmpty()) {
            MediaStoreHelper.scanFiles(context,
                    filesToMoveStrings.toArray(new String[0]));
            filesToMoveStrings.clear();
        }

        //Discard empty groups.
        Iterator<JunkGroup> iterator = resultGroups.iterator();
        while (iterator.hasNext()) {
            // Groups emptied by the moves are removed, so onComplete only receives groups that
            // still hold files.
            if (iterator.next().items.size() <= 0) {
                iterator.remove();
            }
        }

        //Sum the size of the remaining files.
        for (JunkGroup group : resultGroups) {
            for (JunkFile file : group.items) {
                totalSize += file.size;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Integer[] params = (Integer[]) values;
        if (listener != null) {
            // Pairs the processed count with the total, for example onProgress(250, 100) after the
            // hundredth of 250 files.
            listener.onProgress(files.size(), params[0]);
        }
    }
}
