package com.alsato.boost.common.expandablecheckrecyclerview.models;

import java.util.List;

/**
 * A checked group in which any number of children may be checked.
 */
public class MultiCheckExpandableGroup extends CheckedExpandableGroup {
    public MultiCheckExpandableGroup(String title, List items) {
        super(title, items);
    }
}
