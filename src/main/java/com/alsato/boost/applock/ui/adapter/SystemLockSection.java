/*
 * Section whose count is the size of items, or zero when items is null.
 */
package com.alsato.boost.applock.ui.adapter;

import java.util.List;

public final class SystemLockSection extends CountableSection {

    public List<SystemLockItem> items;

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }
}
