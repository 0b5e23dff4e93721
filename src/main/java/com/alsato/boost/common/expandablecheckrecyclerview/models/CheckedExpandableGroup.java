package com.alsato.boost.common.expandablecheckrecyclerview.models;

import java.util.List;

/**
 * A group whose children carry check boxes. The adapters keep the selection themselves.
 */
public abstract class CheckedExpandableGroup extends ExpandableGroup {
    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
    }
}
