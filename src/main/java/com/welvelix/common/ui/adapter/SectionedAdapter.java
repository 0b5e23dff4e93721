/*
 * Flattens a list of sections into RecyclerView rows, where each section contributes one group row
 * followed by its child rows. getItemCount returns a count cached by setItems. getItemType and
 * getItemPosition walk the sections to map a position to a row kind or to section and child
 * indexes. Subclasses supply child counts and create both holder kinds, and they bind only child
 * rows.
 */
package com.welvelix.common.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter<G, GVH extends RecyclerView.ViewHolder,
        CVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_GROUP = 1;
    private static final int VIEW_TYPE_CHILD = 2;

    /**
     * A non-static inner class, so each instance belongs to an adapter; an itemIndex of -1 marks a
     * group row.
     */
    public final class ItemPosition {
        public int sectionIndex;
        public int itemIndex;

        protected ItemPosition() {
            itemIndex = -1;
        }
    }

    private List<G> items;
    /**
     * One group row plus the child rows for each section, recomputed only in the constructor and
     * in setItems.
     */
    private int itemCount;

    public SectionedAdapter() {
        items = new ArrayList<G>();
        updateItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == VIEW_TYPE_GROUP
                ? createGroupViewHolder(parent) : createChildViewHolder(parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemPosition itemPosition = getItemPosition(position);

        // Bind the item
        if (itemPosition.itemIndex != -1) {
            // Group positions, where itemIndex is -1, get no bind call from this method.
            bindChildViewHolder((CVH) holder,
                    itemPosition.sectionIndex, itemPosition.itemIndex);
        }
    }

    /**
     * With child counts 1 and 2, group 0 is at row 0 with its child at 1, and group 1 is at row 2
     * with children at 3 and 4. Position 4 skips section 0, leaving count at 2, then sets count to
     * 3 and itemIndex to 1 in section 1.
     */
    public final ItemPosition getItemPosition(int position) {
        final ItemPosition itemPosition = new ItemPosition();
        int count = 0;

        for (final G section : items) {
            // 对应的是group的index
            if (position == count) {
                itemPosition.itemIndex = -1;
                return itemPosition;
            }

            count++;
            itemPosition.itemIndex = position - count;
            final int childCount = getChildCount(section);
            if (itemPosition.itemIndex < childCount) {
                return itemPosition;
            } else {
                count += childCount;
                itemPosition.sectionIndex++;
            }
        }

        return itemPosition;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int type = getItemType(position);

        if (type == VIEW_TYPE_GROUP) {
            return VIEW_TYPE_GROUP;
        } else {
            return VIEW_TYPE_CHILD;
        }
    }

    private void updateItemCount() {
        int itemCount = 0;
        for (G section: items) {
            itemCount += getChildCount(section) + 1;
        }
        this.itemCount = itemCount;
    }

    protected abstract int getChildCount(G section);

    protected abstract CVH createChildViewHolder(ViewGroup parent);

    protected abstract void bindChildViewHolder(CVH holder, int sectionIndex, int itemIndex);

    protected abstract GVH createGroupViewHolder(ViewGroup parent);


    public final int getSectionCount() {
        return items.size();
    }

    /**
     * Sets the sections in this adapter. The sections will
     * be displayed in the order that they are contained in the list.
     *
     * @param sections The sections for this adapter.
     */
    public final void setItems(List<G> sections) {
        this.items.clear();
        addItems(sections);
        updateItemCount();
    }

    private void addItems(List<G> sections) {
        if (sections != null) {
            this.items.addAll(sections);
        }
    }

    /**
     * Returns null instead of throwing for an index outside 0 to section count minus one.
     */
    public final G getItem(int sectionIndex) {
        if (sectionIndex >= 0 && sectionIndex < items.size()) {
            return items.get(sectionIndex);
        }
        return null;
    }

    /**
     * A section with no children returns nothing from its own pass, and the walk moves on. Values
     * above VIEW_TYPE_CHILD mark later children and are folded into VIEW_TYPE_CHILD by
     * getItemViewType. Positions past the last row throw IllegalStateException.
     */
    public final int getItemType(int position) {
        int count = 0;

        for (G section : items) {
            if (position == count) {
                return VIEW_TYPE_GROUP;
            }
            count++;
            if (position == count && getChildCount(section) > 0) {
                return VIEW_TYPE_CHILD;
            }
            count += getChildCount(section);
            if (position < count) {
                // Position belongs to a later child item of this section
                return VIEW_TYPE_CHILD  + 1;
            }
        }

        throw new IllegalStateException("Could not find item type for item position " + position);
    }
}
