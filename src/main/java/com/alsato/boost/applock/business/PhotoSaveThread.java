/*
 * Writes one captured bitmap to a timestamped PNG file in the report directory, inserts a matching
 * break_in_report row, then posts a local BreakInAlertsAdded broadcast through BreakInCapture's
 * handler. The package, code and locking type are read from the shared BreakInCapture fields when
 * the thread runs, and that object's camera field is released and cleared whether saving succeeds,
 * fails, or no file can be created.
 */
package com.alsato.boost.applock.business;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alsato.boost.applock.database.BreakInReportDao;
import com.welvelix.common.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 保存照片的Thread类
 */
final class PhotoSaveThread extends Thread {

    /**
     * Recycled right after compression, so it must not be used elsewhere once this thread has
     * started.
     */
    final Bitmap bitmap;
    final BreakInCapture breakInCapture;

    PhotoSaveThread(BreakInCapture breakInCapture, Bitmap bitmap) {
        this.breakInCapture = breakInCapture;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        BreakInReportDao.BreakInReport breakInReport;
        FileOutputStream fileOutputStream = null;
        File file = null;
        File reportDirectory = BreakInCapture.getReportDirectory(this.breakInCapture.context);
        // When the directory is missing and can't be created, file stays null and the method
        // returns without saving or broadcasting.
        if (!reportDirectory.exists() && !reportDirectory.mkdirs()) {
            BreakInCapture.log.debug("Failed to create directory");
        } else {
            // The name is PS_ plus the local time as yyyyMMdd_HHmmss with no extension; two
            // captures in the same second share a name, and the later one overwrites the earlier
            // file.
            file = new File(reportDirectory.getPath() + File.separator + "PS_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        }
        if (file == null) {
            BreakInCapture.log.debug("Error creating media file, check storage permissions.");
            if (this.breakInCapture.camera != null) {
                this.breakInCapture.camera.release();
                this.breakInCapture.camera = null;
            }
            return;
        }
        try {
            fileOutputStream = new FileOutputStream(file);
            // The quality value is ignored for PNG, which is lossless.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // Frees the bitmap's memory as soon as it is written; an exception from compress skips
            // this.
            this.bitmap.recycle();
            BreakInCapture breakInCapture = this.breakInCapture;
            breakInReport = new BreakInReportDao.BreakInReport();
            breakInReport.photoPath = file.getAbsolutePath();
            breakInReport.timestamp = System.currentTimeMillis();
            breakInReport.lockingType = breakInCapture.lockingType;
            breakInReport.wrongAttemptCode = breakInCapture.wrongAttemptCode;
            breakInReport.packageName = breakInCapture.packageName;

            BreakInReportDao breakInReportDao = breakInCapture.database;

            ContentValues contentValues = new ContentValues();

            // Each key is a column of break_in_report, and every insert marks is_new as 1.
            contentValues.put("timestamp", breakInReport.timestamp);
            contentValues.put("photo_path", breakInReport.photoPath);
            contentValues.put("locking_type", breakInReport.lockingType);
            contentValues.put("wrongly_attempt_code", breakInReport.wrongAttemptCode);
            contentValues.put("is_new", 1);
            contentValues.put("package_name", breakInReport.packageName);

            breakInReportDao.database2.getWritableDatabase().insert("break_in_report", null, contentValues);
        } catch (FileNotFoundException e) {
            BreakInCapture.log.error("File not found, ", e);
        } catch (Exception e) {
            BreakInCapture.log.error("Exception happens, ", e);
        } finally {
            // Runs on every path once a file was chosen, so the camera is released even when
            // writing throws.
            if (this.breakInCapture.camera != null) {
                this.breakInCapture.camera.release();
                this.breakInCapture.camera = null;
            }
            IoUtils.closeQuietly(fileOutputStream);
        }
        // Posted on every path that reached the try, including after a caught exception.
        this.breakInCapture.handler.post(() -> {
            // 广播通知新增了入侵记录
            Intent intent = new Intent("BreakInAlertsAdded");
            // breakInCapture here is the field, since the local of the same name is scoped to the
            // try block.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(breakInCapture.context).sendBroadcast(intent);
        });
    }
}
