package com.alsato.boost.antivirus.model;

import android.graphics.drawable.Drawable;

/**
 * 扫描到的威胁项目
 */
public class RiskThreatItem extends ThreatItem {

    /**
     * Both constructors pass straight through; the icon form gets type 2.
     */
    public RiskThreatItem(String name, String description, int iconResId, int type) {
        super(name, description, iconResId, type);
    }

    public RiskThreatItem(String name, String packageName, Drawable icon) {
        super(name, packageName, icon);
    }
}
