package com.alsato.boost.applock.business.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsato.boost.common.config.BitmapUtils;
import com.welvelix.common.ThinkLog;

public class BitmapDecoder {
    private static final ThinkLog log = ThinkLog.getLogger(BitmapDecoder.class);

    private BitmapDecoder() {
    }

    /**
     * Returns null when data is null, cannot be decoded, or runs out of memory. Errors are logged
     * and never thrown.
     */
    public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // Calculate inSampleSize
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth * reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        } catch (OutOfMemoryError e) {
            log.error("Out of memory when generate drawable from uri", e);
        } catch (Exception e) {
            log.debug(e.getMessage());
        }

        return bitmap;
    }
}
