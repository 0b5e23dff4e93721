/*
 * Works the torch through the legacy android.hardware.Camera API. Turning it on opens the default
 * camera, sets torch flash mode, runs preview with autofocus and takes a partial wake lock.
 * Turning it off sets flash off, stops preview, releases the camera and drops the wake lock. The
 * camera stays open for as long as the torch is lit. The wake lock field lives in TorchController,
 * so the inherited releaseWakeLock can drop it.
 */
package com.alsato.boost.toolbar.a.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.PowerManager;

import com.welvelix.common.ThinkLog;

public class CameraTorch extends TorchController implements Camera.AutoFocusCallback {

    private static final ThinkLog torchLogger = ThinkLog.getLogger(CameraTorch.class);

    private Context context;
    private Camera camera;
    private PackageManager packageManager;
    private boolean torchOn;


    public CameraTorch(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.torchOn = false;
    }


    @Override
    public final boolean isSupported() {
        // Only checks the device feature flag; no camera is opened here.
        return this.packageManager.hasSystemFeature("android.hardware.camera.flash");
    }

    @Override
    public final boolean isOn() {
        return this.torchOn;
    }

    @Override
    public final void toggle() {
        if (!this.torchOn) {
            try {
                // Camera.open() returns null when there is no back-facing camera. The
                // NullPointerException that follows lands in the catch block below.
                this.camera = Camera.open();

                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                // The flash mode is applied while preview is stopped, and preview then stays
                // running for as long as the torch is on.
                this.camera.startPreview();
                this.camera.stopPreview();
                this.camera.setParameters(parameters);
                this.camera.startPreview();
                // Passes this object as the callback, and its onAutoFocus does nothing.
                this.camera.autoFocus(this);

                // Reached only if every step above succeeded. On any exception the camera is
                // released and nulled, any held wake lock is dropped, and torchOn stays false.
                torchOn = true;
                acquireWakeLock(context);
            } catch (Exception e) {
                torchLogger.error("Failed to turn on torch, e: ", e);
                if (this.camera != null) {
                    this.camera.release();
                    this.camera = null;
                }
                releaseWakeLock();
            }
        } else {
            try {
                // This return still runs the finally block, so a held wake lock is released even
                // when there is no camera.
                if (this.camera == null) {
                    return;
                }
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.camera.setParameters(parameters);
                this.camera.cancelAutoFocus();
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;

                // If any step above throws, torchOn stays true and the camera reference may remain
                // set. The finally block releases the wake lock either way.
                torchOn = false;
            } catch (Exception e) {
                torchLogger.error("Failed to turn off torch, release camera.", e);
            } finally {
                releaseWakeLock();
            }
        }
    }

    @Override
    public void onAutoFocus(boolean b, Camera camera) {
        //Do nothing
    }

    /**
     * Creates the partial wake lock once and reuses it. The acquire has no timeout, so the lock
     * stays held until releaseWakeLock. The isHeld check matters because wake locks are reference
     * counted by default; acquiring twice would need two releases.
     */
    private void acquireWakeLock(Context context) {
        try {
            if (this.wakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fancy:flashlight");
                }
            }
            if (this.wakeLock != null && !this.wakeLock.isHeld()) {
                this.wakeLock.acquire();
            }
        } catch (Exception e) {
            // Uses the logger inherited from TorchController.
            logger.error(e);
        }
    }
}
