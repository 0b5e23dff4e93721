package com.alsato.boost.common.expandablecheckrecyclerview.listeners;

import com.alsato.boost.common.expandablecheckrecyclerview.models.CheckedExpandableGroup;

/**
 * Told when a child check box is tapped. wasChecked is the state the box had before the tap.
 */
public interface OnChildCheckChangedListener {
    void onChildCheckChanged(boolean wasChecked, CheckedExpandableGroup group, int childIndex);
}
