/*
 * Provides one process-wide handle to the version 1 gameboost.db database and registers the
 * callback that creates its table.
 */
package com.alsato.boost.gameboost.db;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class GameBoostDatabase extends DatabaseHelper
{
    private static GameBoostDatabase instance;

    private GameBoostDatabase(final Context context, final String dbName)
    {
        super(context, dbName, 1);
    }

    public static GameBoostDatabase getInstance(final Context context)
    {
        // Double-checked locking: the context from the first call builds the instance, and
        // contexts passed on later calls are ignored.
        if (instance == null)
        {
            synchronized (GameBoostDatabase.class)
            {
                if (instance == null)
                {
                    instance = new GameBoostDatabase(context, "gameboost.db");
                }
            }
        }

        return instance;
    }

    @Override
    public final void onInit()
    {
        // Table creation comes from this callback, so the schema lives in GameBoostDbCreator.
        addCallback(new GameBoostDbCreator());
    }
}
