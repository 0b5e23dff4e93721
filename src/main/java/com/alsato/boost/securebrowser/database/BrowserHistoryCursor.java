/*
 * Wraps a cursor over browser_history rows: the constructor looks up the column indexes once,
 * fillRow copies the current row into a caller's reusable BrowserHistoryRow, and getUrl reads the
 * current url as a String.
 */
package com.alsato.boost.securebrowser.database;

import android.database.Cursor;

import com.alsato.boost.securebrowser.model.BrowserHistoryRow;
import com.welvelix.common.database.CursorHolder;

public final class BrowserHistoryCursor extends CursorHolder<BrowserHistoryRow> {

    private int idColumn;
    private int urlColumn;
    private int hostColumn;
    private int titleColumn;

    public BrowserHistoryCursor(Cursor cursor) {
        super(cursor);

        // Indexes are resolved once, so the cursor's projection must contain all four columns.
        idColumn = cursor.getColumnIndex("_id");
        urlColumn = cursor.getColumnIndex("url");
        hostColumn = cursor.getColumnIndex("host");
        titleColumn = cursor.getColumnIndex("title");
    }

    /**
     * The cursor must already be positioned on a row; text is copied into the row's existing
     * buffers instead of new Strings.
     */
    public final void fillRow(BrowserHistoryRow row) {
        row.id = cursor.getInt(idColumn);
        cursor.copyStringToBuffer(urlColumn, row.urlBuffer);
        cursor.copyStringToBuffer(hostColumn, row.hostBuffer);
        cursor.copyStringToBuffer(titleColumn, row.titleBuffer);
    }

    public final String getUrl() {
        return cursor.getString(urlColumn);
    }
}
