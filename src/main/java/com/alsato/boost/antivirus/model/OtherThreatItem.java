package com.alsato.boost.antivirus.model;

/**
 * Built from numbers rather than an icon, so icon stays null.
 */
public final class OtherThreatItem extends ThreatItem {

    public OtherThreatItem(String path, String packageName, int kind, int count) {
        super(path, packageName, kind, count);
    }
}
