/*
 * Counts wrong unlock attempts per package and, once a package's count reaches the configured
 * threshold, asks a camera capturer for a front-facing photo; the capture callback hands the
 * bitmap to PhotoSaveThread, which writes a file and inserts a break_in_report row. The single
 * instance holds the application context, the DAO, a handler and the details of the latest
 * triggering attempt, which the save thread reads after capture. settings must be assigned before
 * anything is counted, because isEnabled is false while it is null. queryReports and deleteReport
 * read and remove the saved reports.
 */
package com.alsato.boost.applock.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.applock.business.camera.Camera2PhotoCapturer;
import com.alsato.boost.applock.business.camera.CameraCapturer;
import com.alsato.boost.applock.business.camera.CameraCapturer2;
import com.alsato.boost.applock.database.BreakInReportDao;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

import java.io.File;

/**
 * BreakInCapture 用于抓取潜在入侵者的照片
 */
public class BreakInCapture {
    public static final ThinkLog log = ThinkLog.getLogger(BreakInCapture.class);

    /**
     * Locking type codes in the same order as the string array used by getLockingTypeName; a
     * code's position here is its index into that array.
     */
    public final int[] lockingTypes = {1, 2, 3, 5};

    public BreakInReportDao database;
    public Context context;
    public CaptureSettings settings;
    /**
     * Per-package wrong-attempt counts; this class only ever increases them, so once a package
     * reaches the threshold every later wrong attempt for it also triggers a capture.
     */
    public androidx.collection.ArrayMap<String, Integer> attemptCounts = new androidx.collection.ArrayMap<>();

    @SuppressLint("StaticFieldLeak")
    private static BreakInCapture instance;
    private CameraCapturer capturer;

    /**
     * PhotoSaveThread releases and clears this after each save; nothing in this class assigns it.
     */
    Camera camera;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls getInstance; PhotoSaveThread posts its broadcast through it.
     */
    Handler handler;

    /**
     * These three fields describe the most recent attempt that started a capture; a new trigger
     * before the save runs overwrites them, and the report takes whatever values are present when
     * the thread runs.
     */
    String packageName;
    String wrongAttemptCode;
    int lockingType;

    private BreakInCapture(Context context) {
        // Only the application context is kept, since the instance lives in a static field.
        this.context = context.getApplicationContext();
        database = new BreakInReportDao(this.context);
        handler = new Handler();

        // onCaptured moves the PNG save and database insert off the calling thread at minimum
        // priority; capture errors are only logged.
        CameraCapturer.CaptureCallback callback = new CameraCapturer.CaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                PhotoSaveThread thread = new PhotoSaveThread(BreakInCapture.this, bitmap);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }

            @Override
            public void onError(int errorCode) {
                log.debug("Take a photo failed, errorCode: " + errorCode);
            }
        };

        // One specific device model on Lollipop or later uses the Camera2-based capturer; every
        // other device uses CameraCapturer2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.MODEL.equals("MI 6")) {
            capturer = new Camera2PhotoCapturer(context, callback);
        } else {
            capturer = new CameraCapturer2(callback);
        }
    }

    /**
     * Lazy creation with a second check inside the lock; the context argument matters only on the
     * first call.
     */
    public static BreakInCapture getInstance(Context context) {
        if (instance == null) {
            synchronized (BreakInCapture.class) {
                if (instance == null) {
                    instance = new BreakInCapture(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when the package manager reports no camera feature, when a query throws, or
     * when no camera reports front facing; exceptions from the camera query are also sent to
     * Crashlytics.
     */
    public final boolean hasFrontCamera() {
        int numberOfCameras;
        Camera.CameraInfo cameraInfo;
        try {
            if (!context.getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
                return false;
            }
        } catch (Exception e) {
            log.error("Exception", e);
            return false;
        }

        try {
            cameraInfo = new Camera.CameraInfo();
            numberOfCameras = Camera.getNumberOfCameras();

            for (int i = 0; i < numberOfCameras; i ++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            log.error("Exception", e);
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * If getExternalFilesDir returns null, File treats the null parent as absent and yields the
     * relative path BreakInReports.
     */
    public static File getReportDirectory(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BreakInReports");
    }

    /**
     * Returns all columns of every report, newest first; the caller owns the cursor and must close
     * it.
     */
    public final Cursor queryReports() {
        return database.database.getReadableDatabase().query("break_in_report", null, null, null, null, null, "timestamp DESC");
    }

    /**
     * The row is removed first and the photo only afterwards; a photo that can't be deleted is
     * logged but still gives true, while an id matching no row gives false and leaves the file
     * untouched.
     */
    public final boolean deleteReport(long id, String path) {
        SQLiteDatabase db = database.database2.getWritableDatabase();

        boolean deleted;
        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(id)};

        deleted = db.delete("break_in_report", selection, selectionArgs) > 0;

        if (deleted) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                log.debug("Failed to delete file, " + file.getAbsolutePath());
            }
            return true;
        }
        return false;
    }

    public final boolean isEnabled() {
        return settings != null && settings.enabled;
    }

    /**
     * Returns the code's position in lockingTypes, or 0 for an unknown code: 5 gives 3, while 4
     * gives 0 and so maps to the first type's name.
     */
    public final int indexOfLockingType(int i) {
        for (int j = 0, len = this.lockingTypes.length; j < len; j ++) {
            if (i == this.lockingTypes[j]) {
                return j;
            }
        }
        return 0;
    }

    public final String getLockingTypeName(int type) {
        String[] names = this.context.getResources().getStringArray(R.array.e);
        int index = indexOfLockingType(type);
        // Guards against the string array being shorter than lockingTypes.
        if (index < names.length) {
            return names[index];
        }
        return "Error:int[] ,string[] res don't match";
    }

    public final void onWrongAttempt(String packageName, int lockingType, String wrongAttemptCode) {
        if (!isEnabled()) {
            return;
        }

        // The first wrong attempt for a package stores 1; each later one adds 1.
        Integer attemptCount = attemptCounts.get(packageName);
        if (attemptCount == null) {
            attemptCounts.put(packageName, 1);
        } else {
            attemptCounts.put(packageName, attemptCount + 1);
        }

        attemptCount = attemptCounts.get(packageName);
        // With threshold 3, the third and every later wrong attempt for the same package start a
        // capture; the null fallbacks never apply, since isEnabled already required settings and
        // the count was just stored.
        if ((attemptCount == null ? 0 : attemptCount) >= (settings != null ? settings.threshold : 1)) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            log.detail("start take a photo");
            //noinspection deprecation
            Display display = windowManager.getDefaultDisplay();
            // Stored before startCapture so the save thread finds this attempt's details.
            this.lockingType = lockingType;
            this.wrongAttemptCode = wrongAttemptCode;
            this.packageName = packageName;

            // Capture is asynchronous; the result arrives through the callback built in the
            // constructor.
            capturer.startCapture(display, CameraCapturer.LensFacing.FRONT);
        }
    }

    /**
     * The fields are package-private, so callers outside this package can set enabled and
     * threshold only through the constructor.
     */
    public static final class CaptureSettings {
        boolean enabled;
        int threshold;

        public CaptureSettings(boolean enabled, int threshold) {
            this.enabled = enabled;
            this.threshold = threshold;
        }
    }

    public interface CaptureListener {
        void onDone();
    }
}
