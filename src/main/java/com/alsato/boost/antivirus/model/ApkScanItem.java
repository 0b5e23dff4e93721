package com.alsato.boost.antivirus.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app found to be a threat: name and packageName are its package, summary the threat
 * name and description the threat description.
 */
public final class ApkScanItem extends RiskThreatItem {

    /**
     * Kept apart from the inherited description field; the icon constructor sets type 2.
     */
    public String summary;

    public ApkScanItem(String packageName, String threatName, String threatDescription, Drawable icon) {
        this(packageName, packageName, icon);
        this.summary = threatName;
        this.description = threatDescription;
    }

    private ApkScanItem(String name, String packageName, Drawable icon) {
        super(name, packageName, icon);
    }
}
