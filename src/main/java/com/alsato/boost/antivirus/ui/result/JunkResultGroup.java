/*
 * Result group for junk items. getItemCount treats a null list as zero items rather than failing.
 */
package com.alsato.boost.antivirus.ui.result;

import com.alsato.boost.antivirus.model.JunkScanItem;

import java.util.List;

public final class JunkResultGroup extends ScanResultGroup {

    public List<JunkScanItem> threats;

    @Override
    public int getItemCount() {
        if (threats == null) {
            return 0;
        }
        return threats.size();
    }
}
