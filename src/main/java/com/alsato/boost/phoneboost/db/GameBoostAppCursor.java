/*
 * Wraps a database cursor to read the package_name column of game boost rows.
 */
package com.alsato.boost.phoneboost.db;

import android.database.Cursor;

import com.alsato.boost.phoneboost.model.InstalledApp;
import com.welvelix.common.database.CursorHolder;

public final class GameBoostAppCursor extends CursorHolder<InstalledApp> {
    private int packageNameIndex;

    public GameBoostAppCursor(Cursor cursor) {
        super(cursor);
        // Looked up once; getColumnIndex gives -1 if the cursor lacks the column.
        this.packageNameIndex = cursor.getColumnIndex("package_name");
    }

    public final String getPackageName() {
        return this.cursor.getString(this.packageNameIndex);
    }
}
