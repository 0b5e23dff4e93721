/*
 * Answers whether a phone number is on the blacklist by querying the call_block_blacklist table
 * through the shared CallAssistantDbHelper singleton. It also exposes that helper to other classes
 * through dbHelper.
 */
package com.alsato.boost.callassistant.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.database.DatabaseHelper;

public class BlacklistDao extends BaseDatabaseHelper {
    private static final ThinkLog log = ThinkLog.forTag(BlacklistDao.class.getSimpleName());
    /**
     * Field initializers run after the superclass constructor, so this holds the same helper as
     * the inherited database field.
     */
    public DatabaseHelper dbHelper = database;

    public BlacklistDao(Context context) {
        super(context, CallAssistantDbHelper.getInstance(context));
    }

    /**
     * Returns true when at least one row matches. The argument is compared as given, so it must
     * already have no spaces: a stored "555 0100" matches "5550100" but not "555 0100". A null
     * cursor or any query error is logged and gives false.
     */
    public final boolean containsNumber(String number) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Compares against the stored number with spaces removed
            cursor = db.query("call_block_blacklist", null,
                    "REPLACE (phone_number, \" \" , \"\" ) = ?", new String[]{number}, null, null, null);
            if (cursor == null) {
                return false;
            }
            return cursor.moveToFirst();
        } catch (Exception e) {
            log.error(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
