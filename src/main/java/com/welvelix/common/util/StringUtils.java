package com.welvelix.common.util;

import com.welvelix.common.crypto.CryptoUtils;

/**
 * String helpers.
 */
public final class StringUtils {

    /**
     * Uppercase MD5 hex of the text; null for null.
     */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        return CryptoUtils.md5Text(text);
    }
}
