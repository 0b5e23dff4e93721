/*
 * Reads break-in report rows through a wrapped cursor. It resolves each column index once in the
 * constructor and turns the current row into a BreakInReport on request.
 */
package com.alsato.boost.applock.database;

import android.database.Cursor;

import com.welvelix.common.database.CursorHolder;

public final class BreakInReportCursor extends CursorHolder<BreakInReportDao.BreakInReport> {

    private int timestampIndex;
    private int photoPathIndex;
    private int lockingTypeIndex;
    private int wrongAttemptCodeIndex;
    private int packageNameIndex;

    public BreakInReportCursor(Cursor cursor) {
        super(cursor);
        // With a null cursor the indices stay 0. getColumnIndexOrThrow throws
        // IllegalArgumentException if a named column is missing.
        if (cursor != null) {
            timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            photoPathIndex = cursor.getColumnIndexOrThrow("photo_path");
            lockingTypeIndex = cursor.getColumnIndexOrThrow("locking_type");
            wrongAttemptCodeIndex = cursor.getColumnIndexOrThrow("wrongly_attempt_code");
            packageNameIndex = cursor.getColumnIndexOrThrow("package_name");
        }
    }

    /**
     * Builds a report from whichever row the cursor is on, so the caller positions the cursor
     * first. isNew is not read here and stays false.
     */
    public final BreakInReportDao.BreakInReport getReport() {
        BreakInReportDao.BreakInReport report = new BreakInReportDao.BreakInReport();
        report.id = getId();
        report.timestamp = getTimestamp();
        report.photoPath = getPhotoPath();
        report.lockingType = getLockingType();
        report.wrongAttemptCode = getWrongAttemptCode();
        report.packageName = cursor.getString(packageNameIndex);
        return report;
    }

    public final long getTimestamp() {
        return cursor.getLong(timestampIndex);
    }

    public final String getPhotoPath() {
        return cursor.getString(photoPathIndex);
    }

    public final int getLockingType() {
        return cursor.getInt(lockingTypeIndex);
    }

    public final String getWrongAttemptCode() {
        return cursor.getString(wrongAttemptCodeIndex);
    }

    /**
     * Returns the wrapped cursor itself, not a copy, so moving or closing it affects this holder
     * too.
     */
    public final Cursor getCursor() {
        return cursor;
    }
}
