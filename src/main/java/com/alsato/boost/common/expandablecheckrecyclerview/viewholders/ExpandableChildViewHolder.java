package com.alsato.boost.common.expandablecheckrecyclerview.viewholders;

import android.view.View;

/**
 * The name ExpandableRecyclerAdapter's subclasses use for CheckableChildViewHolder.
 */
public abstract class ExpandableChildViewHolder extends CheckableChildViewHolder {
    public ExpandableChildViewHolder(View itemView) {
        super(itemView);
    }
}
