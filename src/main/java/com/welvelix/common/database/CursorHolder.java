/*
 * Wraps a Cursor that may be null and exposes its count, position and moves, with a null cursor
 * acting as an empty result: count and position 0, every move false, and close doing nothing.
 * Subclasses read typed rows through the protected cursor field. Closing the holder closes the
 * wrapped cursor.
 */
package com.welvelix.common.database;

import android.database.Cursor;

import java.io.Closeable;

public abstract class CursorHolder<T> implements Closeable {

    protected Cursor cursor;

    public CursorHolder(Cursor cursor) {
        this.cursor = cursor;
    }

    public final int getCount() {
        if(cursor == null){
            return 0;
        }
        return cursor.getCount();
    }

    public final int getPosition() {
        if(cursor == null){
            return 0;
        }
        return cursor.getPosition();
    }

    @Override
    public void close() {
        if(cursor == null){
            return;
        }
        cursor.close();
    }

    public final boolean moveToPosition(int position) {
        return cursor != null && cursor.moveToPosition(position);
    }

    public final boolean moveToNext() {
        return cursor != null && cursor.moveToNext();
    }

    public final boolean moveToFirst() {
        return cursor != null && cursor.moveToFirst();
    }

    /**
     * Needs a non-null cursor positioned on a row. When the result has no "_id" column, it throws
     * IllegalArgumentException instead of returning a value.
     */
    public final long getId() {
        int index = cursor.getColumnIndex("_id");
        if (index >= 0) {
            return cursor.getLong(index);
        } else {
            throw new IllegalArgumentException("No Column:_id");
        }
    }
}
