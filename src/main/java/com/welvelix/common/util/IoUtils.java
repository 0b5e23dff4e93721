package com.welvelix.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class IoUtils {

    /**
     * A null argument is ignored, and an IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing to do: the stream is done with either way.
        }
    }

    /**
     * Reads both streams to their end and compares them byte by byte. Neither stream is closed.
     */
    public static boolean isContentEqual(InputStream in1, InputStream in2) throws IOException {
        byte[] buf1 = new byte[4096];
        byte[] buf2 = new byte[4096];
        while (true) {
            int len1 = readFully(in1, buf1);
            int len2 = readFully(in2, buf2);
            if (len1 != len2) {
                return false;
            }
            for (int i = 0; i < len1; i++) {
                if (buf1[i] != buf2[i]) {
                    return false;
                }
            }
            if (len1 < buf1.length) {
                return true;
            }
        }
    }

    // Fills the buffer unless the stream ends first; returns the number of bytes read.
    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int len = in.read(buf, total, buf.length - total);
            if (len < 0) {
                break;
            }
            total += len;
        }
        return total;
    }
}
