/*
 * Shows running apps in a RecyclerView, with an optional header row at adapter position 0. When
 * hasHeader is set, getDataPosition turns an adapter position into a list index by subtracting
 * one, and binding, selection and clicks all go through it. Selection is kept in a set of
 * RunningApp objects, and each bind reads the checkbox state from that set. Rows show the icon
 * through Glide, the label, the process count and the memory size. Row taps are passed to
 * onAppClickListener with the adapter position and the app.
 */
package com.alsato.boost.phoneboost.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.prime.R;
import com.welvelix.common.util.AndroidUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for list of running apps
 */
public final class RunningAppAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Used as the header row's view, so it must be set whenever hasHeader is true.
     */
    public View headerView;
    /**
     * When true, every data index sits one position later than its adapter position.
     */
    public boolean hasHeader = false;
    public boolean selectable;
    public List<RunningApp> runningApps;
    /**
     * Membership depends on RunningApp's equals and hashCode, because it is a HashSet.
     */
    public Set<RunningApp> selectedApps;
    public OnAppClickListener onAppClickListener;

    public RunningAppAdapter(Activity activity) {
        this.activity = activity;
        selectedApps = new HashSet<>();
        // Stable ids come from getItemId, using the package-name hash for apps.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the header, as returned by getItemViewType for position 0 when hasHeader is
        // set.
        if (viewType == 1) {
            return new HeaderViewHolder(headerView);
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.g4, parent, false);
        return new RunningAppViewHolder(itemView);
    }

    private int getDataPosition(int position) {
        // With a header, adapter position 3 becomes list index 2; without one, the position is
        // used as it is.
        return hasHeader ? position - 1 : position;
    }

    /**
     * Selects every app in the list. It returns false and selects nothing
     * when the list is null or empty.
     */
    @Override
    public boolean selectAll() {
        if (runningApps != null && !runningApps.isEmpty()) {
            selectedApps.addAll(runningApps);
            return true;
        }
        return false;
    }

    @Override
    public boolean toggleItemSelection(int position) {
        // Returns false without changing anything when the list is null or empty.
        if (runningApps == null || runningApps.isEmpty()) {
            return false;
        }

        RunningApp app = runningApps.get(getDataPosition(position));
        // Flips the app's membership. Nothing is notified here, so the caller must refresh the
        // row.
        if (selectedApps.contains(app)) {
            selectedApps.remove(app);
        } else {
            selectedApps.add(app);
        }

        return true;
    }

    public interface OnAppClickListener {
        void onAppClick(RunningAppAdapter adapter, int position, RunningApp app);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows bind nothing, because their view is supplied ready-made.
        final int viewType = getItemViewType(position);
        if (viewType == 2) {
            RunningApp runningApp = runningApps.get(getDataPosition(position));
            RunningAppViewHolder itemHolder = (RunningAppViewHolder) holder;

            // Set icon
            ((AppRequestManager) Glide.with(activity))
                    .load(runningApp)
                    .into(itemHolder.iconView);

            // Set name
            itemHolder.nameView.setText(runningApp.label);

            // Set process count
            int[] pcs = runningApp.pids;
            // A null pid array hides the count, while an empty array shows the plural text for 0.
            if (pcs == null) {
                itemHolder.countView.setVisibility(View.GONE);
            } else {
                itemHolder.countView.setVisibility(View.VISIBLE);
                int size = pcs.length;
                itemHolder.countView.setText(activity.getResources().getQuantityString(R.plurals.k, size, size));
            }

            // Set memory size
            long size = runningApp.memoryUsage;
            // A zero or negative usage hides the size label.
            if (size <= 0) {
                itemHolder.sizeView.setVisibility(View.GONE);
            } else {
                itemHolder.sizeView.setVisibility(View.VISIBLE);
                itemHolder.sizeView.setText(AndroidUtils.formatFileSize(size));
            }

            // The checkbox is set again on every bind, so recycled rows never keep another app's
            // state.
            itemHolder.checkBox.setChecked(selectedApps.contains(runningApp));
        }
    }

    @Override
    public int getItemCount() {
        if (runningApps == null) {
            // The header row still counts when the list is null, so the count is 1 in that case.
            return hasHeader ? 1 : 0;
        }
        return runningApps.size() + (hasHeader ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        if (!hasHeader) {
            return runningApps.get(position).packageName.hashCode();
        }
        // The header gets the hash of a fixed string. For example, with a header, position 2 takes
        // the id of runningApps.get(1).
        return position == 0 ? "Header".hashCode() : runningApps.get(position - 1).packageName.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader && position == 0 ? 1 : 2;
    }

    final class RunningAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameView;
        TextView countView;
        TextView sizeView;
        CheckBox checkBox;

        RunningAppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iy);
            nameView = itemView.findViewById(R.id.xj);
            countView = itemView.findViewById(R.id.a0s);
            sizeView = itemView.findViewById(R.id.a1g);
            checkBox = itemView.findViewById(R.id.dn);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 during layout changes, and the bounds check filters
            // that out.
            int position = getAdapterPosition();
            if (onAppClickListener != null && position >= 0 && position < getItemCount()) {
                // Only app rows register this listener, so a header row never reaches this code.
                onAppClickListener.onAppClick(RunningAppAdapter.this, position, runningApps.get(getDataPosition(position)));
            }
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
