/*
 * Binds a list of RunningApp entries to rows that show only the app icon, loaded through Glide
 * with its request manager cast to AppRequestManager. The list is the public apps field; a null
 * list counts as zero rows, and the caller must notify the adapter after assigning the field for
 * the rows to update.
 */
package com.alsato.boost.autoboost.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.prime.R;

import java.util.List;

public final class RunningAppsAdapter extends RecyclerView.Adapter<RunningAppsAdapter.AppViewHolder> {
    public List<RunningApp> apps;
    private Activity activity;

    public RunningAppsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final RunningAppsAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        return new RunningAppsAdapter.AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fa, parent, false));
    }

    @Override
    public final void onBindViewHolder(RunningAppsAdapter.AppViewHolder holder, int position) {
        RunningApp info = apps.get(position);

        ((AppRequestManager) Glide.with(activity)).load(info).into(holder.icon);
    }

    @Override
    public final int getItemCount() {
        // A null list yields zero rows, so the adapter can be attached before apps is set.
        return apps == null ? 0 : apps.size();
    }

    final class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iy);
        }
    }
}
