/*
 * Shows one row per AppNotificationConfig with its icon, label and a toggle, and narrows the rows
 * by a case-insensitive label search through getFilter. Binding, ids and the row count all read
 * filteredItems, which only publishResults fills, so callers set items and then run the filter;
 * until then the list has no rows. In toggle mode the toggle shows interceptType 1 as on and any
 * other value as off, and a tap on it hands the row's item to OnToggleListener. Outside toggle
 * mode every toggle is drawn off and taps on it are ignored.
 */
package com.alsato.boost.notificationclean.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.notificationclean.model.AppNotificationConfig;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;

import java.util.ArrayList;
import java.util.List;

public final class NotificationAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The full source list. Only the filter reads it, so a new list shows nothing until the filter
     * runs again.
     */
    public List<AppNotificationConfig> items;
    /**
     * The rows on screen. A null value counts as zero rows, and publishResults replaces the whole
     * list rather than editing it in place.
     */
    public List<AppNotificationConfig> filteredItems;
    public OnToggleListener listener;
    private Activity activity;
    private boolean toggleMode = false;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A missing or empty source yields count 0, which publishResults turns into an empty
            // list instead of null.
            if (items == null || items.isEmpty()) {
                results.values = null;
                results.count = 0;
                return results;
            }
            // An empty query returns items itself, not a copy, so afterwards filteredItems and
            // items are the same list object.
            if (TextUtils.isEmpty(constraint)) {
                results.values = items;
                results.count = items.size();
                return results;
            }
            List<AppNotificationConfig> newFilteredItems = new ArrayList<>();
            for (AppNotificationConfig item : items) {
                String label = item.label;
                // Both sides are lower-cased in the default locale, so the query "mes" matches the
                // label "Messages". A null or empty label never matches a non-empty query.
                if (!TextUtils.isEmpty(label) && label.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    newFilteredItems.add(item);
                }
            }
            results.values = newFilteredItems;
            results.count = newFilteredItems.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            List<AppNotificationConfig> newFilteredItems;
            // Count 0 covers both no matches and an empty source, so filteredItems is never set to
            // null here.
            if (filterResults.count <= 0) {
                newFilteredItems = new ArrayList<>();
            } else {
                newFilteredItems = (List<AppNotificationConfig>) filterResults.values;
            }
            filteredItems = newFilteredItems;

            // The contents of the list has changed completely, should refresh the entire list.
            notifyDataSetChanged();
        }
    };

    public NotificationAppAdapter(Activity activity) {
        this.activity = activity;
        // Ids come from getItemId, so the same package keeps its row identity when filtering moves
        // it to another position.
        setHasStableIds(true);
    }

    public final void setToggleMode(boolean toggleMode) {
        this.toggleMode = toggleMode;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fx, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;

        AppNotificationConfig item = filteredItems.get(position);

        ((AppRequestManager) Glide.with(activity)).load(item).into(appViewHolder.iconView);
        appViewHolder.titleView.setText(item.label);

        if (toggleMode) {
            if (item.interceptType == 1) {
                appViewHolder.toggleButton.setToggleOn(false);
            } else {
                appViewHolder.toggleButton.setToggleOff(false);
            }
        } else {
            appViewHolder.toggleButton.setToggleOff(false);
        }
    }

    @Override
    public final long getItemId(int position) {
        // Uses the hash of packageName, so the same package always gets the same id; two packages
        // with equal string hashes would share one.
        return filteredItems.get(position).packageName.hashCode();
    }

    @Override
    public final int getItemCount() {
        if (filteredItems == null) {
            return 0;
        }
        return filteredItems.size();
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView titleView;
        ThinkToggleButton toggleButton;

        AppViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iy);
            titleView = itemView.findViewById(R.id.xj);
            toggleButton = itemView.findViewById(R.id.uc);
            // The toggle and the whole row share one handler, and onClick tells them apart by view
            // id.
            toggleButton.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int id = v.getId();
            if (id == R.id.uc) {
                int position = getAdapterPosition();
                // Drops the tap if there is no listener, if toggle mode is off, or if the position
                // is -1 or past the end of the current filteredItems after a refilter.
                if (listener == null || !toggleMode || position < 0 || position >= getItemCount()) {
                    return;
                }

                AppNotificationConfig item = filteredItems.get(position);
                listener.onToggle(NotificationAppAdapter.this, item);
            } else {
                // A row tap does nothing unless the debug preference is on; then it shows the
                // item's package name as a short toast.
                if (AppPrefs.isDebugEnabled(activity)) {
                    AppNotificationConfig item = filteredItems.get(getAdapterPosition());
                    Toast.makeText(activity, item.packageName, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Receives the adapter along with the item, so the handler can notify it after changing the
     * item.
     */
    public interface OnToggleListener {
        void onToggle(NotificationAppAdapter adapter, AppNotificationConfig item);
    }
}
