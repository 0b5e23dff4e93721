package com.alsato.boost.common.expandablecheckrecyclerview.models;

import java.util.List;

/**
 * A titled group of child items. items and children, and title and b, are the same values under
 * the names the adapters use.
 */
public class ExpandableGroup {
    public String title;
    public String b;
    public List items;
    public List children;

    public ExpandableGroup(String title, List items) {
        this.title = title;
        this.b = title;
        this.items = items;
        this.children = items;
    }

    public String getTitle() {
        return title;
    }

    public List getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
