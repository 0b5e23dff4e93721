package com.alsato.boost.antivirus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描结果
 */
public final class ScanResult2 {

    public List<RiskThreatItem> apkItems = new ArrayList<>();
    public List<RiskThreatItem> appItems = new ArrayList<>();
    public List<RiskThreatItem> cacheItems = new ArrayList<>();
    public List<JunkScanItem> emptyItems = new ArrayList<>();
    public List<OtherThreatItem> countItems = new ArrayList<>();

    /**
     * Counts APK, app and cache risks only; empty and count items are left out.
     */
    public int getTotalCount() {
        return apkItems.size() + appItems.size() + cacheItems.size();
    }

    public int getEmptyCount() { return emptyItems.size(); }

    /**
     * The same as getTotalCount, minus the APK items.
     */
    public int getAppAndCacheCount() { return appItems.size() + cacheItems.size(); }
}
