package com.welvelix.common.ui.thinklist;

import java.util.List;

/**
 * The rows a ThinkList shows, in order.
 */
public class ThinkItemAdapter {

    private final List<ThinkItem> items;

    public ThinkItemAdapter(List<ThinkItem> items) {
        this.items = items;
        for (ThinkItem item : items) {
            item.adapter = this;
        }
    }

    public int getCount() {
        return items.size();
    }

    public ThinkItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The first row created with this id, or null.
     */
    public ThinkItem findItemById(int thinkItemId) {
        for (ThinkItem item : items) {
            if (item.getThinkItemId() == thinkItemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Called before a row's own click listener.
     */
    void onItemClicked(ThinkItem item) {
    }
}
