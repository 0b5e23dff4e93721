/*
 * Wraps a database cursor over clip_content rows and turns the current row into a ClipContent.
 * Column indexes are looked up once at construction and reused for every row read afterwards.
 */
package com.alsato.boost.clipboardmanager.db;

import android.database.Cursor;

import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.welvelix.common.database.CursorHolder;

public final class ClipContentCursor extends CursorHolder<ClipContent> {
    private int textIndex;
    private int timestampIndex;

    public ClipContentCursor(Cursor cursor) {
        super(cursor);
        this.timestampIndex = cursor.getColumnIndex("timestamp");
        this.textIndex = cursor.getColumnIndex("text");
    }

    private String getText() {
        return this.cursor.getString(this.textIndex);
    }

    private long getTimestamp() {
        return this.cursor.getLong(this.timestampIndex);
    }

    /**
     * Reads whichever row the cursor currently points at, taking the id from the base holder, so
     * the cursor must already be positioned on a row.
     */
    public final ClipContent getClipContent() {
        return new ClipContent(getId(), getTimestamp(), getText());
    }
}
