/*
 * Holds the application context and a shared DatabaseHelper for subclasses that run their queries
 * against that helper.
 */
package com.alsato.boost.common.appnamedb;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class BaseDatabaseHelper
{
    protected Context context;
    public DatabaseHelper database;

    public BaseDatabaseHelper(Context context, DatabaseHelper database)
    {
        // Keeps the application context rather than the passed one, so a short-lived context is
        // not retained.
        this.context = context.getApplicationContext();
        this.database = database;
    }
}
