package com.alsato.boost.antivirus.model;

import android.graphics.drawable.Drawable;

/**
 * Base class for a scan finding; path and packageName may be null, as JunkScanItem shows.
 */
public class ThreatItem {

    ThreatItem(String path, String packageName, int count, int kind) {
        this.path = path;
        this.packageName = packageName;
        this.count = count;
        this.kind = kind;
    }

    /**
     * This form fixes kind at 2 and leaves count at 0.
     */
    ThreatItem(String path, String packageName, Drawable icon) {
        this.path = path;
        this.packageName = packageName;
        this.icon = icon;
        this.kind = 2;
    }

    public String path;

    public String packageName;

    public Drawable icon;

    public int kind;

    public int count;
}
