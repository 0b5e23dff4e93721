/*
 * Builds a list with an action header at position 0, followed either by the games or by a single
 * empty row, and, when collapsible, a toggle row at the end. getItemCount and getItemViewType
 * derive this layout from allApps, filteredApps, collapsible and expanded, and onBindViewHolder
 * reads apps at position minus one to skip the header. Tapping the toggle flips expanded and
 * redraws everything, so app rows then come from filteredApps instead of allApps. Header taps, app
 * taps and long presses go to OnGameListActionListener; callers assign the public fields directly
 * and must call a notify method after changing them.
 */
package com.alsato.boost.gameboost.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.prime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter showing a collapsible game list below a header item.
 */
public final class CollapsibleGameAdapter extends RecyclerView.Adapter {
    /**
     * The type values are compared only for equality; any type not matched in onCreateViewHolder
     * gets the toggle layout.
     */
    private static final int VIEW_TYPE_APP = 2;
    private static final int VIEW_TYPE_EMPTY = 8;
    private static final int VIEW_TYPE_ACTION = 1;
    private static final int VIEW_TYPE_TOGGLE = 4;

    private Activity activity;

    public List<GameApp> allApps;
    public List<GameApp> filteredApps;
    public OnGameListActionListener listener;
    /**
     * expanded picks filteredApps over allApps for app rows, and collapsible decides whether a
     * toggle row is appended.
     */
    public boolean expanded;
    public boolean collapsible;

    public CollapsibleGameAdapter(Activity activity) {
        this.activity = activity;
        // filteredApps starts empty and non-null, so the expanded count in getItemCount works
        // before a caller fills it.
        this.filteredApps = new ArrayList<>(6);
        this.setHasStableIds(true);
    }

    public final int getAppCount() {
        // Counts allApps only, whatever expanded says.
        return this.allApps == null ? 0 : this.allApps.size();
    }

    private boolean isListEmpty() {
        return this.allApps == null || this.allApps.isEmpty();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ACTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jz, parent, false);
            return new CollapsibleGameAdapter.ActionViewHolder(view);
        } else if (viewType == VIEW_TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ju, parent, false);
            return new CollapsibleGameAdapter.EmptyViewHolder(view);
        } else if (viewType == VIEW_TYPE_APP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f0, parent, false);
            return new CollapsibleGameAdapter.AppViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jy, parent, false);
            return new CollapsibleGameAdapter.ToggleViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameApp app;
        int itemType = this.getItemViewType(position);
        if (itemType == VIEW_TYPE_APP) {
            if (this.expanded) {
                // Position 0 is the header, so row 1 maps to index 0 of whichever list is shown.
                app = this.filteredApps.get(position - 1);
            } else {
                app = this.allApps.get(position - 1);
            }
            CollapsibleGameAdapter.AppViewHolder viewHolder = (CollapsibleGameAdapter.AppViewHolder) holder;
            Glide.with(this.activity).load(app).into(viewHolder.icon);

            viewHolder.nameText.setText(app.getLabel(this.activity));

            if (app.isNew) {
                viewHolder.badge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.badge.setVisibility(View.INVISIBLE);
            }
        } else if (this.getItemViewType(position) == VIEW_TYPE_TOGGLE) {
            CollapsibleGameAdapter.ToggleViewHolder toggleHolder = (CollapsibleGameAdapter.ToggleViewHolder) holder;
            // The label and arrow reflect the current expanded state, switching between two string
            // and drawable pairs.
            toggleHolder.label.setText(this.expanded ? R.string.hz : R.string.gy);
            toggleHolder.icon.setImageResource(this.expanded ? R.drawable.iq : R.drawable.h3);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // With collapsible set and 3 apps the count is 5, so 0 is the header, 1 to 3 are apps and
        // 4 is the toggle. With no apps the count is 2, so 0 is the header, 1 is the empty row,
        // and the toggle branch is not reached.
        if (position == 0) {
            return VIEW_TYPE_ACTION;
        }
        if (!isListEmpty() && ((this.collapsible && position < this.getItemCount() - 1) || (!this.collapsible && position < this.getItemCount()))) {
            return VIEW_TYPE_APP;
        }
        if (isListEmpty() && position == 1) {
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_TOGGLE;
    }

    @Override
    public final int getItemCount() {
        if (isListEmpty()) {
            // An empty or null list always shows the header plus one empty row, whatever
            // collapsible says.
            return 2;
        }

        if (this.collapsible) {
            if (this.expanded) {
                // The header and the toggle add two rows to the shown list's size; without
                // collapsible, only the header is added.
                return this.filteredApps.size() + 2;
            } else {
                return this.allApps.size() + 2;
            }
        } else {
            return this.allApps.size() + 1;
        }
    }

    final class ToggleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label;
        ImageView icon;

        ToggleViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.z9);
            this.icon = (ImageView) itemView.findViewById(R.id.j1);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Only the last row acts as a toggle; a click while the holder sits at another
            // position, or at none (-1), is ignored.
            if (this.getAdapterPosition() != CollapsibleGameAdapter.this.getItemCount() - 1) {
                return;
            }

            // The flip happens only when a listener is set, although the listener itself is not
            // called here.
            if (CollapsibleGameAdapter.this.listener != null) {
                CollapsibleGameAdapter.this.expanded = !CollapsibleGameAdapter.this.expanded;
                CollapsibleGameAdapter.this.notifyDataSetChanged();
            }
        }
    }

    final class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView icon;
        TextView nameText;
        ImageView badge;

        AppViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.iy);
            this.nameText = (TextView) itemView.findViewById(R.id.ze);
            this.badge = (ImageView) itemView.findViewById(R.id.kw);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Subtracting one skips the header; the app passed along is then fetched from allApps
            // at that index.
            int position = this.getAdapterPosition() - 1;
            if (CollapsibleGameAdapter.this.listener != null) {
                CollapsibleGameAdapter.this.listener.onItemClick(position, CollapsibleGameAdapter.this.allApps.get(position));
            }
        }

        @Override
        public final boolean onLongClick(View view) {
            int position = this.getAdapterPosition() - 1;
            if (CollapsibleGameAdapter.this.listener != null) {
                OnGameListActionListener actionListener = CollapsibleGameAdapter.this.listener;
                CollapsibleGameAdapter.this.allApps.get(position);
                actionListener.onItemLongPress(position);
            }
            // Returning true consumes the long press so no ordinary click follows it.
            return true;
        }
    }

    final class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label;

        ActionViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.xc);
            // Only the label reacts to taps, not the whole header row.
            this.label.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Ignores clicks while the holder is not at the header position, such as during a
            // layout change.
            if (this.getAdapterPosition() != 0) {
                return;
            }

            if (CollapsibleGameAdapter.this.listener != null) {
                CollapsibleGameAdapter.this.listener.onHeaderClick();
            }
        }
    }

    /**
     * The positions given to onItemLongPress and onItemClick already have the header subtracted,
     * so they index the app list.
     */
    public interface OnGameListActionListener {
        void onHeaderClick();

        void onItemLongPress(int position);

        void onItemClick(int position, GameApp app);
    }
}
