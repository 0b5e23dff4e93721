/*
 * Works the torch through camera2's CameraManager torch mode, on the first back-facing camera that
 * reports a flash. isSupported looks up that camera and stores its id, and toggle only acts once
 * an id is set, so isSupported must succeed before toggle can switch anything. torchOn changes
 * only after setTorchMode returns without throwing.
 */
package com.alsato.boost.toolbar.a.a;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.welvelix.common.ThinkLog;

public class Camera2Torch extends TorchController {

    private static final ThinkLog torchLogger = ThinkLog.getLogger(Camera2Torch.class);

    private CameraManager cameraManager;
    private String cameraId;
    private boolean torchOn;


    public Camera2Torch(Context context) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.cameraId = null;
        this.torchOn = false;
    }

    /**
     * Checks the camera ids in the order the system lists them and returns the first one that has
     * both an available flash and a back-facing lens. It returns null if no camera matches or if
     * access throws. Each id's characteristics are fetched twice, once per key.
     */
    private static String findFlashCameraId(CameraManager cameraManager) {
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                Boolean isFlashAvailable = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                if (isFlashAvailable != null && isFlashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    return cameraId;
                }
            }
        } catch (CameraAccessException | java.lang.AssertionError e) {
            torchLogger.error(e);
        }
        return null;
    }

    @Override
    public final boolean isSupported() {
        // Kept as a boxed Boolean because get may return null for a missing key; the return
        // statement maps null to false.
        Boolean isFlashSupported = false;
        // Cleared first, so a failed lookup leaves toggle with no camera to act on.
        this.cameraId = null;

        try {
            this.cameraId = findFlashCameraId(this.cameraManager);
            if (this.cameraId != null) {
                isFlashSupported = cameraManager.getCameraCharacteristics(this.cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }
        } catch (CameraAccessException e) {
            torchLogger.error(e);
        }
        return isFlashSupported != null ? isFlashSupported : false;
    }

    @Override
    public final boolean isOn() {
        return this.torchOn;
    }

    @Override
    public final void toggle() {
        // If setTorchMode throws, torchOn is left unchanged, so the next toggle tries the same
        // direction again.
        if (!this.torchOn) {
            if (this.cameraManager != null && this.cameraId != null) {
                try {
                    this.cameraManager.setTorchMode(this.cameraId, true);
                    this.torchOn = true;
                } catch (CameraAccessException | IllegalArgumentException e) {
                    torchLogger.error(e);
                }
            }
        } else if (this.cameraManager != null && this.cameraId != null) {
            try {
                this.cameraManager.setTorchMode(this.cameraId, false);
                this.torchOn = false;
            } catch (CameraAccessException | IllegalArgumentException e) {
                torchLogger.error(e);
            }
        }
    }
}
