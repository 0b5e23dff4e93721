package com.welvelix.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL query helpers.
 */
public final class UrlUtils {

    /**
     * URL-encodes the value as UTF-8. A null value gives an empty string.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
