/*
 * Lazily creates one process-wide DatabaseHelper for the file common.db at schema version 1. In
 * onInit it registers the callback that creates the package_to_name table, which PackageToNameDao
 * then reads and writes.
 */
package com.alsato.boost.common.appnamedb;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class CommonDatabase extends DatabaseHelper
{
    private static CommonDatabase instance;

    static final String TABLE_PACKAGE_TO_NAME = "package_to_name";

    private CommonDatabase(Context context, String databaseName)
    {
        super(context, databaseName, 1);
    }

    public static CommonDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (CommonDatabase.class)
            {
                if (instance == null)
                {
                    // Only the first caller's context is used to build the helper; later calls
                    // return this same instance whatever context they pass.
                    instance = new CommonDatabase(context, "common.db");
                }
            }
        }
        return instance;
    }

    @Override
    public final void onInit()
    {
        // Adds the callback whose onCreate2 creates package_to_name and its package_name index.
        addCallback(new PackageToNameTableCreator());
    }
}
