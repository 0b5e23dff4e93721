package com.welvelix.feature;

import android.content.Context;

import java.util.List;

/**
 * Collects the data of one feature for the daily report. FeatureReporter asks each registered
 * handler once per report.
 */
public interface FeatureHandler {

    /**
     * Null or an empty list means nothing to report for this feature.
     */
    List<FeatureData> getFeatureDataList(Context context);

    /**
     * One reported value, sent as an event parameter under its key.
     */
    final class FeatureData {
        public final String key;
        public final String value;

        public FeatureData(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
