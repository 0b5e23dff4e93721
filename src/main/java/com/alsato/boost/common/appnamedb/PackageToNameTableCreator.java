/*
 * Creates the package_to_name table and an index on package_name when the database callback's
 * onCreate2 runs, and changes nothing on upgrade.
 */
package com.alsato.boost.common.appnamedb;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class PackageToNameTableCreator extends DatabaseHelper.EmptyCallback
{
    @Override
    public final void onCreate2(SQLiteDatabase db)
    {
        // package_name is UNIQUE, which is why a repeated insert for the same package fails in
        // PackageToNameDao; IF NOT EXISTS lets both statements run against an existing database
        // without error.
        db.execSQL("CREATE TABLE IF NOT EXISTS `package_to_name` (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " app_name TEXT NOT NULl," +
                "package_name TEXT NOT NULL UNIQUE " +
                ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS packageToNamePackageNameIndex ON package_to_name (package_name);");
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion)
    {

    }
}
