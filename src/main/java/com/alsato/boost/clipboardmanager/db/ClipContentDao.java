/*
 * Deletes stored clips by row id from the clip_content table of the shared clip database.
 */
package com.alsato.boost.clipboardmanager.db;

import android.content.Context;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.welvelix.common.database.DatabaseHelper;

public final class ClipContentDao extends BaseDatabaseHelper {
    public DatabaseHelper database = super.database;

    public ClipContentDao(Context context) {
        super(context, ClipDatabase.getInstance(context));
    }

    /**
     * Binds the id as a string argument to the _id filter and returns true only when at least one
     * row was removed, so an unknown id gives false.
     */
    public final boolean deleteById(long id) {
        return this.database.getWritableDatabase().delete("clip_content", "_id=?", new String[]{String.valueOf(id)}) > 0;
    }
}
