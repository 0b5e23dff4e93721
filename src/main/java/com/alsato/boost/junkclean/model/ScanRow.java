/*
 * Scan result row holding level, group, texts, path and item count; rows start checked.
 */
package com.alsato.boost.junkclean.model;

import java.util.Locale;

public final class ScanRow {
    public int groupId;
    public int level;
    public String title;
    public String summary;
    public String detail;
    public String filePath;
    public int itemCount;
    public boolean checked = true;

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII on any device locale.
        return String.format(Locale.US, "%d, %d, %s, %s, %s",
                level, groupId, title, summary, filePath);
    }
}
