/*
 * Counts the rows of the "jp" table with a COUNT(*) query and returns that count, or 0 when the
 * query gives no cursor or the cursor has no first row.
 */
package com.alsato.boost.junkclean.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public final class JunkItemCounter
{
    public static long countItems(SQLiteDatabase database)
    {
        DatabaseUtils.queryNumEntries(database, "jp");
        Cursor cursor = database.query("jp", new String[]{"COUNT(*) AS item_count"}, null, null, null, null, null);
        int len;
        try
        {
            // The cursor is closed in the finally block, so it is released even if reading the
            // "item_count" column throws.
            len = (cursor != null) ? (cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("item_count")) : 0) : 0;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return len;
    }
}
