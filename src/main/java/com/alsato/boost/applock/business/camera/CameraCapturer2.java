package com.alsato.boost.applock.business.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.config.BitmapUtils;
import com.welvelix.common.ThinkLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Takes one picture with the camera facing the requested side and delivers it downsampled and
 * rotated through CaptureCallback. Only one capture runs at a time, and the camera is opened for
 * each capture and released when it ends.
 */
public class CameraCapturer2 implements CameraCapturer {
    private static final ThinkLog log = ThinkLog.getLogger(CameraCapturer2.class);
    private CaptureCallback callback;
    private Camera camera;
    private Handler handler;
    private int rotation;
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * This flag is set before the camera opens and cleared after the picture is handled or on
     * error. It is written from the decode thread, hence volatile.
     */
    private volatile boolean capturing = false;
    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public final void onPictureTaken(final byte[] data, Camera camera) {
            // Decoding and rotating run on a separate lowest-priority thread, so the camera
            // callback returns at once.
            Thread thread = new Thread() {
                @Override
                public final void run() {
                    try {
                        final Bitmap sampledBitmap = BitmapDecoder.decodeSampledBitmap(data, CameraCapturer2.this.imageWidth, CameraCapturer2.this.imageHeight);
                        if (sampledBitmap == null) {
                            CameraCapturer2.this.callback.onError(4);
                            return;
                        }
                        final Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(sampledBitmap, CameraCapturer2.this.getCameraRotation());
                        sampledBitmap.recycle();
                        CameraCapturer2.this.callback.onCaptured(rotatedBitmap);
                    } finally {
                        CameraCapturer2.this.capturing = false;
                        CameraCapturer2.this.releaseCamera();
                    }
                }
            };
            thread.setPriority(1);
            thread.start();
        }
    };

    public CameraCapturer2(CaptureCallback captureCallback) {
        this.callback = captureCallback;
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one. The delayed takePicture runs on that thread.
        this.handler = new Handler();
    }

    /**
     * Returns the rotation to apply to the picture as a negated angle, based on the first front
     * camera and the display rotation saved by startCapture. It returns 0 when no front camera is
     * found. For example, orientation 270 with display rotation 0 gives (360 - 270) % 360 = 90, so
     * the result is -90. With rotation 1 the result is 0.
     */
    private int getCameraRotation() {
        boolean hasFrontCamera;
        int result;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        int degrees = 0;
        int cameraId = 0;
        while (true) {
            if (cameraId >= numberOfCameras) {
                hasFrontCamera = false;
                break;
            }
            try {
                Camera.getCameraInfo(cameraId, cameraInfo);
            } catch (Exception e) {
                log.error("Exception", e);
                Crashlytics.logException(e);
                cameraId++;
                continue;
            }
            // 1 is the front facing camera
            if (cameraInfo.facing == 1) {
                hasFrontCamera = true;
                break;
            }
            cameraId++;
        }
        if (!hasFrontCamera) {
            return 0;
        }
        // Display rotation 0 to 3 maps to 0, 90, 180 or 270 degrees. Any other value counts as 0.
        switch (this.rotation) {
            case 0:
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (cameraInfo.facing == 1) {
            result = (360 - ((cameraInfo.orientation + degrees) % 360)) % 360;
        } else {
            result = ((cameraInfo.orientation - degrees) + 360) % 360;
        }
        return -result;
    }

    @Override
    public final void startCapture(Display display, int lensFacing) {
        // A capture is already running. Error 3 is reported, and the running capture is left
        // alone.
        if (this.capturing) {
            this.callback.onError(3);
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        this.rotation = display.getRotation();
        log.detail("displaymetrics.widthPixels: " + displayMetrics.widthPixels + " ,displaymetrics.heightPixels: " + displayMetrics.heightPixels);
        // Both sides are capped at 1000 and taken crosswise from the display. For example, a 720 x
        // 1280 display gives imageWidth 1000 and imageHeight 720.
        this.imageWidth = Math.min(displayMetrics.heightPixels, 1000);
        this.imageHeight = Math.min(displayMetrics.widthPixels, 1000);
        log.detail("mImageWidth: " + this.imageWidth + " ,mImageHeight: " + this.imageHeight);
        // A camera left over from an earlier capture is freed before a new one is opened.
        if (this.camera != null) {
            releaseCamera();
        }
        // Any value other than BACK selects the front camera.
        boolean useFrontCamera = (lensFacing == LensFacing.FRONT) || (lensFacing != LensFacing.BACK);
        int facing = useFrontCamera ? 1 : 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras < 0) {
            resetAndNotifyError();
        }
        for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            try {
                Camera.getCameraInfo(cameraId, cameraInfo);
            } catch (Exception e) {
                log.error(e);
                Crashlytics.logException(e);
                continue;
            }
            if (cameraInfo.facing == facing) {
                try {
                    // The capture is marked busy before the camera opens, so a second call during
                    // the delay or the decode is refused.
                    this.capturing = true;
                    this.camera = Camera.open(cameraId);
                    // takePicture needs a running preview, and the preview needs a target. An
                    // off-screen texture serves as that target, so no view is needed.
                    SurfaceTexture surfaceTexture = new SurfaceTexture(10);
                    this.camera.setPreviewTexture(surfaceTexture);
                    this.camera.setParameters(configureParameters(this.camera.getParameters()));
                    this.camera.startPreview();
                    // Give the preview some time to start before taking the picture
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                CameraCapturer2.this.camera.takePicture(null, null, CameraCapturer2.this.pictureCallback);
                            } catch (Exception e) {
                                CameraCapturer2.this.resetAndNotifyError();
                                CameraCapturer2.log.error("Fail to take picture.", e);
                            }
                        }
                    }, 500L);
                    return;
                } catch (RuntimeException e) {
                    resetAndNotifyError();
                    log.error("Fail to open camera, ", e);
                    return;
                } catch (IOException e) {
                    resetAndNotifyError();
                    log.error("IOException,", e);
                    return;
                } catch (Exception e) {
                    resetAndNotifyError();
                    log.error("Open camera an error occurs", e);
                    return;
                }
            }
        }
    }

    /**
     * Clears the busy flag so a later startCapture can proceed.
     */
    private void resetAndNotifyError() {
        this.capturing = false;
        this.callback.onError(4);
    }

    /**
     * Does nothing when no camera is held. Because the field is cleared, a second call is a no-op.
     */
    final void releaseCamera() {
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Each mode is set only if the camera lists it, since setParameters rejects unsupported
     * values.
     */
    private static Camera.Parameters configureParameters(Camera.Parameters parameters) {
        List<String> supportedFlashModes;
        List<String> supportedSceneModes;
        List<String> supportedWhiteBalance;
        if ((supportedFlashModes = parameters.getSupportedFlashModes()) != null) {
            Iterator<String> it = supportedFlashModes.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().equals("off")) {
                    parameters.setFlashMode("off");
                    break;
                }
            }
        }
        if ((supportedSceneModes = parameters.getSupportedSceneModes()) != null) {
            Iterator<String> it2 = supportedSceneModes.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                } else if (it2.next().equals("auto")) {
                    parameters.setSceneMode("auto");
                    break;
                }
            }
        }
        if ((supportedWhiteBalance = parameters.getSupportedWhiteBalance()) != null) {
            Iterator<String> it3 = supportedWhiteBalance.iterator();
            while (true) {
                if (!it3.hasNext()) {
                    break;
                } else if (it3.next().equals("auto")) {
                    parameters.setWhiteBalance("auto");
                    break;
                }
            }
        }
        parameters.setExposureCompensation(0);
        // Format 256 is set only when it is listed. Otherwise the camera's current format stays.
        for (Integer num : parameters.getSupportedPictureFormats()) {
            if (num.equals(256)) {
                parameters.setPictureFormat(256);
                break;
            }
        }
        // Full quality and the widest size are requested here, and the decoder downsamples
        // afterwards.
        parameters.setJpegQuality(100);
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        if (supportedPictureSizes != null) {
            // Picks the widest size, and on equal widths the first one listed wins. For example,
            // 640x480, 4000x3000 and 4000x2250 give 4000x3000.
            Camera.Size size = supportedPictureSizes.get(0);
            for (Camera.Size size2 : supportedPictureSizes) {
                if (size2.width > size.width) {
                    size = size2;
                }
            }
            parameters.setPictureSize(size.width, size.height);
        }
        return parameters;
    }
}
