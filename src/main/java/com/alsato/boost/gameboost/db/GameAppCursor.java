/*
 * Reads game rows from a database cursor, looking up column positions once in the constructor so
 * each getter only reads the current row of the wrapped cursor.
 */
package com.alsato.boost.gameboost.db;

import android.database.Cursor;

import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.database.CursorHolder;

public final class GameAppCursor extends CursorHolder<GameApp>
{
    private int packageNameIndex;
    private int activityNameIndex;
    private int isNewIndex;

    public GameAppCursor(Cursor cursor)
    {
        super(cursor);
        // Indexes are resolved once here; a column missing from the query yields -1.
        packageNameIndex = cursor.getColumnIndex("package_name");
        activityNameIndex = cursor.getColumnIndex("activity_name");
        isNewIndex = cursor.getColumnIndex("is_new");
    }

    public String getPackageName()
    {
        return cursor.getString(packageNameIndex);
    }

    public String getActivityName()
    {
        return cursor.getString(activityNameIndex);
    }

    public boolean isNew()
    {
        // Only a stored 1 reads as new; 0 or any other value gives false.
        return cursor.getInt(isNewIndex) == 1 ? true : false;
    }
}
