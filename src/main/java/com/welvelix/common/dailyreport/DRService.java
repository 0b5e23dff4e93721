/*
 * Runs as queued background work that reads the daily-report remote config, takes its feature ids,
 * drops them when the running app's version code is under the configured minimum, and hands the
 * rest to FeatureReporter with this service as context. The config is read again on every run, so
 * a changed config takes effect on the next enqueue.
 */
package com.welvelix.common.dailyreport;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.feature.FeatureReporter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DRService extends JobIntentService {
    private static final ThinkLog logger = ThinkLog.forTag("DRService");

    public static void enqueue(Context context) {
        final Intent intent = new Intent(context, DRService.class);
        // Every call uses the same fixed job id, as JobIntentService expects one id per service
        // class; work queued under it is handled one item at a time by onHandleWork.
        enqueueWork(context, DRService.class, 2018112209, intent);
    }

    @Override
    public final void onHandleWork(Intent intent){
        String[] reportedFeatureIds;
        ConfigObject drConfig = DailyReportConfig.getConfig();
        if(drConfig == null){
            reportedFeatureIds = null;
        } else {
            reportedFeatureIds = drConfig.getStringArray(DailyReportConfig.FEATURE_IDS);
        }
        // A missing config, a missing id array and an empty array all end in the "No ids to
        // report" branch, and the reporter is not called.
        if(reportedFeatureIds != null && reportedFeatureIds.length > 0) {
            AndroidUtils.VersionInfo runningVersionInfo = AndroidUtils.getVersionInfo(getApplicationContext(), getPackageName());
            // A HashSet is used in both branches, so ids listed twice in the config are reported
            // once.
            Set<String> featureIds;
            // When the package's version info can't be read, the version check is skipped and
            // every configured id is reported.
            if (runningVersionInfo != null) {
                featureIds = new HashSet<>();
                for (String featureId : reportedFeatureIds) {
                    // The minimum is the same for every id, so either all ids pass or all are
                    // dropped. With version code 40 and minimum 50 the set ends empty, and
                    // reportFeatures is still called with it. A minimum of 0 or less turns the
                    // check off.
                    long minVersionCode = DailyReportConfig.getMinVersionCode();
                    if (minVersionCode > 0 && runningVersionInfo.versionCode < minVersionCode) {
                        logger.notice("Less than the min version code. FeatureId: " + featureId + ", MinVersionCode: " + minVersionCode);
                        continue;
                    }
                    featureIds.add(featureId);
                }
            } else {
                featureIds = new HashSet<>(Arrays.asList(reportedFeatureIds));
            }
            FeatureReporter.getInstance().reportFeatures(DRService.this, featureIds);
        } else {
            logger.notice("No ids to report");
        }
    }
}
