/*
 * Groups RecycledFiles for an expandable, multi-checkable list under an empty title, with a
 * fileCount that the constructor takes as given rather than counting the list.
 */
package com.alsato.boost.whatsappcleaner.model;

import com.alsato.boost.common.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

public class RecycledFileGroup extends MultiCheckExpandableGroup {
    public int fileCount = 0;

    public RecycledFileGroup(int fileCount, List<RecycledFile> items) {
        super("", items);
        this.fileCount = fileCount;
    }
}
