package com.alsato.boost.applock.business.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;

import com.alsato.boost.common.config.BitmapUtils;
import com.welvelix.common.ThinkLog;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Takes one JPEG with the camera2 API, for devices whose legacy camera gives no picture. Like
 * CameraCapturer2, the picture is downsampled and rotated before it is handed to the callback,
 * only one capture runs at a time, and the camera is closed when the capture ends.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2PhotoCapturer implements CameraCapturer {
    private static final ThinkLog log = ThinkLog.getLogger(Camera2PhotoCapturer.class);

    private final Context context;
    private final CaptureCallback callback;
    private final Handler handler;
    private CameraDevice cameraDevice;
    private ImageReader imageReader;
    private volatile boolean capturing = false;

    public Camera2PhotoCapturer(Context context, CaptureCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.handler = new Handler();
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void startCapture(Display display, int lensFacing) {
        if (capturing) {
            callback.onError(3);
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        final int imageWidth = Math.min(displayMetrics.heightPixels, 1000);
        final int imageHeight = Math.min(displayMetrics.widthPixels, 1000);
        final int displayDegrees = display.getRotation() * 90;
        int facing = lensFacing == LensFacing.BACK ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;

        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            int sensorOrientation = 0;
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer lens = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lens != null && lens == facing) {
                    cameraId = id;
                    Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    sensorOrientation = orientation == null ? 0 : orientation;
                    break;
                }
            }
            if (cameraId == null) {
                callback.onError(4);
                return;
            }
            // Same rotation as CameraCapturer2: the front camera is mirrored, so the angle is negated.
            final int rotation = facing == CameraCharacteristics.LENS_FACING_FRONT
                    ? (360 - ((sensorOrientation + displayDegrees) % 360)) % 360
                    : ((sensorOrientation - displayDegrees) + 360) % 360;
            capturing = true;
            imageReader = ImageReader.newInstance(1280, 960, ImageFormat.JPEG, 1);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    byte[] data;
                    try (Image image = reader.acquireLatestImage()) {
                        if (image == null) {
                            return;
                        }
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        data = new byte[buffer.remaining()];
                        buffer.get(data);
                    }
                    release();
                    Bitmap sampledBitmap = BitmapDecoder.decodeSampledBitmap(data, imageWidth, imageHeight);
                    if (sampledBitmap == null) {
                        callback.onError(4);
                        return;
                    }
                    Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(sampledBitmap, -rotation);
                    sampledBitmap.recycle();
                    callback.onCaptured(rotatedBitmap);
                }
            }, handler);
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    takePicture();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    failed(null);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    failed(null);
                }
            }, handler);
        } catch (Exception e) {
            failed(e);
        }
    }

    private void takePicture() {
        try {
            cameraDevice.createCaptureSession(Collections.singletonList(imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            try {
                                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                                builder.addTarget(imageReader.getSurface());
                                builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                                session.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                                    @Override
                                    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                                        failed(null);
                                    }
                                }, handler);
                            } catch (CameraAccessException | RuntimeException e) {
                                failed(e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            failed(null);
                        }
                    }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            failed(e);
        }
    }

    private void failed(Exception e) {
        if (e != null) {
            log.error("Fail to take picture with camera2", e);
        }
        release();
        callback.onError(4);
    }

    private void release() {
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        capturing = false;
    }
}
