/*
 * Holds one lazily created controller whose constructor sets up the shared FeatureReporter. It
 * installs a sender that forwards events to analytics with a "DailyReport_" prefix, registers the
 * preference handler and opens the "dr_config" preference store. Callers later add more handlers
 * and record the install time through updateFeatures. All of this setup runs in the constructor,
 * so it exists only after getInstance has been called once.
 */
package com.welvelix.common.dailyreport;

import com.welvelix.common.PreferenceStore;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.feature.DataSender;
import com.welvelix.feature.FeatureHandler;
import com.welvelix.feature.FeatureReporter;

import java.util.Map;

public class DailyReportController {

    private static DailyReportController instance;
    public static final ThinkLog logger = ThinkLog.forTag("DRController");

    public static DailyReportController getInstance() {
        // The check is repeated under the class lock, so two threads making the first call at the
        // same time build only one controller.
        if(instance == null) {
            synchronized (DailyReportController.class) {
                if(instance == null) {
                    instance = new DailyReportController();
                }
            }
        }
        return instance;
    }

    /**
     * Example: an event "Show" goes to analytics as "DailyReport_Show", and the data map is passed
     * on as given.
     */
    private static final DataSender reportListener = new DataSender(){

        @Override
        public void sendEvent(String event, Map<String, String> dataMap){
            AnalyticsManager.getInstance().sendEvent("DailyReport_" + event, dataMap);
        }
    };

    public PreferenceStore configStore;
    /**
     * Stays 0 until updateFeatures sets it.
     */
    public long installTime;

    private DailyReportController() {
        // This assigns the reporter's sender field, so it replaces any sender that was set before
        // this constructor ran.
        FeatureReporter.getInstance().dataSender = reportListener;

        FeatureReporter.getInstance().registerFeatureHandler("PreferenceReport", new PreferenceReportHandler());

        configStore = new PreferenceStore("dr_config");
    }

    public final void updateFeatures(Map<String, FeatureHandler> handlerMap, long installTime){
        // A null handlerMap throws. installTime changes only after every handler is registered.
        for(String handlerName : handlerMap.keySet()){
            FeatureReporter.getInstance().registerFeatureHandler(handlerName, handlerMap.get(handlerName));
        }
        this.installTime = installTime;
    }
}
