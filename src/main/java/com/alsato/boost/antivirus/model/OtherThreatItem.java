package com.alsato.boost.antivirus.model;

/**
 * Built from an icon resource rather than an icon, so icon stays null.
 */
public final class OtherThreatItem extends ThreatItem {

    public OtherThreatItem(String name, String description, int iconResId, int type) {
        super(name, description, iconResId, type);
    }
}
