/*
 * Manages photos held in the recycle bin; their records live in the photo_recycle_bin table
 * reached through RecycleBinDao, and their files sit at paths from RecycleBinPaths.
 * getRecycledPhotoGroups buckets records deleted within the last seven days by the days left
 * before expiry. getExpiredRecycledPhotos returns the older records. deleteRecycledPhoto removes a
 * photo's file and then its record through deleteRecordFromDb. The expiry listing only reads;
 * removal is left to callers.
 */
package com.alsato.boost.similarphoto.analysis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.similarphoto.database.RecycleBinDao;
import com.alsato.boost.similarphoto.database.RecycleBinItemCursor;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.welvelix.common.ThinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecycledPhotoManager {
    public static final ThinkLog LOG = ThinkLog.getLogger(RecycledPhotoManager.class);

    public Context context;
    public RecycleBinDao database;

    public RecycledPhotoManager(Context context) {
        // Keeps the application context rather than the caller's, and opens the DAO with it.
        this.context = context.getApplicationContext();
        database = new RecycleBinDao(this.context);
    }

    public final List<RecycledPhotoGroup> getRecycledPhotoGroups() {
        final long now = System.currentTimeMillis();
        SparseArray<List<RecycledPhoto>> dayRecycleds = new SparseArray<>();

        // 查询最近7天内删除的记录
        long queryTime = System.currentTimeMillis();
        SQLiteDatabase db = database.database.getReadableDatabase();
        // 604800000 ms is seven days, so the window covers deletions from seven days before the
        // query time up to, but not including, the query time itself.
        Cursor rawCursor = db.query("photo_recycle_bin", null, "deleted_time >= ? AND deleted_time < ?",
                new String[]{String.valueOf(queryTime - 604800000L), String.valueOf(queryTime)}, null, null, null);
        try (RecycleBinItemCursor cursor = new RecycleBinItemCursor(rawCursor)) {
            if (cursor.moveToFirst()) {
                do {
                    RecycledPhoto item = cursor.readItem();
                    // 按删除时间距今的天数分组，只保留剩余天数大于0的记录
                    int dayOffset = 7 - (int) ((now - item.deletedTime) / 86400000L);
                    // Remaining days are 7 minus whole days elapsed: a photo deleted 30 hours ago
                    // has 1 elapsed day and lands in group 6, and one deleted minutes ago lands in
                    // group 7; this check drops anything whose offset reaches 0.
                    if (dayOffset > 0) {
                        List<RecycledPhoto> list = dayRecycleds.get(dayOffset);
                        if (list == null) {
                            list = new ArrayList<>();
                            dayRecycleds.put(dayOffset, list);
                        }
                        list.add(item);
                    }
                } while (cursor.moveToNext());
            }
        }

        List<RecycledPhotoGroup> groups = new ArrayList<>();
        // Groups come out in ascending remaining days, soonest to expire first; days with no
        // photos are skipped, so an empty bin gives an empty list.
        for (int i = 1; i <= 7; i++) {
            List<RecycledPhoto> recycledPhotos = dayRecycleds.get(i);
            if (CollectionUtils.isEmpty(recycledPhotos)) {
                continue;
            }
            RecycledPhotoGroup group = new RecycledPhotoGroup(i, recycledPhotos);
            groups.add(group);
        }
        return groups;
    }

    public final boolean deleteRecycledPhoto(RecycledPhoto recycled) {
        File recycledFile = RecycleBinPaths.getPhotoRecycleFile(context, recycled.uuid);
        // When the file is missing only the record is removed; when the file deletion fails the
        // record is kept and false is returned.
        if (recycledFile.exists()) {
            boolean fileDeleted = recycledFile.delete();
            if (fileDeleted) {
                LOG.d("Recycled photo file delete succeed");
                return deleteRecordFromDb(recycled);
            } else {
                LOG.w("Recycled photo file delete failed");
                return false;
            }
        } else {
            return deleteRecordFromDb(recycled);
        }
    }

    public final boolean deleteRecordFromDb(RecycledPhoto recycled) {
        // Counts as success only if the DAO reports at least one row removed.
        boolean delSuc = database.deleteItem(recycled) > 0;
        if (delSuc) {
            LOG.d("Recycled photo record delete from db succeed");
        } else {
            LOG.w("Recycled photo record delete from db failed"
                    + ", uuid: " + recycled.uuid
                    + ", sourcePath: " + recycled.sourcePath);
        }
        return delSuc;
    }

    public final List<RecycledPhoto> getExpiredRecycledPhotos() {
        List<RecycledPhoto> overdues = new ArrayList<>();

        // 删除时间早于7天前的记录
        long expireTime = System.currentTimeMillis() - 604800000L;
        // The cutoff is strictly before now minus seven days, the complement of the window used
        // for grouping.
        Cursor rawCursor = database.database.getReadableDatabase()
                .query("photo_recycle_bin", null, "deleted_time < ?", new String[]{String.valueOf(expireTime)},
                        null, null, null);
        try (RecycleBinItemCursor cursor = new RecycleBinItemCursor(rawCursor)) {
            if (cursor.moveToFirst()) {
                do {
                    RecycledPhoto trash = cursor.readItem();
                    overdues.add(trash);
                } while (cursor.moveToNext());
            }
        }
        return overdues;
    }
}
