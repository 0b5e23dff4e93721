package com.welvelix.common.push;

/**
 * Receives the actions routed by PushBroadcastReceiver. Each method runs only for its matching
 * "action" value.
 */
public interface PushCallback {

    String getAction();

    /**
     * Implement this method to receive Notify Remind message
     */
    void onNotifyRemind();

    /**
     * Implement this method to receive Christmas Sale message
     */
    void onChristmasSale();

    /**
     * Implement this method to receive Spring Festival Sale message
     */
    void onSpringFestivalSale();

    /**
     * Implement this method to receive Custom Action message
     *
     * @param action
     *         value for "action" key
     */
    void onCustomAction(String action);
}
