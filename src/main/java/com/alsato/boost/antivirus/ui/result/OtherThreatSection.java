/*
 * Result group for other threat items. getItemCount treats a null list as zero items rather than
 * failing.
 */
package com.alsato.boost.antivirus.ui.result;

import com.alsato.boost.antivirus.model.OtherThreatItem;

import java.util.List;

/**
 * 其他威胁类别
 */
public final class OtherThreatSection extends ScanResultGroup {

    public List<OtherThreatItem> threats;

    @Override
    public int getItemCount() {
        if (threats == null) {
            return 0;
        }
        return threats.size();
    }
}
