/*
 * Holds the application context and the shared scan DatabaseHelper for DAOs working on the virus
 * scan database.
 */
package com.alsato.boost.common.avengine.database;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class BaseScanDatabaseHelper
{
    protected Context context;
    public DatabaseHelper database;

    public BaseScanDatabaseHelper(Context context, DatabaseHelper database)
    {
        // Keeps the application context rather than the passed one, so a short-lived context is
        // not retained.
        this.context = context.getApplicationContext();
        this.database = database;
    }
}
