/*
 * Queries the break_in_report table: one method counts unread reports, and the other loads the
 * newest ones as BreakInReport objects. Both open a readable database through database2, which the
 * constructor sets to the inherited database field. Both close their cursor in a finally block, so
 * it is released on every path.
 */
package com.alsato.boost.applock.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class BreakInReportDao extends BaseDatabaseHelper {
    private static final ThinkLog LOG = ThinkLog.forTag(BreakInReportDao.class.getSimpleName());
    public DatabaseHelper database2;

    public BreakInReportDao(Context context) {
        super(context, AppLockDatabase.getInstance(context));
        database2 = database;
    }

		/**
		 * 获取新的举报充实次数，new_break_in_count
		 */
		public final int getNewBreakInCount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database2.getReadableDatabase();
            // Counts rows with is_new = 1 and a timestamp above 0 by taking the cursor's row count
            // rather than running a COUNT query. An empty table gives 0.
            cursor = db.query("break_in_report", null, "is_new = ? AND timestamp > ?",
                    new String[]{"1", "0"}, null, null, null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

		/**
		 * 获取十一个break in report信息
		 */
		public final List<BreakInReport> getBreakInReports() {
        List<BreakInReport> breakInReports = new ArrayList<>();
        SQLiteDatabase db = database2.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Orders by timestamp, newest first, with a limit of 11. With 15 rows, the 4 oldest
            // are left out.
            cursor = db.query("break_in_report", null, null, null, null, null, "timestamp" +
                    " DESC", "11");

            if (cursor != null) {

                // Every column index is resolved before any row is read. A missing column
                // therefore throws here, is caught below, and the method returns an empty list.
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
                int photoPathIndex = cursor.getColumnIndexOrThrow("photo_path");
                int lockingTypeIndex = cursor.getColumnIndexOrThrow
                        ("locking_type");
                int wrongAttemptCodeIndex = cursor.getColumnIndexOrThrow
                        ("wrongly_attempt_code");
                int isNewIndex = cursor.getColumnIndexOrThrow("is_new");
                int packageNameIndex = cursor.getColumnIndexOrThrow("package_name");

                if (cursor.moveToFirst()) {
                    do {
                        BreakInReport breakInReport = new BreakInReport();
                        breakInReport.id = cursor.getInt(idIndex);
                        breakInReport.timestamp = cursor.getLong(timestampIndex);
                        breakInReport.photoPath = cursor.getString(photoPathIndex);
                        breakInReport.lockingType = cursor.getInt(lockingTypeIndex);
                        breakInReport.wrongAttemptCode = cursor.getString(wrongAttemptCodeIndex);
                        // Any is_new value other than 1, including the default 0, maps to false.
                        breakInReport.isNew = cursor.getInt(isNewIndex) == 1;
                        breakInReport.packageName = cursor.getString(packageNameIndex);
                        breakInReports.add(breakInReport);
                    } while (cursor.moveToNext());
                }
            }
        } catch (IllegalArgumentException e) {
            LOG.debug(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return breakInReports;
    }

    public static final class BreakInReport {
        public long id;
        public long timestamp;
        public String photoPath;
        public int lockingType;
        public String wrongAttemptCode;
        public boolean isNew;
        public String packageName;
    }

}
