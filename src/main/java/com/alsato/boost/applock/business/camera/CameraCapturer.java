package com.alsato.boost.applock.business.camera;

import android.graphics.Bitmap;
import android.view.Display;

/**
 * Takes one picture with a camera and hands it to the CaptureCallback.
 */
public interface CameraCapturer {

    /**
     * @param display    the display whose size and rotation fit the picture
     * @param lensFacing LensFacing.FRONT or LensFacing.BACK
     */
    void startCapture(Display display, int lensFacing);

    interface CaptureCallback {
        void onCaptured(Bitmap bitmap);

        /**
         * @param errorCode 3 when a capture is already running, 4 when the capture failed
         */
        void onError(int errorCode);
    }

    final class LensFacing {
        public static final int FRONT = 0;
        public static final int BACK = 1;

        private LensFacing() {
        }
    }
}
