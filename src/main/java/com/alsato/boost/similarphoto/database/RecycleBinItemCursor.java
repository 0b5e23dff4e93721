/*
 * Wraps a query cursor over recycle-bin rows and turns the current row into a RecycledPhoto.
 * Column positions are looked up once, when the wrapper is built, and reused for every row read.
 */
package com.alsato.boost.similarphoto.database;

import android.database.Cursor;

import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.database.CursorHolder;

public final class RecycleBinItemCursor extends CursorHolder<RecycledPhoto> {

    private int sourcePathIndex;
    private int uuidIndex;
    private int deletedTimeIndex;

    public RecycleBinItemCursor(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for a column the query did not select, so the query must
        // include all three columns before readItem is called.
        sourcePathIndex = cursor.getColumnIndex("source_path");
        uuidIndex = cursor.getColumnIndex("uuid");
        deletedTimeIndex = cursor.getColumnIndex("deleted_time");
    }

    public RecycledPhoto readItem() {
        RecycledPhoto recycledPhoto = new RecycledPhoto();
        recycledPhoto.id = getId();
        recycledPhoto.sourcePath = getSourcePath();
        recycledPhoto.uuid = getUuid();
        recycledPhoto.deletedTime = getDeletedTime();

        return recycledPhoto;
    }

    private String getSourcePath() {
        return cursor.getString(sourcePathIndex);
    }

    private String getUuid() {
        return cursor.getString(uuidIndex);
    }

    private long getDeletedTime() {
        return cursor.getLong(deletedTimeIndex);
    }
}
