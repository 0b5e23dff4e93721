package com.alsato.boost.antivirus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描结果
 */
public final class ScanResult2 {

    public List<RiskThreatItem> riskThreats = new ArrayList<>();
    public List<RiskThreatItem> virusThreats = new ArrayList<>();
    public List<RiskThreatItem> suspiciousThreats = new ArrayList<>();
    public List<JunkScanItem> junkItems = new ArrayList<>();
    public List<OtherThreatItem> otherThreats = new ArrayList<>();

    /**
     * Counts risk, virus and suspicious items only; junk and other items are left out.
     */
    public int getTotalCount() {
        return riskThreats.size() + virusThreats.size() + suspiciousThreats.size();
    }

    public int getEmptyCount() { return junkItems.size(); }

    /**
     * The same as getTotalCount, minus the risk items: the apps found to be threats.
     */
    public int getAppAndCacheCount() { return virusThreats.size() + suspiciousThreats.size(); }
}
