package com.alsato.boost.antivirus.ui.result;

import com.alsato.boost.antivirus.model.JunkScanItem;

import java.util.List;

public final class JunkResultGroup extends ScanResultGroup {

    public List<JunkScanItem> mItems;

    @Override
    public int getItemCount() {
        // A group whose list was never set counts as empty.
        if (mItems == null) {
            return 0;
        }
        return mItems.size();
    }
}
