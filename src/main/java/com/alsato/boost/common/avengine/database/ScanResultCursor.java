/*
 * Wraps a cursor over scan_result rows in CursorHolder and exposes typed getters for four columns.
 * Column indexes are resolved once in the constructor, and each getter reads the row the
 * underlying cursor currently points at, so callers must position the cursor before reading.
 */
package com.alsato.boost.common.avengine.database;

import android.database.Cursor;

import com.alsato.boost.common.avengine.model.ScanResult;
import com.welvelix.common.database.CursorHolder;

public final class ScanResultCursor extends CursorHolder<ScanResult>
{
    private int packageNameIndex;
    private int md5Index;
    private int scanScoreIndex;
    private int virusNameIndex;

    public ScanResultCursor(Cursor cursor)
    {
        super(cursor);
        // getColumnIndex returns -1 for a column missing from the query's projection, so the
        // cursor passed in must have been queried with all four of these columns.
        packageNameIndex = cursor.getColumnIndex("package_name");
        md5Index = cursor.getColumnIndex("md5");
        scanScoreIndex = cursor.getColumnIndex("scan_score");
        virusNameIndex = cursor.getColumnIndex("virus_name");
    }

    public final String getPackageName()
    {
        return cursor.getString(packageNameIndex);
    }

    public final String getMd5()
    {
        return cursor.getString(md5Index);
    }

    public final int getScanScore()
    {
        // A row inserted without a score holds the table default taken from
        // ScanDefaults.defaultScanScore.
        return cursor.getInt(scanScoreIndex);
    }

    public final String getVirusName()
    {
        return cursor.getString(virusNameIndex);
    }
}
