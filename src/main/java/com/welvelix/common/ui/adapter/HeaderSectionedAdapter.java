/*
 * Flattens an optional header plus a list of sections into RecyclerView positions, where each
 * section is a group row followed by its child rows. itemCount caches the number of section rows,
 * and getItemCount adds one for the header. getViewType and getItemPosition walk the sections to
 * map a position, after the header offset, to a row kind or to section and child indexes.
 * Subclasses supply child counts and create and bind the three holder kinds. setItems recomputes
 * the cached count, and setHeader sends its own change notification.
 */
package com.welvelix.common.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <H>     Header 类型
 * @param <HVH>   Header ViewHolder类型
 * @param <G>     Group 类型， Section时对应的类型
 * @param <GVH>   Group ViewHolder类型
 * @param <CVH>   Child ViewHolder类型
 */
public abstract class HeaderSectionedAdapter<H, HVH extends RecyclerView.ViewHolder, G,
        GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_GROUP = VIEW_TYPE_HEADER + 1;
    private static final int VIEW_TYPE_CHILD = VIEW_TYPE_GROUP + 1;

    /**
     * An itemIndex of -1 marks a group row; otherwise it is the child index inside sectionIndex.
     */
    public static final class ItemPosition {
        public int sectionIndex;
        public int itemIndex;

        public ItemPosition() {
            itemIndex = -1;
        }
    }

    private H header;
    private List<G> items;
    /**
     * Cached total of one group row plus the child rows for each section, not counting the header.
     * Only updateItemCount writes it, so it reflects child counts as of the last setItems.
     */
    private int itemCount;

    public HeaderSectionedAdapter() {
        items = new ArrayList<G>();
        updateItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return createHeaderViewHolder(parent);
        } else if (viewType == VIEW_TYPE_GROUP) {
            return createGroupViewHolder(parent);
        } else {
            return createChildViewHolder(parent);
        }
    }

    public final void setHeader(H header) {
        // The previous state is read before assignment so the notification matches the change: an
        // insert when a header is added, a removal when it is cleared, otherwise a change at 0.
        boolean hasHeader = hasHeader();

        this.header = header;

        if (!hasHeader) {
            if (header != null) {
                notifyItemInserted(0);
            }
        } else if (header == null) {
            notifyItemRemoved(0);
        } else {
            notifyItemChanged(0);
        }
    }

    private boolean hasHeader() {
        return header != null;
    }

    public final int getHeaderCount() {
        return (hasHeader() ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getHeaderCount()) {
            // With a header, position 0 is the header, and every later position is shifted down by
            // one before the section lookup.
            bindHeaderViewHolder((HVH) holder, header);
            return;
        }

        final ItemPosition itemPosition = getItemPosition(position - getHeaderCount());

        // Bind the item
        if (itemPosition.itemIndex == -1) {
            bindGroupViewHolder((GVH) holder, itemPosition.sectionIndex);
        } else {
            bindChildViewHolder((CVH) holder,
                    itemPosition.sectionIndex, itemPosition.itemIndex);
        }
    }

    /**
     * Takes a position that excludes the header. With child counts 2, 0, 3, position 5 passes
     * section 0 (rows 0 to 2) and section 1 (row 3), then lands in section 2 at count 5, giving
     * sectionIndex 2 and itemIndex 0. Position 3 gives section 1 as a group. A position past the
     * end returns sectionIndex equal to the section count.
     */
    public final ItemPosition getItemPosition(int position) {
        final ItemPosition itemPosition = new ItemPosition();
        int count = 0;

        for (final G section : items) {
            if (position == count) {
                itemPosition.itemIndex = -1;
                return itemPosition;
            }

            count++;
            // Computed before the range check, so on a match it already holds the index relative
            // to this section's first child.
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
        return itemCount + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // getViewType returns a value above VIEW_TYPE_CHILD for later children; every value other
        // than header and group collapses to VIEW_TYPE_CHILD here.
        int type = getViewType(position);

        if (type == VIEW_TYPE_HEADER) {
            return VIEW_TYPE_HEADER;
        } else if (type == VIEW_TYPE_GROUP) {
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

    protected abstract void bindGroupViewHolder(GVH holder, int groupIndex);

    protected abstract int getChildCount(G section);

    protected abstract CVH createChildViewHolder(ViewGroup parent);

    protected abstract void bindChildViewHolder(CVH holder, int sectionIndex, int itemIndex);

    protected abstract void bindHeaderViewHolder(HVH holder, H header);

    protected abstract GVH createGroupViewHolder(ViewGroup parent);

    protected abstract HVH createHeaderViewHolder(ViewGroup parent);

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
        // Copies the given elements into the adapter's own list, so later changes to the caller's
        // list are not seen. A null argument leaves no sections.
        this.items.clear();
        addItems(sections);
        updateItemCount();
    }

    private void addItems(List<G> sections) {
        if (sections != null) {
            this.items.addAll(sections);
        }
    }

    public final G getItem(int position) {
        return items.get(position);
    }

    /**
     * Positions here are absolute, header included. The first child of a section returns
     * VIEW_TYPE_CHILD and later children return VIEW_TYPE_CHILD + 1. A position beyond the last
     * row throws IllegalStateException.
     */
    protected final int getViewType(int position) {
        if (position < getHeaderCount()) {
            return VIEW_TYPE_HEADER;
        }

        int sectionPosition = position - getHeaderCount();
        int count = 0;

        for (G section : items) {
            if (sectionPosition == count) {
                return VIEW_TYPE_GROUP;
            }
            count++;
            if (sectionPosition == count && getChildCount(section) > 0) {
                return VIEW_TYPE_CHILD;
            }
            count += getChildCount(section);
            if (sectionPosition < count) {
                // Position belongs to a later child item of this section
                return VIEW_TYPE_CHILD  + 1;
            }
        }

        throw new IllegalStateException("Could not find item type for item position " + position);
    }
}
