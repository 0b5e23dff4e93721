/*
 * Maps rows of the recycle-bin query cursor to RecycledFile objects. The constructor looks up each
 * column index once, and readRecord then reads the current row through those cached indices, so
 * the caller must move the cursor onto a row before each call.
 */
package com.alsato.boost.whatsappcleaner.database;

import android.database.Cursor;

import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.welvelix.common.database.CursorHolder;

public final class RecycleBinCursor extends CursorHolder<RecycledFile> {
    private int deletedTimeColumn;
    private int sourcePathColumn;
    private int typeColumn;
    private int uuidColumn;

    public RecycleBinCursor(Cursor cursor) {
        super(cursor);
        // Indices are resolved once per cursor rather than per row, so the query's projection must
        // include these column names.
        this.sourcePathColumn = cursor.getColumnIndex("source_path");
        this.uuidColumn = cursor.getColumnIndex("uuid");
        this.deletedTimeColumn = cursor.getColumnIndex("deleted_time");
        this.typeColumn = cursor.getColumnIndex("type");
    }

    /**
     * Builds a new RecycledFile from the row the cursor points at; the id comes from the base
     * class getId and the rest from the cached columns.
     */
    public final RecycledFile readRecord() {
        RecycledFile recycledFile = new RecycledFile();
        recycledFile.id = getId();
        recycledFile.sourcePath = getSourcePath();
        recycledFile.uuid = getUuid();
        recycledFile.deletedTime = getDeletedTime();
        recycledFile.type = getType();
        return recycledFile;
    }

    private String getSourcePath() {
        return this.cursor.getString(this.sourcePathColumn);
    }

    private String getUuid() {
        return this.cursor.getString(this.uuidColumn);
    }

    private long getDeletedTime() {
        return this.cursor.getLong(this.deletedTimeColumn);
    }

    private int getType() {
        return this.cursor.getInt(this.typeColumn);
    }
}
