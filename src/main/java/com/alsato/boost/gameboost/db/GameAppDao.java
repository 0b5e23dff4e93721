/*
 * Deletes games from the game_boost_app table by package name, using the shared game boost
 * database instance.
 */
package com.alsato.boost.gameboost.db;

import android.content.Context;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;

public final class GameAppDao extends BaseDatabaseHelper
{
    public GameAppDao(final Context context)
    {
        super(context, GameBoostDatabase.getInstance(context));
    }

    public boolean removeByPackageName(String packageName)
    {
        // Every row with this package is removed, whatever its activity; true means at least one
        // row was deleted.
        int num = database.getReadableDatabase().delete("game_boost_app",
                "package_name=? ", new String[]{packageName});
        return num > 0;
    }
}
