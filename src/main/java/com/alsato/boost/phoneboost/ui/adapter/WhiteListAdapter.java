/*
 * Shows a filterable list of installed apps, each row with a single button. allItems holds the
 * full list and items holds what is shown. The Filter builds items from allItems by a
 * case-insensitive label match, and setItems and removeItem keep both lists in step. A button tap
 * passes that row's app to listener. The constructor flag chooses between two button labels.
 */
package com.alsato.boost.phoneboost.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.phoneboost.model.InstalledApp;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter class for a {@link RecyclerView} to display white list items
 */
public final class WhiteListAdapter extends RecyclerView.Adapter implements Filterable, ThinkRecyclerView.EmptyChecker {

    private Activity activity;
    public List<InstalledApp> items;
    /**
     * The unfiltered list; filtering always starts from this list, never from items.
     */
    private List<InstalledApp> allItems;
    private boolean useAddLabel;
    public OnWhiteListItemRemoveListener listener;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // With no data, the result count is 0, and publishResults turns that into an empty
            // list.
            if (allItems == null || allItems.isEmpty()) {
                results.values = null;
                results.count = 0;
            } else {
                if (TextUtils.isEmpty(constraint)) {
                    // An empty constraint returns allItems itself, so items and allItems become
                    // the same list again.
                    results.values = allItems;
                    results.count = allItems.size();
                } else {
                    List<InstalledApp> filteredItems = new ArrayList<>();
                    for (InstalledApp item : allItems) {
                        String label = item.getAppLabel(activity);
                        // The match ignores case and finds substrings; for example, "cam" matches
                        // a label of "My Camera". Apps with an empty label never match.
                        if (!TextUtils.isEmpty(label) && label.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<InstalledApp> resultList;
            // A count of 0 gives a fresh empty list, so items is never null after filtering.
            if (results.count <= 0) {
                resultList = new ArrayList<>();
            } else {
                resultList = (List<InstalledApp>) results.values;
            }

            items = resultList;
            notifyDataSetChanged();
        }
    };

    public WhiteListAdapter(Activity activity, boolean useAddLabel) {
        this.activity = activity;
        this.useAddLabel = useAddLabel;
        setHasStableIds(true);
    }

    public final void setItems(List<InstalledApp> items) {
        // Both fields point to the same list until a filter with a non-empty query makes items a
        // separate list.
        this.allItems = items;
        this.items = items;
    }

    public final void removeItem(InstalledApp appInfo) {
        // The guard checks only the shown list, so nothing is removed when a search has left items
        // empty.
        if (appInfo == null || CollectionUtils.isEmpty(items)) {
            return;
        }

        // Removes from both lists, because after filtering items may be a separate list from
        // allItems.
        allItems.remove(appInfo);
        items.remove(appInfo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fo, parent, false);
        return new WhiteListItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WhiteListItemViewHolder viewHolder = (WhiteListItemViewHolder) holder;
        InstalledApp appInfo = items.get(position);

        // Set app icon
        Glide.with(activity)
                .load(appInfo)
                .into(viewHolder.iconView);

        // Set app label
        viewHolder.nameView.setText(appInfo.getAppLabel(activity));

        // Set button text
        if (useAddLabel) {
            // The label depends only on the constructor flag, not on the app.
            viewHolder.removeButton.setText(R.string.a6);
        } else {
            viewHolder.removeButton.setText(R.string.vp);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from InstalledApp.hashCode, which backs the stable ids enabled in the
        // constructor.
        return items.get(position).hashCode();
    }

    @Override
    public boolean isEmpty() {
        // A null list counts as empty, just as it gives a count of 0 in getItemCount.
        return items == null || items.isEmpty();
    }

    final class WhiteListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameView;
        Button removeButton;

        WhiteListItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.kq);
            nameView = itemView.findViewById(R.id.zq);
            removeButton = itemView.findViewById(R.id.bz);
            // Only the button reacts to taps; the rest of the row has no click listener.
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The check skips -1 positions and positions made stale by a filter that has just run.
            if (listener != null && position >= 0 && position < getItemCount()) {
                listener.onItemRemove(items.get(position));
            }
        }
    }

    public interface OnWhiteListItemRemoveListener {
        void onItemRemove(InstalledApp item);
    }
}
