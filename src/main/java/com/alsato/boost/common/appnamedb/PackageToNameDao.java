/*
 * Reads and writes the package_to_name table of the shared common database, mapping package names
 * to app names. Each method asks the CommonDatabase singleton for a readable or writable
 * SQLiteDatabase on every call. insertAppNames wraps repeated insertAppName calls in one
 * transaction, so one failed row rolls back the whole batch. Lookups return an empty string, empty
 * map or empty list when no rows match, and every query closes its cursor in a finally block.
 */
package com.alsato.boost.common.appnamedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.appmanager.model.AppItem;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包名到应用名称数据库的管理类
 */
public class PackageToNameDao extends BaseDatabaseHelper
{
    private static final ThinkLog log = ThinkLog.getLogger(PackageToNameDao.class);

    public PackageToNameDao(Context context)
    {
        // Binds every instance to the CommonDatabase singleton, so all instances of this DAO share
        // one helper.
        super(context, CommonDatabase.getInstance(context));
    }

    /**
     * 插入多条数据
     *
     * @param appItems {@link #insertAppName(String, String)}
     * @return true插入成功
     */
    public final boolean insertAppNames(List<AppItem> appItems)
    {
        // When CollectionUtils.isEmpty reports nothing to insert, the method returns true without
        // opening the database.
        if (CollectionUtils.isEmpty(appItems))
        {
            return true;
        }

        boolean success;
        SQLiteDatabase db = database.getWritableDatabase();
        // The transaction groups the per-item inserts so they are committed together or not at
        // all.
        db.beginTransaction();
        try
        {
            for (AppItem entry : appItems)
            {
                success = insertAppName(entry.appName, entry.packageName);
                if (!success)
                {
                    log.debug("Insert data failed, app name: " + entry.appName
                            + ", package name: " + entry.packageName);
                    // Returning before setTransactionSuccessful makes endTransaction in the
                    // finally block roll back every row inserted so far in this batch. For
                    // example, if the third of five items names a package already stored, the
                    // UNIQUE package_name constraint makes its insert fail and the first two rows
                    // are discarded as well.
                    return false;
                }
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            // Runs on every exit path, so the transaction is ended even when an insert throws or
            // the loop returns early.
            db.endTransaction();
        }
        return true;
    }

    /**
     * 插入一条数据
     *
     * @param appName     应用名称
     * @param packageName 应用包名
     * @return true表示插入成功
     */
    public final boolean insertAppName(String appName, String packageName)
    {
        // Keys are the column names created in PackageToNameTableCreator; both columns are NOT
        // NULL, so a null argument makes the insert fail.
        ContentValues contentValues = new ContentValues();
        contentValues.put("app_name", appName);
        contentValues.put("package_name", packageName);

        boolean success;
        long ret;
        SQLiteDatabase db = database.getWritableDatabase();
        ret = db.insert(CommonDatabase.TABLE_PACKAGE_TO_NAME, null, contentValues);
        // SQLiteDatabase.insert returns the new row id, or -1 on error; AUTOINCREMENT ids start at
        // 1, so any positive value means the row was written. A second insert for the same package
        // violates the UNIQUE constraint and yields -1 instead of replacing the name;
        // updateAppName changes an existing name.
        success = ret > 0;
        if (!success)
        {
            log.debug("Insert app name failed, appName: " + appName + ", packageName: " + packageName);
        }
        return success;
    }

    /**
     * 更新应用包名对应的name
     *
     * @param appName     应用名称
     * @param packageName 应用包名
     * @return true更新成功
     */
    public final boolean updateAppName(String appName, String packageName)
    {
        boolean success;
        int rows;
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("app_name", appName);
        // Matches on package_name, which is UNIQUE, so at most one row changes.
        String where = "package_name = ?";
        String[] args = new String[]{packageName};
        rows = db.update(CommonDatabase.TABLE_PACKAGE_TO_NAME, contentValues, where, args);
        // Zero affected rows, meaning the package is not stored yet, counts as failure; this
        // method never inserts a missing row.
        success = rows > 0;
        if (!success)
        {
            log.debug("Update app name failed, appName: " + appName + ", packName: " + packageName);
        }
        return success;
    }

    /**
     * 获得某个应用包名对应的应用名称
     *
     * @param packageName 获得某个应用包名
     * @return 该应用的名称, "" 代表不存在
     */
    public final String getAppName(String packageName)
    {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        // The empty string is also the not-found result, so a caller cannot tell a missing package
        // from one stored with an empty name.
        String name =  "";
        try
        {
            String[] columns = {"app_name"};
            String where = "package_name = ?";
            String[] args = new String[]{packageName};
            cursor = db.query(CommonDatabase.TABLE_PACKAGE_TO_NAME, columns, where, args, null, null, null, null);
            // Only the first row is read; the UNIQUE package_name allows at most one match.
            if (cursor != null && cursor.moveToFirst())
            {
                int nameIndex = cursor.getColumnIndex("app_name");
                name = cursor.getString(nameIndex);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * 获得所有的应用名称和对应的包名
     *
     * @return key-packageName value-appName
     */
    public final Map<String, String> getAllAppNames()
    {
        Map<String, String> nameMap = new HashMap<>();
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            String[] columns = new String[]{"app_name", "package_name"};
            cursor = db.query(CommonDatabase.TABLE_PACKAGE_TO_NAME, columns, null, null, null, null, null, null);
            if (cursor != null)
            {
                // Column indexes are resolved once before the loop rather than per row.
                int nameIndex = cursor.getColumnIndex("app_name");
                int packageIndex = cursor.getColumnIndex("package_name");
                // moveToFirst returns false on an empty table, leaving the map empty.
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String name = cursor.getString(nameIndex);
                        String packageName = cursor.getString(packageIndex);
                        // Keyed by package name, which is unique in the table, so no entry
                        // overwrites another.
                        nameMap.put(packageName, name);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return nameMap;
    }

    /**
     * 获得所有的应用包名
     *
     * @return 所有的应用包名
     */
    public final List<String> getAllPackageNames()
    {
        List<String> packageNames = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            String[] columns = new String[]{"package_name"};
            // No ORDER BY is given, so the list comes back in whatever order SQLite returns the
            // rows.
            cursor = db.query(CommonDatabase.TABLE_PACKAGE_TO_NAME, columns, null, null, null, null, null, null);
            if (cursor != null)
            {
                int packageIndex = cursor.getColumnIndex("package_name");
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String packageName = cursor.getString(packageIndex);
                        packageNames.add(packageName);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return packageNames;
    }
}
