package com.alsato.boost.securebrowser.model;

/**
 * Plain data holder with public fields and no behaviour.
 */
public final class HistoryRecord {
    public String url;
    public String title;
    public int visitCount;
    public long id;
    // Drawable shown for a built-in bookmark.
    public int iconResId;
}
