/*
 * Backs a selectable RecyclerView list of AppItem rows showing a label, a size line, a checkbox,
 * an icon and a cached-size line. setItems replaces allItems and copies it into displayItems,
 * which the Filter can later narrow by text; every bind reads displayItems. Selection state lives
 * outside the adapter, in the SelectionListener given at construction. Each full bind records the
 * row's position and package in two maps, so a size-change event can find a row through
 * packageToPosition and rebind it with the "app_size" payload. The owner sets loading and showSize
 * to steer the empty check and whether cache sizes appear.
 */
package com.alsato.boost.appmanager.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.appmanager.business.AppStorageSizeCache;
import com.alsato.boost.appmanager.model.AppCacheInfo;
import com.alsato.boost.appmanager.model.AppItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppListAdapter extends SelectableAdapter<RecyclerView.ViewHolder>
        implements Filterable, ThinkRecyclerView.EmptyChecker {

    /**
     * While true, isEmpty reports false even with zero rows; AppListFragment clears it once data
     * is shown.
     */
    public boolean loading = true;
    /**
     * When false, rows clear the cache-size text instead of reading the storage size cache.
     */
    public boolean showSize = true;
    private List<AppItem> allItems;
    /**
     * Rows actually shown; same contents as allItems until a filter publishes a narrower list.
     */
    private List<AppItem> displayItems;
    private Activity activity;
    private SelectionListener selectionListener2;
    /**
     * positionToPackage and packageToPosition are inverse maps, filled by the full bind and reset
     * by setItems, so they only hold rows bound since the last setItems.
     */
    private SparseArray<String> positionToPackage;
    public Map<String, Integer> packageToPosition;
    public OnItemClickListener itemClickListener;

    @Override
    public final boolean toggleItemSelection(int position) {
        // An empty list or a negative position (RecyclerView.NO_POSITION is -1) leaves selection
        // untouched and returns false.
        if (displayItems == null || displayItems.isEmpty()) {
            return false;
        } else if (position < 0) {
            return false;
        } else {
            // Otherwise the row's package goes to selectApp or deselectApp depending on what
            // isSelected reports, and the call returns true.
            AppItem appItem = displayItems.get(position);
            if (selectionListener2.isSelected(appItem.packageName)) {
                selectionListener2.selectApp(appItem.packageName);
            } else {
                selectionListener2.deselectApp(appItem.packageName);
            }

            return true;
        }
    }

    @Override
    public final boolean selectAll() {
        // Bulk selection is always refused; selection goes package by package through the
        // SelectionListener.
        return false;
    }

    public AppListAdapter(Activity activity, SelectionListener selectionListener) {
        this.activity = activity;
        this.selectionListener2 = selectionListener;
        this.allItems = new ArrayList<>();
        this.displayItems = new ArrayList<>();
        // RecyclerView throws if stable ids are switched on after observers are registered, so
        // this happens in the constructor; getItemId supplies the ids.
        setHasStableIds(true);

        positionToPackage = new SparseArray<>();
        packageToPosition = new HashMap<>();
    }

    public final void setItems(List<AppItem> items) {
        allItems = items;
        if (allItems == null) {
            allItems = new ArrayList<>();
        }
        // displayItems gets a fresh copy, so filtering can replace it without touching allItems; a
        // null argument becomes an empty list.
        this.displayItems = new ArrayList<>(this.allItems);

        // Old position maps describe the previous list, so they are cleared with it.
        positionToPackage.clear();
        packageToPosition.clear();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        AppItem item = displayItems.get(position);
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        appViewHolder.nameText.setText(item.appName);

        appViewHolder.sizeText.setText(FormatUtils.formatRelativeTime(activity, item.size));
        appViewHolder.checkBox.setChecked(selectionListener2.isSelected(item.packageName));

        // With showSize on, the cached size comes from AppStorageSizeCache when it has an entry
        // for the package; otherwise the R.string.ai text is shown.
        if (showSize) {
            AppCacheInfo appCacheInfo = AppStorageSizeCache.getInstance().getCacheInfo(item.packageName);
            if (appCacheInfo != null) {
                appViewHolder.cacheSizeText.setText(FileSizeUtils.formatFileSize(appCacheInfo.cacheSize));
            } else {
                appViewHolder.cacheSizeText.setText(R.string.ai);
            }
        } else {
            appViewHolder.cacheSizeText.setText(null);
        }

        // The cast relies on Glide.with returning an AppRequestManager; AppItem itself is the
        // model, keyed by its package name.
        AppRequestManager glideRequest = (AppRequestManager) Glide.with(activity);
        glideRequest.loadObject(item)
                .into(appViewHolder.iconView);

        //clear old data first.
        String packageName = positionToPackage.get(position);
        // If this position last showed another package, that package's reverse entry is dropped
        // first, so packageToPosition never sends a package to a row now showing something else.
        // Example: position 3 showed a.b and now shows c.d; a.b is removed, then 3 and c.d are
        // recorded.
        if (packageName != null) {
            packageToPosition.remove(packageName);
        }
        positionToPackage.remove(position);
        ///put new data
        positionToPackage.put(position, item.packageName);
        packageToPosition.put(item.packageName, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,
                                       final int position, List<Object> payloads) {
        // AppListFragment's size-change handler passes the same "app_size" literal, and identical
        // literals are one interned object, so the reference comparison matches; then only the
        // cache-size text is redrawn, skipping the icon load and the maps. Any other payload, or
        // none, does a full bind.
        if(!payloads.isEmpty() && payloads.get(0) == "app_size") {
            AppItem item = displayItems.get(position);
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            AppCacheInfo appCacheInfo = AppStorageSizeCache.getInstance().getCacheInfo(item.packageName);
            if (appCacheInfo != null) {
                appViewHolder.cacheSizeText.setText(FileSizeUtils.formatFileSize(appCacheInfo.cacheSize));
            } else {
                appViewHolder.cacheSizeText.setText(R.string.ai);
            }
        }else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public final int getItemCount() {
        if (displayItems == null) {
            return 0;
        }
        return displayItems.size();
    }

    @Override
    public final boolean isEmpty() {
        return !loading && getItemCount() <= 0;
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the package name hash, as AppItem.hashCode does, so a row keeps its id
        // across sorting and filtering.
        return displayItems.get(position).packageName.hashCode();
    }

    @Override
    public final Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread; only publishResults assigns displayItems and notifies.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A zero count installs an empty list, so the cast below only sees a non-empty
                // result.
                if (filterResults.count <= 0) {
                    displayItems = new ArrayList<>();
                } else {
                    displayItems = (ArrayList<AppItem>) filterResults.values;
                }
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<AppItem> filtedList = allItems;
                // An empty query returns allItems itself, not a copy, so displayItems then shares
                // that list.
                if (TextUtils.isEmpty(charSequence)) {
                    filterResults.values = filtedList;
                    filterResults.count = filtedList != null ? filtedList.size() : 0;
                } else {
                    // Query and names are all lowercased, so matching ignores case: "CAM" matches
                    // appName "Camera" or a searchName containing "cam".
                    charSequence = charSequence.toString().toLowerCase();
                    ArrayList<AppItem> searchedAppList = new ArrayList<>();
                    for (AppItem item : filtedList) {
                        String appName = item.appName;
                        if (appName.toLowerCase().contains(charSequence) ||
                                item.searchName.toLowerCase().contains(charSequence)) {
                            searchedAppList.add(item);
                        }
                    }
                    filterResults.values = searchedAppList;
                    filterResults.count = searchedAppList.size();
                }

                return filterResults;
            }
        };
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.f7, parent, false);
        AppViewHolder holder = new AppViewHolder(v);
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(AppItem appItem);
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameText;
        TextView sizeText;
        CheckBox checkBox;
        TextView cacheSizeText;

        AppViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iy);
            nameText = itemView.findViewById(R.id.xj);
            sizeText = itemView.findViewById(R.id.xi);
            checkBox = itemView.findViewById(R.id.di);

            cacheSizeText = itemView.findViewById(R.id.xo);

            itemView.setOnClickListener(this);

            checkBox.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // A click on the checkbox goes to SelectableAdapter's notifyItemSelectionChanged; a
            // click anywhere else on the row goes to itemClickListener.
            if (v == checkBox) {
                notifyItemSelectionChanged(AppViewHolder.this.getAdapterPosition());
            } else {
                int position = AppViewHolder.this.getAdapterPosition();
                // getAdapterPosition gives -1 for a holder being removed, and a filter can shrink
                // the list, so both bounds are checked before indexing displayItems.
                if (itemClickListener != null && position >= 0 && position < getItemCount()) {
                    itemClickListener.onItemClick(displayItems.get(position));
                }
            }

        }
    }

    /**
     * Selection state keyed by package name and kept outside the adapter; each bind asks
     * isSelected to set the checkbox.
     */
    public interface SelectionListener {
        boolean isSelected(String packageName);
        boolean selectApp(String packageName);
        boolean deselectApp(String packageName);
    }
}
