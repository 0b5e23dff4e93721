/*
 * Decodes a Base64 string, passes the bytes to the native func1 from the "alsato" library, and
 * returns its output as UTF-8 text. It returns null when the input is empty, the context is null,
 * or the native call gives null.
 */
package com.alsato.boost.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.welvelix.common.ThinkLog;

import java.io.UnsupportedEncodingException;

/**
 * Wraps the native "alsato" library and turns its byte output into a string.
 */
public class NativeLibHelper {

    static {
        // Runs once, when the class is first initialized; if the library cannot be loaded, the
        // class fails to initialize.
        System.loadLibrary("alsato");
    }

    private static final ThinkLog log = ThinkLog.getLogger(NativeLibHelper.class);

    public static String decryptToString(Context context, String encodedBase64) {
        if (TextUtils.isEmpty(encodedBase64)) {
            return null;
        }

        // Accepts input without padding or line breaks; malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        byte[] source = Base64.decode(encodedBase64, Base64.NO_WRAP | Base64.NO_PADDING);
        return decryptBytesToString(context, source);
    }

    private static String decryptBytesToString(Context context, byte[] source) {
        if (context == null || source == null) {
            return null;
        }

        // A null return from the native side becomes a null string.
        byte[] decrypted = func1(context, source, source.length);
        if (decrypted == null) {
            return null;
        }

        try {
            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
            return null;
        }
    }

    public static native byte[] func1(Context context, byte[] source, int sourceLen);
}
