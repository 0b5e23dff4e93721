/*
 * Shows apps in a RecyclerView with name, received and sent bytes, an icon and a check box, and
 * tracks which apps are checked. Rows are bound by position from the apps list. Checked state
 * lives in selectedApps and is looked up by AppInfo equality, which uses package name and uid. Row
 * clicks go to the selection handling of SelectableAdapter, which this class supplies with
 * selectAll and toggleItemSelection.
 */
package com.alsato.boost.networkanalysis.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.networkanalysis.model.AppInfo;
import com.alsato.boost.prime.R;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppListAdapter extends SelectableAdapter<RecyclerView.ViewHolder>
{
    private Activity activity;
    private List<AppInfo> apps;
    public Set<AppInfo> selectedApps;

    /**
     * 是否显示流量信息。
     */
    public boolean showTraffic = true;

    public AppListAdapter(Activity activity)
    {
        this.activity = activity;
        this.selectedApps = new HashSet<>();
        this.apps = new ArrayList<>();
        this.setHasStableIds(true);
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger a
     * refresh. A null argument becomes an empty list, so binding never reads a null list.
     */
    public final void setApps(List<AppInfo> apps)
    {
        if (apps == null)
        {
            apps = new ArrayList<>();
        }
        this.apps = apps;
    }

    /**
     * Copies the given set into the adapter's own set, so later changes to the argument are not
     * seen. It then tells the base class that the selection changed.
     */
    public final void setSelectedApps(Set<AppInfo> selectedApps)
    {
        this.selectedApps.clear();
        this.selectedApps.addAll(selectedApps);
        super.notifySelectionChanged();
    }

    public final boolean isListEmpty()
    {
        return apps == null || apps.isEmpty();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fw, viewGroup, false);
        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        AppInfo app = apps.get(i);
        AppViewHolder holder = (AppViewHolder) viewHolder;
        holder.nameView.setText(app.label);
        // With showTraffic off, both counters show the formatted size of 0 rather than being
        // hidden.
        holder.rxView.setText(FileSizeUtils.formatSize(showTraffic ? app.rxBytes : 0));
        holder.txView.setText(FileSizeUtils.formatSize(showTraffic ? app.txBytes : 0));
        holder.checkBox.setChecked(selectedApps.contains(app));

        // The cast needs Glide.with to return an AppRequestManager. loadObject takes the AppInfo
        // as an icon model whose disk cache key is its package name.
        AppRequestManager requestManager = (AppRequestManager) Glide.with(activity);
        requestManager.loadObject(app).into(holder.iconView);
    }

    @Override
    public final int getItemCount()
    {
        return apps == null ? 0 : apps.size();
    }

    /**
     * Adds every listed app to the selection. It returns false both for an empty list and after
     * adding.
     */
    @Override
    public final boolean selectAll()
    {
        if (CollectionUtils.isEmpty(this.apps))
        {
            return false;
        }

        selectedApps.addAll(this.apps);

        return false;
    }

    @Override
    public final boolean toggleItemSelection(int position)
    {
        if (CollectionUtils.isEmpty(this.apps))
        {
            return false;
        }
        // Guards against -1, which getAdapterPosition returns while a row has no position.
        if (position < 0)
        {
            return false;
        }
        final AppInfo app = this.apps.get(position);
        if (selectedApps.contains(app))
        {
            selectedApps.remove(app);
        }
        else
        {
            selectedApps.add(app);
        }
        return true;
    }

    /**
     * Ids come from the hash of the package name, matching setHasStableIds(true) in the
     * constructor. The uid is not part of the id.
     */
    @Override
    public final long getItemId(int position)
    {
        AppInfo app = apps.get(position);
        return app.packageName.hashCode();
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView iconView;
        TextView nameView;
        TextView rxView;
        TextView txView;
        CheckBox checkBox;

        AppViewHolder(View itemView)
        {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.iy);
            this.nameView = (TextView) itemView.findViewById(R.id.xj);
            this.rxView = (TextView) itemView.findViewById(R.id.a0b);
            this.txView = (TextView) itemView.findViewById(R.id.a09);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.dn);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v)
        {
            notifyItemSelectionChanged(getAdapterPosition());
        }
    }
}
