/*
 * Wraps a cursor over the ignored-app table. The package_name column index is looked up once, and
 * getPackageName reads that column from the cursor's current row.
 */
package com.alsato.boost.antivirus.storage;

import android.database.Cursor;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.welvelix.common.database.CursorHolder;

public final class IgnoreAppCursor extends CursorHolder<IgnoredApp> {

    private int mIndexPackageName;

    public IgnoreAppCursor(Cursor cursor) {
        super(cursor);
        mIndexPackageName = cursor.getColumnIndex("package_name");
    }

    public String getPackageName() { return cursor.getString(mIndexPackageName); }
}
