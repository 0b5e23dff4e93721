package com.alsato.boost.common.expandablecheckrecyclerview;

import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * The name some adapters use for ExpandableRecyclerAdapter.
 */
public abstract class CheckableChildRecyclerViewAdapter extends ExpandableRecyclerAdapter {
    public CheckableChildRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }
}
