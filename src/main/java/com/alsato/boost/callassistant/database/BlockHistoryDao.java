/*
 * Gives access to the shared call assistant database for block history. Tasks reach it through
 * dbHelper, which is assigned after the superclass constructor has run.
 */
package com.alsato.boost.callassistant.database;

import android.content.Context;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.database.DatabaseHelper;

public class BlockHistoryDao extends BaseDatabaseHelper {

    public static final ThinkLog log = ThinkLog.forTag(BlockHistoryDao.class.getSimpleName());
    public DatabaseHelper dbHelper = database;

    public BlockHistoryDao(Context context) {
        super(context, CallAssistantDbHelper.getInstance(context));
    }
}
