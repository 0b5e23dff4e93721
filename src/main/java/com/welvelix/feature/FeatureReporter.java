/*
 * Lazily created shared registry that maps feature ids to handlers. On request, it collects
 * key/value data from each requested feature's handler and passes it to a DataSender, one event
 * per feature. reportFeatures needs a sender assigned to the public dataSender field beforehand.
 * It returns early when the id set is empty, the sender is unset, or no handlers are registered.
 */
package com.welvelix.feature;

import android.content.Context;

import com.welvelix.common.ThinkLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeatureReporter {
    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("210A0E102A1513350A1F0B2D133508011B16300B1A021D"));

    private Map<String, FeatureHandler> featureHandlers;
    public DataSender dataSender;

    private static FeatureReporter sFeatureReporter;

    /**
     * Creates the instance on the first call, checking again inside the class lock so that
     * concurrent first calls build only one.
     */
    public static FeatureReporter getInstance() {
        if (sFeatureReporter == null) {
            synchronized (FeatureReporter.class) {
                if (sFeatureReporter == null) {
                    sFeatureReporter = new FeatureReporter();
                }
            }
        }

        return sFeatureReporter;
    }

    private FeatureReporter() {
        featureHandlers = new HashMap<>();
    }

    public final void registerFeatureHandler(String featureId, FeatureHandler handler) {
        // Registering the same id again replaces the earlier handler.
        featureHandlers.put(featureId, handler);
    }

    public final void reportFeatures(Context context, Set<String> featureIdsToReport) {
        if (featureIdsToReport.size() <= 0) {
            logger.debug("featureIdsToReport is null or empty");
            return;
        }

        // The public field is read once into a local, so the null check and every send in the loop
        // use the same sender even if the field is reassigned.
        DataSender dataSender = this.dataSender;
        if (dataSender == null) {
            logger.debug("dataSender is null");
            return;
        }

        if (featureHandlers == null || featureHandlers.size() <= 0) {
            logger.debug("mFeatureHandlers is null or empty");
            return;
        }

        // Collect the data of each feature and hand it to the data sender
        for (String featureId : featureIdsToReport) {
            // An id with no handler is logged and skipped, and the remaining ids are still
            // reported.
            if (featureHandlers.get(featureId) == null) {
                logger.notice("No mapped feature handler, featureId: " + featureId);
                continue;
            }

            // Get feature data list
            List<FeatureHandler.FeatureData> featureDataList =
                    featureHandlers.get(featureId).getFeatureDataList(context.getApplicationContext());

            if (featureDataList != null && featureDataList.size() > 0) {
                // Duplicate keys in one feature's list keep the last value; for example, entries
                // a=1 then a=2 send a=2.
                Map<String, String> params = new HashMap<>();
                for (FeatureHandler.FeatureData featureData : featureDataList) {
                    params.put(featureData.key, featureData.value);
                }
                dataSender.sendEvent(featureId, params);
            } else {
                // A null or empty data list sends no event for that feature.
                logger.detail("No data for featureId: " + featureId);
            }
        }
    }
}
