/*
 * Creates the scan_result table with indexes on package_name and md5 when the database callback's
 * onCreate2 runs, and changes nothing on upgrade.
 */
package com.alsato.boost.common.avengine.database;

import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.avengine.defaults.ScanDefaults;
import com.welvelix.common.database.DatabaseHelper;

public final class ScanResultTableCreator extends DatabaseHelper.EmptyCallback
{
    @Override
    public final void onCreate2(SQLiteDatabase db)
    {
        // md5 is UNIQUE but may be NULL; SQLite allows several NULLs in a UNIQUE column, so only
        // rows with a non-null md5 conflict. The scan_score default is concatenated from
        // ScanDefaults.defaultScanScore at creation time, so changing that field later affects
        // only newly created databases.
        db.execSQL("CREATE TABLE IF NOT EXISTS `scan_result` (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " package_name TEXT NOT NULL," +
                " md5 TEXT DEFAULT NULL UNIQUE," +
                " virus_name TEXT DEFAULT NULL," +
                " version_code INTEGER DEFAULT 0," +
                " scan_score INTEGER DEFAULT " + ScanDefaults.defaultScanScore + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS scanResultPackageNameIndex ON scan_result (package_name);");
        db.execSQL("CREATE INDEX IF NOT EXISTS scanResultMD5Index ON scan_result (md5);");
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion)
    {
        // Do nothing
    }
}
