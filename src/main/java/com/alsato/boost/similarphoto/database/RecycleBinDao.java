/*
 * Removes single rows from the photo_recycle_bin table of the shared similar-photo database by
 * their _id; the recycled file on disk is not touched here.
 */
package com.alsato.boost.similarphoto.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.ThinkLog;

public class RecycleBinDao extends BaseDatabaseHelper {

    private static final ThinkLog LOG = ThinkLog.getLogger(RecycleBinDao.class);

    public RecycleBinDao(Context context) {
        super(context, SimilarPhotoDatabase.getInstance(context));
    }

    /**
     * Delete a record from the recycle bin database.
     *
     * @return The number of deleted rows.
     */
    public final int deleteItem(RecycledPhoto item) {
        SQLiteDatabase db = database.getWritableDatabase();
        // The id is bound as a selection argument rather than joined into the SQL, and a result of
        // 0 means no row held that id.
        return db.delete("photo_recycle_bin", "_id = ?", new String[]{String.valueOf(item.id)});
    }

}
