/*
 * Lazily creates one process-wide DatabaseHelper for the file virusscan.db at schema version 1
 * and, in onInit, registers the callback that creates the scan_result table.
 */
package com.alsato.boost.common.avengine.database;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class VirusScanDatabase extends DatabaseHelper
{
    private static VirusScanDatabase instance;

    private VirusScanDatabase(Context context, String databaseName)
    {
        super(context, databaseName, 1);
    }

    public static VirusScanDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (VirusScanDatabase.class)
            {
                if (instance == null)
                {
                    // Only the first caller's context is used; later calls return this same
                    // instance whatever context they pass.
                    instance = new VirusScanDatabase(context, "virusscan.db");
                }
            }
        }
        return instance;
    }

    @Override
    public final void onInit()
    {
        addCallback(new ScanResultTableCreator());
    }
}
