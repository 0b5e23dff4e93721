package com.alsato.boost.common.expandablecheckrecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A group row. A tap on the row expands or collapses its group; expand/collapse (also named
 * animateExpand/animateCollapse) let a subclass animate the change.
 */
public abstract class ExpandableGroupViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /** Toggles the group at a flat position and returns whether it is now expanded. */
    public interface OnGroupClickListener {
        boolean onGroupClick(int flatPos);
    }

    public OnGroupClickListener groupClickListener;

    public ExpandableGroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (groupClickListener == null) {
            return;
        }
        if (groupClickListener.onGroupClick(getAdapterPosition())) {
            expand();
        } else {
            collapse();
        }
    }

    public void expand() {
        animateExpand();
    }

    public void collapse() {
        animateCollapse();
    }

    public void animateExpand() {
    }

    public void animateCollapse() {
    }
}
