/*
 * Binds a list of PackageName items to grid cells showing an icon, a label and a check mark, and
 * keeps the checked items in a public HashSet that the activity reads directly. Clicks go from the
 * view holder to the listener with the item's position, and toggleItemSelection flips membership.
 * Selection-only updates arrive as payloads, so only the check mark is redrawn. Labels load lazily
 * on first full bind, and ids come from the package name hash, so the same package keeps its id
 * across list replacements.
 */
package com.alsato.boost.batterysaver.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.batterysaver.model.PackageName;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.prime.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BatterySaverAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
    private Activity activity;
    public List<PackageName> items;

    public Set<PackageName> selectedItems;
    public ItemClickListener listener;

    @Override
    public final boolean selectAll() {
        // Select-all is not offered; returning false leaves the selection unchanged.
        return false;
    }

    @Override
    public final boolean toggleItemSelection(int position) {
        // Out-of-range positions, including any position while items is null, return false without
        // touching the set.
        if (position < 0 || position >= getItemCount()) {
            return false;
        }

        PackageName packageName = items.get(position);
        if (selectedItems.contains(packageName)) {
            selectedItems.remove(packageName);
        } else {
            selectedItems.add(packageName);
        }

        return true;
    }

    @Override
    public final long getItemId(int position) {
        // The int hash of packageName, widened to long, serves as the stable id enabled in the
        // constructor.
        return items.get(position).hashCode();
    }

    public interface ItemClickListener {
        void onItemClicked(BatterySaverAdapter adapter, int position, PackageName packageName);
    }

    public BatterySaverAdapter(Activity activity) {
        this.activity = activity;
        selectedItems = new HashSet<>();
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex, parent, false);
        return new ItemViewHolder(v);
    }

    public final void replaceSelection(Set<PackageName> selectedPackageName) {
        selectedItems.clear();
        // Copies the entries into the adapter's own set, so later changes to the caller's set do
        // not affect the selection; passing null throws here.
        selectedItems.addAll(selectedPackageName);
        notifySelectionChanged();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // The Glide request manager is cast to the app's own manager so the icon loads from the
        // PackageName model, which also supplies the cache key.
        PackageName info = items.get(position);

        ((AppRequestManager) Glide.with(activity)).loadObject(info).into(viewHolder.appIcon);

        if (selectedItems.contains(info)) {
            viewHolder.checkIcon.setImageResource(R.drawable.fc);
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.h0);
        }

        // loadLabel repeats the lookup only until it gets a non-null label, so rebinding the same
        // item does not look it up again.
        info.loadLabel(activity);
        viewHolder.nameText.setText(info.appName);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Without a selection payload the whole cell is rebound; with one, only the check mark
        // changes, and the icon and label work is skipped.
        if (!hasSelectionPayload(payloads)) {
            // Not Selection control, will do whole data refresh
            onBindViewHolder(holder, position);
            return;
        }

        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        PackageName appInfo = items.get(position);
        if (selectedItems.contains(appInfo)) {
            viewHolder.checkIcon.setImageResource(R.drawable.fc);
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.h0);
        }
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView appIcon;
        ImageView checkIcon;
        TextView nameText;

        ItemViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.k9);
            checkIcon = view.findViewById(R.id.jb);
            nameText = view.findViewById(R.id.a08);

            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition can return -1 (NO_POSITION) while the list is changing, so
            // out-of-range positions are dropped.
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= getItemCount()) {
                return;
            }
            if (listener != null) {
                listener.onItemClicked(BatterySaverAdapter.this, pos, items.get(pos));
            }
        }
    }
}
