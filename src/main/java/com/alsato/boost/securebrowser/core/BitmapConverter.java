/*
 * Encodes a Bitmap as PNG into an in-memory byte array.
 */
package com.alsato.boost.securebrowser.core;

import android.graphics.Bitmap;

import com.welvelix.common.ThinkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapConverter {

    private static final ThinkLog logger = ThinkLog.forTag(BitmapConverter.class.getSimpleName());

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        try {
            baos.close();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
