package com.alsato.boost.antivirus.model;

import android.graphics.drawable.Drawable;

public final class ApkScanItem extends RiskThreatItem {

    /**
     * Kept apart from the inherited path field; the icon constructor sets kind 2.
     */
    public String mPath;

    public ApkScanItem(String path, String packageName, String apkPath, Drawable icon) {
        this(path, packageName, icon);
        this.mPath = apkPath;
    }

    private ApkScanItem(String path, String packageName, Drawable icon) {
        super(path, packageName, icon);
    }
}
