/*
 * Shows a list of WebUrl entries in a RecyclerView, with a title, URL and icon per row, and
 * forwards row taps and delete-button taps to an OnItemActionListener. Callers fill the public
 * items list and set the listener directly. getItemCount, getItem and getItemId all read that one
 * list and treat a null list as empty. Stable ids come from each entry's id, and WebUrlKey entries
 * get a fixed string and drawable in place of their own title and icon.
 */
package com.alsato.boost.securebrowser.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.model.WebUrl;
import com.alsato.boost.securebrowser.model.WebUrlKey;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class BrowserHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThinkRecyclerView.EmptyChecker {
    /**
     * Public and assigned or mutated by callers; nothing here calls a notify method when it
     * changes, and a null list counts as zero items.
     */
    public List<WebUrl> items = new ArrayList<>();
    public OnItemActionListener listener;
    private boolean loading;
    private Activity activity;

    public BrowserHistoryAdapter(Activity activity) {
        this.activity = activity;
        // With stable ids, RecyclerView keys rows by getItemId, which here is the WebUrl's id, so
        // ids need to differ between entries.
        setHasStableIds(true);
    }

    @Override
    public final boolean isEmpty() {
        // Reports empty only while not loading and with no rows, so a null or empty items list
        // gives true once loading is false.
        return !loading && getItemCount() <= 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fe, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // A null list leaves the holder untouched rather than throwing on items.size().
        if (items == null) {
            return;
        }

        // Positions past the end of the list fall through to the clearing branch below instead of
        // indexing out of bounds.
        if (position < items.size()) {
            WebUrl item = items.get(position);
            if (item instanceof WebUrlKey) {
                itemViewHolder.titleView.setText(R.string.rb);
                ((AppRequestManager) Glide.with(activity))
                        .load(Integer.valueOf(R.drawable.qm))
                        .into(itemViewHolder.iconView);
            } else {
                // An empty or null title falls back to the URL, so such an entry shows its URL as
                // both title and subtitle.
                String title = TextUtils.isEmpty(item.title) ? item.url : item.title;
                itemViewHolder.titleView.setText(title);
                itemViewHolder.subtitleView.setText(item.url);
                // The icon is requested from the WebUrl model itself, with a fixed drawable on
                // error; with no activity the icon load is skipped.
                if (activity != null) {
                    ((AppRequestManager) Glide.with(activity))
                            .load(item)
                            .error(R.drawable.ql)
                            .into(itemViewHolder.iconView);
                }
            }
        } else {
            // Clears the title and cancels any pending icon load so a recycled holder shows no
            // data from an earlier row.
            itemViewHolder.titleView.setText(null);
            ((AppRequestManager) Glide.with(activity)).clear(itemViewHolder.iconView);
        }
    }

    @Override
    public final int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Out-of-range positions give -1 through getItem's null result instead of throwing.
        WebUrl item = getItem(position);
        if (item == null) {
            return -1;
        } else {
            return item.id;
        }
    }

    final WebUrl getItem(int position) {
        // Negative positions, a null list and positions at or past the size all return null, so
        // callers need only a null check.
        if (position < 0 || items == null || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    public interface OnItemActionListener {
        void onItemClick(WebUrl item);

        void onDeleteClick(WebUrl item);
    }

    /**
     * Row taps go to onItemClick and delete-button taps go to onDeleteClick, each with the entry
     * at the holder's current adapter position.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        ImageView deleteButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.jt);
            titleView = itemView.findViewById(R.id.a21);
            subtitleView = itemView.findViewById(R.id.a2c);
            deleteButton = itemView.findViewById(R.id.jp);
            // The delete button and the whole row share this holder as click listener, so onClick
            // tells them apart by view identity.
            deleteButton.setOnClickListener(this);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (v == deleteButton) {
                if (listener != null) {
                    BrowserHistoryAdapter adapter = BrowserHistoryAdapter.this;
                    // getAdapterPosition can be -1 while a layout is pending, and the range check
                    // drops such taps and taps on rows that were removed.
                    int position = getAdapterPosition();
                    if (position >= 0 && position < adapter.getItemCount() && listener != null) {
                        listener.onDeleteClick(adapter.getItem(position));
                    }
                }
            } else {
                if (listener != null) {
                    BrowserHistoryAdapter adapter = BrowserHistoryAdapter.this;
                    int position = getAdapterPosition();
                    if (position >= 0 && position < adapter.getItemCount() && listener != null) {
                        listener.onItemClick(adapter.getItem(position));
                    }
                }
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            int position = getAdapterPosition();
            BrowserHistoryAdapter adapter = BrowserHistoryAdapter.this;
            if (position >= 0 && position < adapter.getItemCount() && listener != null) {
                adapter.getItem(position);
            }
            // Returning false leaves the long press unconsumed, so it is passed on for normal
            // handling.
            return false;
        }
    }
}
