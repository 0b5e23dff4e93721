/*
 * Removes recycle-bin rows from the file_recycle_bin table, using the single shared
 * RecycleBinDatabaseHelper as its database.
 */
package com.alsato.boost.whatsappcleaner.database;

import android.content.Context;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.welvelix.common.ThinkLog;

public class RecycleBinDao extends BaseDatabaseHelper {
    private static final ThinkLog log = ThinkLog.getLogger(RecycleBinDao.class);

    public RecycleBinDao(Context context) {
        super(context, RecycleBinDatabaseHelper.getInstance(context));
    }

    /**
     * Deletes by the record's _id alone and returns the number of rows removed, at most 1 since
     * _id is the primary key; a record whose id is still 0 matches no autoincrement row.
     */
    public final int deleteRecord(RecycledFile recordToDelete) {
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(recordToDelete.id)};
        return this.database.getWritableDatabase().delete("file_recycle_bin", whereClause, whereArgs);
    }
}
