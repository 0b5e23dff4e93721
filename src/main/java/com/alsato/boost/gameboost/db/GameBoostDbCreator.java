/*
 * Defines the game_boost_app table schema that the game boost database builds when it is first
 * created.
 */
package com.alsato.boost.gameboost.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.database.DatabaseHelper;

public final class GameBoostDbCreator extends DatabaseHelper.EmptyCallback
{
    @Override
    public void onCreate2(final SQLiteDatabase db)
    {
        // is_new holds 1 or 0, matching GameAppCursor.isNew; timestamp has no default and is NOT
        // NULL, so every insert must supply it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `game_boost_app` (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "timestamp INTEGER NOT NULL, " +
                "package_name TEXT NOT NULL, " +
                "activity_name TEXT NOT NULL," +
                "is_new INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade2(final SQLiteDatabase db, final int oldVersion)
    {
    }
}
