/*
 * Reads and deletes rows of the file_recycle_bin table and the recycled files they point to.
 * getRecycledFileGroups buckets records from the last seven days into per-day RecycledFileGroups,
 * and getExpiredRecycledFiles returns the older ones. deleteRecycledFile finds a file by its uuid
 * through RecycleBinPaths and removes it before removing its row. MoveToRecycleBinTask writes
 * those rows through this class's public database and context fields.
 */
package com.alsato.boost.whatsappcleaner.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.whatsappcleaner.database.RecycleBinCursor;
import com.alsato.boost.whatsappcleaner.database.RecycleBinDao;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.alsato.boost.whatsappcleaner.model.RecycledFileGroup;
import com.welvelix.common.ThinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager of recycled files: queries recycled records from database and deletes recycled files
 * together with their records.
 */
public class RecycleBinManager {

    public static final ThinkLog logger = ThinkLog.getLogger(RecycleBinManager.class);

    public RecycleBinDao database;
    public Context context;

    public RecycleBinManager(Context context) {
        this.context = context.getApplicationContext();
        database = new RecycleBinDao(this.context);
    }


    /**
     * Subtracting the whole days since deletion from 7 gives the bucket: a record deleted 30 hours
     * ago gives 30/24 = 1 and lands in day 6, while one deleted 7 full days ago gives 0 and is
     * dropped. Groups are returned from day 1 to day 7, oldest first, and days without records are
     * left out.
     */
    public List<RecycledFileGroup> getRecycledFileGroups() {
        long curTime = System.currentTimeMillis();
        SparseArray<List<RecycledFile>> map = new SparseArray<>();
        long queryTime = System.currentTimeMillis();
        SQLiteDatabase db = database.database.getReadableDatabase();
        //Select if deleted within the last 7 days (604800000 ms).
        Cursor dbCursor = db.query("file_recycle_bin", null, "deleted_time >= ? AND deleted_time < ?",
                new String[]{String.valueOf(queryTime - 604800000L), String.valueOf(queryTime)},
                null, null, null);
        // try-with-resources closes the cursor wrapper even if readRecord throws.
        try (RecycleBinCursor cursor = new RecycleBinCursor(dbCursor)) {
            if (cursor.moveToFirst()) {
                do {
                    RecycledFile file = cursor.readRecord();
                    //Days since deletion.
                    int day = (int) ((curTime - file.deletedTime) / (24 * 60 * 60 * 1000));
                    //Today maps to 7, six days ago maps to 1.
                    day = 7 - day;
                    if (day > 0) {
                        //Only handles `deletedTime` range in 0(today) - 6(6 days ago).
                        List<RecycledFile> list = map.get(day);
                        if (list == null) {
                            list = new ArrayList<>();
                            map.put(day, list);
                        }
                        list.add(file);
                    }
                } while (cursor.moveToNext());
            }
        }

        List<RecycledFileGroup> groups = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            List<RecycledFile> files = map.get(day);
            if (!CollectionUtils.isEmpty(files)) {
                groups.add(new RecycledFileGroup(day, files));
            }
        }

        return groups;
    }


    /**
     * When the recycled file is already gone, only its row is removed. When the file exists but
     * cannot be deleted, the row is kept and false is returned, so the record stays listed and can
     * be deleted again later.
     */
    public boolean deleteRecycledFile(RecycledFile file) {
        File recyclePhotoFile = RecycleBinPaths.getWhatsappRecycleFile(context, file.uuid);
        if (!recyclePhotoFile.exists()) {
            //Delete records of non-exist file directly.
            return deleteRecordFromDb(file);
        }

        boolean success = recyclePhotoFile.delete();
        if (success) {
            logger.detail("Recycled photo file delete succeed");
            success = deleteRecordFromDb(file);
        } else {
            logger.debug("Recycled photo file delete failed");
        }
        return success;
    }

    public boolean deleteRecordFromDb(RecycledFile record) {
        // Success means the DAO reported at least one deleted row.
        boolean success = database.deleteRecord(record) > 0;
        if (success) {
            logger.detail("Recycled photo record delete from db succeed");
        } else {
            logger.debug("Recycled photo record delete from db failed"
                    + ", uuid: " + record.uuid
                    + ", sourcePath: " + record.sourcePath);
        }
        return success;
    }

    /**
     * get the expired trash files
     */
    public List<RecycledFile> getExpiredRecycledFiles() {
        List<RecycledFile> list = new ArrayList<>();
        //Select if deleted before (now - 7 days).
        long expireTime = System.currentTimeMillis() - 604800000L;
        // The cutoff equals the lower bound of the window in getRecycledFileGroups, so for the
        // same moment the two queries never return the same record.
        Cursor dbCursor = database.database.getReadableDatabase()
                .query("file_recycle_bin", null, "deleted_time < ?", new String[]{String.valueOf(expireTime)},
                        null, null, null);
        try (RecycleBinCursor cursor = new RecycleBinCursor(dbCursor)) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.readRecord());
                } while (cursor.moveToNext());
            }
        }


        return list;
    }

}
