package com.welvelix.common.text;

import java.util.Locale;

/**
 * Sort keys for app labels: labels sort by letter, ignoring case and surrounding spaces.
 */
public final class SortKeyUtils {

    private SortKeyUtils() {
    }

    public static String getSortKey(String label) {
        return label.trim().toLowerCase(Locale.getDefault());
    }
}
