/*
 * Checkable expandable group for one junk type; the path and items go to the parent group, the
 * same list reference is also kept here, and totalSize stays 0 until a caller sets it.
 */
package com.alsato.boost.junkclean.model;

import com.alsato.boost.common.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;

import java.util.List;

public class JunkCategory extends MultiCheckExpandableGroup {

    private List<JunkItem> items;
    public int type;
    public long totalSize = 0L;

    public JunkCategory(int type, String path, List<JunkItem> items) {
        super(path, items);
        this.type = type;
        this.items = items;
    }
}
