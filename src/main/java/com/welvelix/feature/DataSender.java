package com.welvelix.feature;

import java.util.Map;

/**
 * Sends the data FeatureReporter collected for one feature as an analytics event.
 */
public interface DataSender {

    void sendEvent(String event, Map<String, String> dataMap);
}
