package com.alsato.boost.antivirus.model;

import android.graphics.drawable.Drawable;

/**
 * Base class for a scan finding; name and packageName may be null, as JunkScanItem shows.
 * Types: 0 realtime off, 1 clipboard risk, 2 app threat, 4 no threat, 5 clipboard empty, 7
 * realtime on. handlingType picks the action button's label (0, 1, 2; 3 for junk).
 */
public class ThreatItem {

    ThreatItem(String name, String description, int iconResId, int type) {
        this.name = name;
        this.description = description;
        this.iconResId = iconResId;
        this.type = type;
        this.handlingType = type;
    }

    /**
     * This form fixes type and handling at 2 (an app threat) and leaves the icon id at 0.
     */
    ThreatItem(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.type = 2;
        this.handlingType = 2;
    }

    public String name;

    public String description;

    public String packageName;

    public Drawable icon;

    public int iconResId;

    public int type;

    public int handlingType;
}
