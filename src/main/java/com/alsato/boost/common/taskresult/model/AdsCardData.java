package com.alsato.boost.common.taskresult.model;

/**
 * An ad card; placement names the native ad placement it loads.
 */
public final class AdsCardData extends TaskResultData {
    public String placement;
}
