/*
 * Reads package_name and disguise_lock from the current row of a locked_app cursor, using indices
 * looked up once.
 */
package com.alsato.boost.applock.database;

import android.database.Cursor;

import com.alsato.boost.applock.c.PackageItem;
import com.welvelix.common.database.CursorHolder;

public final class LockedAppCursor extends CursorHolder<PackageItem> {

    private int packageNameIndex;
    private int disguiseLockIndex;

    public LockedAppCursor(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for a missing column instead of throwing.
        packageNameIndex = cursor.getColumnIndex("package_name");
        disguiseLockIndex = cursor.getColumnIndex("disguise_lock");
    }

    public final String getPackageName() {
        return cursor.getString(packageNameIndex);
    }

    public final boolean isDisguiseLock() {
        // Only the value 1 counts as true.
        return cursor.getInt(disguiseLockIndex) == 1;
    }
}
