/*
 * Base RecyclerView adapter that ignores selection changes until selectionMode is on. Subclasses
 * keep the selected set and report, through selectAll and toggleItemSelection, whether anything
 * changed; only then does the base refresh rows and call the listener.
 */
package com.alsato.boost.common.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Private marker; contains compares with equals, which for a plain Object is identity, so only
     * this payload matches.
     */
    private final static Object SELECTION_PAYLOAD = new Object();

    public SelectionListener selectionListener;
    public boolean selectionMode = false;

    protected final void notifySelectionChanged() {
        if (null != selectionListener) {
            selectionListener.onSelectModified(this);
        }
    }

    protected abstract boolean selectAll();

    public final void notifyAllSelectionChanged() {
        if (!selectionMode) {
            return;
        }

        if (selectAll()) {
            // Select-all rebinds every row, without a payload.
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    protected abstract boolean toggleItemSelection(int position);

    /**
     * Toggles the item at the position, then rebinds and notifies when the toggle took effect.
     */
    public final void notifyItemSelectionChanged(int position) {
        if (!selectionMode) {
            return;
        }

        if (toggleItemSelection(position)) {
            notifyItemChanged(position, SELECTION_PAYLOAD);
            notifySelectionChanged();
        }
    }

    public final void enterSelectionMode() {
        if (selectionMode) {
            return;
        }

        selectionMode = true;
        // Entering the mode tells the listener but rebinds no rows.
        notifySelectionChanged();
    }

    protected static boolean hasSelectionPayload(List<Object> payloads) {
        return payloads.contains(SELECTION_PAYLOAD);
    }

    public interface SelectionListener {

        void onSelectModified(SelectableAdapter selectableAdapter);

    }

}
