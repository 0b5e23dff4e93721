/*
 * Reads the daily-report section of the remote config, a JSON object under the "com_DailyReport"
 * key, and the minimum app version code it sets.
 */
package com.welvelix.common.dailyreport;

import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;

public final class DailyReportConfig {

    // DailyReport配置变量名称
    public static final String FEATURE_IDS = "FeatureIds";
    public static final String MIN_APP_VERSION_CODE = "MinAppVersionCode";

    public static ConfigObject getConfig() {

        return RemoteConfigManager.getInstance().getJsonObject(new RemoteConfigKey("com_DailyReport"));
    }

    /**
     * Returns 0 when there is no daily-report config, which callers treat as no minimum.
     */
    public static long getMinVersionCode(){
        ConfigObject drConfig = DailyReportConfig.getConfig();
        if(drConfig == null){
            return 0;
        } else {
            return drConfig.getLong(MIN_APP_VERSION_CODE);
        }
    }
}
