/*
 * Result group for risk threat items. getItemCount treats a null list as zero items rather than
 * failing.
 */
package com.alsato.boost.antivirus.ui.result;

import com.alsato.boost.antivirus.model.RiskThreatItem;

import java.util.List;

/**
 * 风险威胁类别
 */
public final class RiskThreatSection extends ScanResultGroup {

    public List<RiskThreatItem> threats;

    @Override
    public int getItemCount() {
        if (threats == null) {
            return 0;
        }
        return threats.size();
    }
}
