/*
 * Shows one row per AppInfo with its label, app icon and a toggle that shows the item's locked
 * flag. The caller sets items and listener directly. A row click goes to onToggle for a locked app
 * and to onItemClick for an unlocked one.
 */
package com.alsato.boost.applock.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.c.AppInfo;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;

import java.util.List;

public final class LockToggleAdapter extends RecyclerView.Adapter {
    /**
     * Rows come straight from this list, and a null list means no rows.
     */
    public List<AppInfo> items;
    public ToggleListener listener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fl, parent, false);
        return new ToggleViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ToggleViewHolder vh = (ToggleViewHolder) holder;

        Context context = holder.itemView.getContext();
        AppInfo item = items.get(position);

        vh.nameView.setText(item.getLabel(context));
        // The toggle is set from locked on every bind because holders are recycled between apps.
        if (item.locked) {
            vh.toggleButton.turnOn(false);
        } else {
            vh.toggleButton.turnOff(false);
        }
        ((AppRequestManager) Glide.with(context))
                .loadObject(new PackageItem(item.packageName))
                .into(vh.iconView);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface ToggleListener {
        void onItemClick(AppInfo info);

        void onToggle(AppInfo info);
    }

    /**
     * Only the whole row gets a click listener; this class attaches none to the toggle itself.
     */
    final class ToggleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameView;
        ThinkToggleButton toggleButton;

        ToggleViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.k9);
            nameView = itemView.findViewById(R.id.a08);
            toggleButton = itemView.findViewById(R.id.dn);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            LockToggleAdapter adapter = LockToggleAdapter.this;
            int position = getAdapterPosition();
            // Drops clicks whose position lies outside the current list, such as the negative
            // position of a row no longer in the adapter.
            if (position < 0 || position >= adapter.getItemCount()) {
                return;
            }

            AppInfo item = adapter.items.get(position);
            if (adapter.listener == null) {
                return;
            }

            // Routes by the current lock state, locked to onToggle and unlocked to onItemClick;
            // the adapter itself never changes locked.
            if (item.locked) {
                adapter.listener.onToggle(item);
            } else {
                adapter.listener.onItemClick(item);
            }
        }
    }
}
