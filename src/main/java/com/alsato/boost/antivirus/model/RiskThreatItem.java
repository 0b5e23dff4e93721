package com.alsato.boost.antivirus.model;

import android.graphics.drawable.Drawable;

/**
 * 扫描到的威胁项目
 */
public class RiskThreatItem extends ThreatItem {

    /**
     * Both constructors pass straight through; the icon form gets kind 2.
     */
    public RiskThreatItem(String path, String packageName, int count, int kind) {
        super(path, packageName, count, kind);
    }

    public RiskThreatItem(String path, String packageName, Drawable icon) {
        super(path, packageName, icon);
    }
}
