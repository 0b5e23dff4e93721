/*
 * Lists PackageItem apps with an icon, a label and a check mark, and keeps the chosen apps in
 * selectedItems. Rows are matched against the set by equality, and stable ids come from each
 * item's hashCode. A full bind draws the whole row. A bind carrying the selection payload
 * recognised by the SelectableAdapter base redraws only the check mark. Row clicks are forwarded
 * with the adapter and position, and toggleItemSelection changes the set without notifying.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.prime.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LockedAppSelectAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
    public List<PackageItem> items;
    /**
     * Created in the constructor; setSelectedItems refills this same set rather than replacing it.
     */
    public Set<PackageItem> selectedItems;

    private Activity activity;

    public OnItemClickListener listener;

    public LockedAppSelectAdapter(Activity activity) {
        this.activity = activity;
        this.selectedItems = new HashSet<>();

        // Stable ids let the RecyclerView match rows by getItemId across data changes.
        setHasStableIds(true);
    }

    public final void setSelectedItems(Set<PackageItem> items) {
        // Copies the given items into the existing set, so later changes to the argument's set
        // leave the selection alone; notifySelectionChanged from the base then refreshes the rows.
        selectedItems.clear();
        selectedItems.addAll(items);
        notifySelectionChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ex, parent, false);
        return new AppItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppItemViewHolder vh = (AppItemViewHolder) holder;
        PackageItem item = items.get(position);

        AppRequestManager requestManager = (AppRequestManager) Glide.with(activity);
        requestManager.loadObject(item).into(vh.iconView);

        // Membership uses PackageItem equality, so a distinct but equal object still shows as
        // checked; drawable fc marks selected and h0 unselected.
        if (selectedItems.contains(item)) {
            vh.checkView.setImageResource(R.drawable.fc);
        } else {
            vh.checkView.setImageResource(R.drawable.h0);
        }
        vh.nameView.setText(item.getLabel(activity));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A selection payload only needs the check mark refreshed
        if (hasSelectionPayload(payloads)) {
            AppItemViewHolder vh = (AppItemViewHolder) holder;
            PackageItem item = items.get(position);
            if (selectedItems.contains(item)) {
                vh.checkView.setImageResource(R.drawable.fc);
            } else {
                vh.checkView.setImageResource(R.drawable.h0);
            }
        } else {
            // Any other payload list falls back to the full bind.
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final boolean selectAll() {
        // Select-all is not offered: it changes nothing and reports false.
        return false;
    }

    // Toggles the selection of the item at the position; false if the position is out of range
    @Override
    public final boolean toggleItemSelection(int position) {
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        PackageItem item = items.get(position);
        // Only flips membership, without rebinding or notifying, so the caller has to refresh the
        // affected row itself.
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        return true;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the item's hashCode widened to long, so equal items always share an id.
        return items.get(position).hashCode();
    }

    public interface OnItemClickListener {

        void onItemClick(LockedAppSelectAdapter adapter, int position);
    }

    final class AppItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        ImageView checkView;
        TextView nameView;

        AppItemViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.k9);
            checkView = itemView.findViewById(R.id.jb);
            nameView = itemView.findViewById(R.id.a08);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            LockedAppSelectAdapter adapter = LockedAppSelectAdapter.this;
            int position = getAdapterPosition();
            // An out-of-range position, including that of a holder no longer in the adapter, or a
            // missing listener ends the click here.
            if (position < 0 || position >= adapter.getItemCount() || adapter.listener == null) {
                return;
            }

            adapter.items.get(position);
            // The listener gets the adapter and position rather than the item, and decides itself
            // whether to toggle the selection.
            adapter.listener.onItemClick(adapter, position);
        }
    }
}
