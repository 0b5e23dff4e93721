/*
 * Converts between hex strings and byte arrays. Parsing accepts either letter case, and bytesToHex
 * writes uppercase, two digits per byte.
 */
package com.welvelix.common.util;

import com.welvelix.common.ThinkLog;

public final class HexUtils {

    private static final ThinkLog log = ThinkLog.forTag(ThinkLog.decodeTag("25161B011E150406163A10360B05"));

    /**
     * Maps one hex digit to 0-15. Any other char throws NumberFormatException.
     */
    private static byte hexCharToByte(final char c) {
        byte b;
        if (c >= '0' && c <= '9') {
            b = (byte)(c - '0');
        }
        else if (c >= 'a' && c <= 'f') {
            b = (byte)(c - 'a' + 10);
        }
        else {
            if (c < 'A' || c > 'F') {
                throw new NumberFormatException("Wrong hex number: " + c);
            }
            b = (byte)(c - 'A' + 10);
        }
        return b;
    }

    public static byte[] hexToBytes(final String s) {
        // Two chars per byte, so a trailing odd char is not read.
        final int byteCount = s.length() / 2;
        final byte[] array = new byte[byteCount];
        for (int i = 0; i < byteCount; ++i) {
            final int offset = i * 2;
            final char char1 = s.charAt(offset);
            final char char2 = s.charAt(offset + 1);
            try {
                array[i] = (byte)(hexCharToByte(char1) * '\u0010' + hexCharToByte(char2));
            }
            catch (Exception ex) {
                // Logs the whole input, then rethrows the same exception.
                HexUtils.log.error("hexToByte str:" + s);
                throw ex;
            }
        }
        return array;
    }

    public static String bytesToHex(final byte[] array) {
        if (array == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(array.length * 2);
        for (final byte b : array) {
            // High nibble first. Masking with 0xF undoes sign extension, so byte -1 gives "FF".
            sb.append("0123456789ABCDEF".charAt((b >> 4 & 0xF)));
            sb.append("0123456789ABCDEF".charAt(b & 0xF));
        }
        return sb.toString();
    }
}
