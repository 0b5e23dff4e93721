package com.welvelix.common.permissionguide;

import android.content.Context;

/**
 * Holds the app information the guide dialogs show.
 */
public final class PermissionGuideManager {

    private static volatile PermissionGuideManager instance;

    private GuideInfo guideInfo;

    private PermissionGuideManager() {
    }

    public static PermissionGuideManager getInstance() {
        if (instance == null) {
            synchronized (PermissionGuideManager.class) {
                if (instance == null) {
                    instance = new PermissionGuideManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gives the guides the information of the app the context belongs to.
     */
    public void init(Context context) {
        if (guideInfo == null) {
            guideInfo = new GuideInfo(context);
        }
    }

    public GuideInfo getGuideInfo() {
        return guideInfo;
    }
}
