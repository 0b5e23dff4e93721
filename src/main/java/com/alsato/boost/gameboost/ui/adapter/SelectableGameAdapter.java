/*
 * Shows games with a check mark for those in the selected set and lets rows be reordered by
 * dragging through ItemTouchCallback. A row tap does not change the selection itself; it reports
 * the position to OnSelectionChangedListener. Selection changes only through toggleItemSelection,
 * which this class never calls, and a row's check icon updates only when the row is next bound.
 * onItemMove reorders apps in place, onItemSwipe does nothing, and selectAll selects nothing and
 * returns false.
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
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.notificationclean.ui.adapter.ItemTouchCallback;
import com.alsato.boost.prime.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An adapter for showing games as selectable list.
 */
public final class SelectableGameAdapter extends SelectableAdapter implements ItemTouchCallback.MoveSwipeListener {
    private Activity activity;

    public List<GameApp> apps;
    public Set<GameApp> selected;
    public OnSelectionChangedListener listener;

    public SelectableGameAdapter(Activity activity) {
        this.activity = activity;
        // The set is keyed by GameApp equality and hash, so selections stay with their apps when
        // onItemMove reorders the list.
        this.selected = new HashSet<>();
        this.setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.apps == null ? 0 : this.apps.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids follow each app's hashCode, so they move with the app when onItemMove reorders rows.
        return this.apps.get(position).hashCode();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex, parent, false);
        return new SelectableGameAdapter.SelectableViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableGameAdapter.SelectableViewHolder viewHolder = (SelectableGameAdapter.SelectableViewHolder) holder;
        GameApp app = this.apps.get(position);
        Glide.with(this.activity).load(app).into(viewHolder.icon);
        // The check drawable depends only on set membership, so a toggle becomes visible only
        // after the row is rebound.
        if (this.selected.contains(app)) {
            viewHolder.checkIcon.setImageResource(R.drawable.fc);
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.h0);
        }

        viewHolder.nameText.setText(app.getLabel(this.activity));
    }

    @Override
    public final void onItemSwipe(int position) {
    }

    /**
     * Toggles the selection of the app at the given position.
     */
    @Override
    public final boolean toggleItemSelection(int position) {
        // Out-of-range positions, including -1 from a detached holder, return false and leave the
        // set unchanged; a valid position returns true whether the app was added or removed.
        if (position >= 0 && position < this.getItemCount()) {
            GameApp app = this.apps.get(position);
            if (this.selected.contains(app)) {
                this.selected.remove(app);
            } else {
                this.selected.add(app);
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean selectAll() {
        // Returns false without selecting anything.
        return false;
    }

    @Override
    public final void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift every row in between by one: moving 1 to 4 swaps (1,2), (2,3) and
        // (3,4), so the item lands at 4 and the rows that were at 2 to 4 move to 1 to 3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.apps, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.apps, i, i - 1);
            }
        }
        // A single notifyItemMoved matches the net move, so the recycler view animates it instead
        // of redrawing every row.
        this.notifyItemMoved(fromPosition, toPosition);
    }

    final class SelectableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        ImageView checkIcon;
        TextView nameText;

        SelectableViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.k9);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.jb);
            this.nameText = (TextView) itemView.findViewById(R.id.a08);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = this.getAdapterPosition();
            // The range check drops taps from holders that have no current position.
            if (position >= 0 && position < SelectableGameAdapter.this.getItemCount()) {
                if (SelectableGameAdapter.this.listener != null) {
                    SelectableGameAdapter.this.apps.get(position);
                    SelectableGameAdapter.this.listener.onSelectionToggled(SelectableGameAdapter.this, position);
                }
            }
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionToggled(SelectableGameAdapter adapter, int position);
    }
}
