/*
 * Host app settings read when fetching promotions and opening promoted apps.
 */
package com.welvelix.common.ad.think;

public interface PromotionConfig {
    String getProductCode();
    String getRegion();
    String getAppVersion();
    int getAppVersionCode();
    boolean isTestEnvironment();
    boolean shouldUseBrowser();
}
