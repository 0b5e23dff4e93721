package com.welvelix.license.billing;

/**
 * Prefixes of the upgrade screen's analytics events; the screen's source name follows.
 */
public final class TrackConstants {
    public static final String CLICK_UPGRADE_EVENT_PREFIX = "click_upgrade_pro_";
    public static final String VIEW_UPGRADE_EVENT_PREFIX = "view_upgrade_pro_";
    public static final String UPGRADED_EVENT_PREFIX = "upgraded_pro_";

    private TrackConstants() {
    }
}
