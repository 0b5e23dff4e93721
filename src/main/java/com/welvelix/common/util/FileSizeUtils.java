package com.welvelix.common.util;

/**
 * Human-readable file sizes, as AndroidUtils.formatFileSize gives them (for example "1.5 KB").
 */
public final class FileSizeUtils {

    private FileSizeUtils() {
    }

    public static String formatSize(long size) {
        return AndroidUtils.formatFileSize(size);
    }

    public static String formatFileSize(long size) {
        return AndroidUtils.formatFileSize(size);
    }
}
