/*
 * Models an expandable, multi-checkable list group of JunkFiles and tracks the selected ones in
 * its own set. copyGroups builds copies with new item lists and new selection sets, so selecting
 * or removing items in a copy leaves the original groups unchanged, while the JunkFile objects
 * themselves stay shared.
 */
package com.alsato.boost.whatsappcleaner.model;

import com.alsato.boost.common.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JunkGroup extends MultiCheckExpandableGroup {
    public List<JunkFile> items;
    public Set<JunkFile> selectedItems;

    public JunkGroup(String title, List<JunkFile> items) {
        super(title, items);
        this.items = items;
        // JunkFile does not override equals or hashCode, so the set matches files by object
        // identity, and selecting the same object twice keeps one entry.
        this.selectedItems = new HashSet();
    }

    public final void selectItem(JunkFile junkItem) {
        this.selectedItems.add(junkItem);
    }

    public final void deselectItem(JunkFile junkItem) {
        this.selectedItems.remove(junkItem);
    }

    public final void selectItems(Collection<JunkFile> junkItem) {
        this.selectedItems.addAll(junkItem);
    }

    public final void deselectItems(Collection<JunkFile> junkItem) {
        this.selectedItems.removeAll(junkItem);
    }

    public static List<JunkGroup> copyGroups(List<JunkGroup> originalGroups) {
        List<JunkGroup> origCopy = new ArrayList(originalGroups.size());
        for (JunkGroup originalGroup : originalGroups) {
            // Each copy gets its own ArrayList of the original items, so changes to the copy's
            // list do not reach the original.
            JunkGroup groupCopy = new JunkGroup(originalGroup.b, new ArrayList(originalGroup.items));
            groupCopy.selectItems(originalGroup.selectedItems);
            origCopy.add(groupCopy);
        }
        return origCopy;
    }
}
