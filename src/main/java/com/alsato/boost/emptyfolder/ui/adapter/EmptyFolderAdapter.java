/*
 * Adapts the list of empty-folder paths for a RecyclerView, numbering the rows from 1. Callers
 * replace the public items list directly, and row IDs come from the path's hash.
 */
package com.alsato.boost.emptyfolder.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.alsato.boost.prime.R;

import java.util.ArrayList;
import java.util.List;

public final class EmptyFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<EmptyFolderItem> items = new ArrayList<>();

    public EmptyFolderAdapter() {
        // Stable IDs come from getItemId; two equal paths, or two paths with the same hash, get
        // the same ID.
        this.setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fh, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        EmptyFolderItem EmptyFolderItem = items.get(position);
        // For example, position 0 with path "/a" is shown as "1)/a" followed by a trailing
        // newline.
        String path = (position + 1) +
                ")" +
                EmptyFolderItem.path;
        viewHolder.pathText.setText(path + "\n");
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The int String.hashCode is widened to a long to serve as the row ID.
        return items.get(position).path.hashCode();
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView pathText;

        ItemViewHolder(View view) {
            super(view);

            pathText = view.findViewById(R.id.a0l);
        }
    }
}
