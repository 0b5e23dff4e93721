/*
 * Shows a flat list of GameApp rows, each with an icon, a label and an action button, such as the
 * candidate list in AddGameActivity. The owner assigns apps and listener directly and calls
 * notifyDataSetChanged after changing them. A button click looks up the app at the holder's
 * adapter position and hands it to OnAppClickListener.
 */
package com.alsato.boost.gameboost.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.prime.R;

import java.util.List;

/**
 * An adapter listing apps, each with a button to pick it as a game.
 */
public final class GameAppAdapter extends RecyclerView.Adapter {
    public OnAppClickListener listener;
    private Activity activity;
    public List<GameApp> apps;

    public GameAppAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids let the recycler view match rows across notifyDataSetChanged, using the ids
        // that getItemId derives from each app.
        this.setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        // A null list shows as empty.
        return this.apps == null ? 0 : this.apps.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id follows the app's hashCode, so it stays with the app when rows shift after a
        // removal.
        return this.apps.get(position).hashCode();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fo, parent, false);
        return new GameAppAdapter.GameAppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameAppAdapter.GameAppViewHolder viewHolder = (GameAppAdapter.GameAppViewHolder) holder;
        GameApp app = this.apps.get(position);
        Glide.with(this.activity).load(app).into(viewHolder.icon);
        viewHolder.nameText.setText(app.getLabel(activity));
    }

    public interface OnAppClickListener {
        void onAppClick(GameApp app);
    }

    final class GameAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView nameText;
        Button actionButton;

        GameAppViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.kq);
            this.nameText = (TextView) itemView.findViewById(R.id.zq);
            this.actionButton = (Button) itemView.findViewById(R.id.bz);
            // Only the button triggers a pick; tapping elsewhere in the row does nothing.
            this.actionButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = this.getAdapterPosition();
            // The range check drops clicks from a holder being removed (position -1) or from one
            // left out of date after the list shrank.
            if (position >= 0 && position < GameAppAdapter.this.apps.size()) {
                if (GameAppAdapter.this.listener != null) {
                    GameAppAdapter.this.listener.onAppClick(GameAppAdapter.this.apps.get(position));
                }
            }
        }
    }
}
