/*
 * Reads and writes the locked_app table, which holds one row per package name. Reads return a raw
 * cursor. Writes insert a batch in one transaction, delete by package name, or set disguise_lock
 * for one package or for every row.
 */
package com.alsato.boost.applock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.applock.c.AppInfo;
import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.welvelix.common.ThinkLog;

import java.util.List;

public class LockedAppDao extends BaseDatabaseHelper {

  private static final ThinkLog LOG = ThinkLog.getLogger(LockedAppDao.class);

  public LockedAppDao(Context context) {
    super(context, AppLockDatabase.getInstance(context));
  }

	/**
	 * 获取所有锁定的app
	 */
	public final Cursor getLockedApps() {
        SQLiteDatabase db = database.getReadableDatabase();
        // The returned cursor stays open, and the caller must close it.
        return db.query("locked_app", null, null, null, null, null, null);
    }

	/**
	 * 添加锁定的app
	 */
	public final int addLockedApps(List<String> packageNames) {
        int successCount = 0;
        SQLiteDatabase db = database.getWritableDatabase();
        try {
            db.beginTransaction();
            for (String packageName : packageNames) {
                ContentValues values = new ContentValues();
                values.put("package_name", packageName);
                // insert returns -1 rather than throwing when a row is rejected, such as a
                // package_name that is already stored. Rejected rows are skipped and not counted,
                // so adding a, b, a to an empty table returns 2.
                if (db.insert("locked_app", null, values) > 0) {
                    successCount++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOG.error(e);
            successCount = 0;
        } finally {
            db.endTransaction();
        }
        return successCount;
    }

	/**
	 * 移除锁定的app
	 */
	public final int removeLockedApp(String packageName) {
        int rowsDeleted = 0;
        SQLiteDatabase db = database.getWritableDatabase();
        rowsDeleted += db.delete("locked_app", "package_name = ?", new String[]{packageName});
        return rowsDeleted;
    }

	/**
	 * 更新锁定的app
	 */
	public final int updateLockedApp(AppInfo ai) {
        ContentValues values = new ContentValues();
        values.put("package_name", ai.packageName);
        values.put("disguise_lock", ai.locked ? 1 : 0);

        SQLiteDatabase db = database.getWritableDatabase();
        // Only updates an existing row; a package not in the table gives 0 and nothing is
        // inserted.
        return db.update("locked_app", values, "package_name = ?", new String[]{ai
                .packageName});
    }

	/**
	 * 更新disguise lock
	 */
	public final int updateDisguiseLock(boolean isDisguise) {
        ContentValues values = new ContentValues();
        values.put("disguise_lock", isDisguise ? 1 : 0);

        SQLiteDatabase db = database.getWritableDatabase();
        // The null where clause updates every row, so the result equals the number of stored
        // packages.
        return db.update("locked_app", values, null, null);
    }
}
