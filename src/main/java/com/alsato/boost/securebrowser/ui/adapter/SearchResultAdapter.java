/*
 * Shows search suggestions: when a keyword is set, a header row echoing it comes first, followed
 * by one row per entry of a BrowserHistoryCursor. toCursorIndex moves adapter positions back by
 * one while a header is present, and bind, id lookup and click handling all go through it before
 * moving the cursor. The adapter takes over the cursor it is given and closes the previous one
 * when a new one arrives. Tapping the header reports the keyword and tapping a row reports that
 * row's URL to OnKeywordChangeListener.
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
import com.alsato.boost.securebrowser.database.BrowserHistoryCursor;
import com.alsato.boost.securebrowser.model.BrowserHistoryRow;
import com.welvelix.common.ui.view.ThinkRecyclerView;

public final class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThinkRecyclerView.EmptyChecker {
    /**
     * Public so callers can mark a load in progress; while true, isEmpty reports false even with
     * no rows.
     */
    public boolean loading;
    private Activity activity;
    private BrowserHistoryCursor cursor;
    private String keyword;
    private OnKeywordChangeListener listener;

    public SearchResultAdapter(Activity activity, OnKeywordChangeListener listener) {
        this.activity = activity;
        this.listener = listener;

        setHasStableIds(true);
    }

    /**
     * Null and empty count as the same "no keyword", so null to "" is a no-op, while "ab" to ""
     * stores the change and removes the header; an equal keyword also returns early and skips the
     * full rebind.
     */
    public final void setKeyword(String keyword) {
        if (TextUtils.isEmpty(this.keyword) && TextUtils.isEmpty(keyword)) {
            return;
        }

        if (this.keyword != null && this.keyword.equals(keyword)) {
            return;
        }

        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * Passing the current cursor again returns early so it is not closed while still in use;
     * otherwise the old cursor is closed and replaced.
     */
    public final void setCursor(BrowserHistoryCursor cursor) {
        if (this.cursor == cursor) {
            return;
        }

        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    // With a keyword, position 0 is a header entry for the keyword itself
    @Override
    public final int getItemViewType(int position) {
        // Type 1 is the keyword header and type 2 a cursor row; both inflate the same layout but
        // get different holder classes.
        if (hasKeyword() && position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ff, parent, false));
        } else {
            return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ff, parent, false));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (hasKeyword() && position == 0) {
            HeaderViewHolder pageViewHolder = (HeaderViewHolder) holder;
            pageViewHolder.subtitleView.setText(keyword);
            pageViewHolder.titleView.setText(R.string.a4v);
            pageViewHolder.iconView.setImageResource(R.drawable.du);
        } else {
            // With keyword "ab", adapter position 3 maps to cursor row 2 because the header takes
            // position 0.
            int cursorPosition = toCursorIndex(position);
            cursor.moveToPosition(cursorPosition);

            PageViewHolder pageViewHolder = (PageViewHolder) holder;
            // Each holder keeps one BrowserHistoryRow and refills it on every bind instead of
            // allocating a new one.
            if (pageViewHolder.item == null) {
                pageViewHolder.item = new BrowserHistoryRow();
            }

            BrowserHistoryRow row = (BrowserHistoryRow) pageViewHolder.item;
            cursor.fillRow(row);
            // Text is set from the buffers' char arrays limited to sizeCopied, so only the
            // characters copied for this row are shown.
            pageViewHolder.subtitleView.setText(row.urlBuffer.data, 0, row.urlBuffer.sizeCopied);
            pageViewHolder.titleView.setText(row.titleBuffer.data, 0, row.titleBuffer.sizeCopied);
            ((AppRequestManager) Glide.with(activity))
                    .load(row)
                    .error(R.drawable.ql)
                    .into(pageViewHolder.iconView);
        }
    }

    @Override
    public final int getItemCount() {
        // With keyword "ab" and a 5-row cursor this gives 6; with no keyword and no cursor it
        // gives 0.
        int count = 0;
        if (hasKeyword()) {
            count = 1;
        }
        count += getCursorCount();
        return count;
    }

    private int getCursorCount() {
        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public final boolean isEmpty() {
        // Reports empty only when not loading and neither a header nor cursor rows exist.
        return !loading && getItemCount() <= 0;
    }

    @Override
    public final long getItemId(int position) {
        // The header always gets id 0; cursor rows use the cursor's id for the row at the mapped
        // index.
        if (hasKeyword() && position == 0) {
            return 0;
        }

        if (cursor == null) {
            return -1;
        }

        int cursorPosition = toCursorIndex(position);
        cursor.moveToPosition(cursorPosition);
        return cursor.getId();
    }

    private boolean hasKeyword() {
        return !TextUtils.isEmpty(keyword);
    }

    /**
     * Maps an adapter position to a cursor row; with a keyword, position 0 maps to -1, which
     * callers must handle as the header.
     */
    private int toCursorIndex(int position) {
        if (hasKeyword()) {
            return position - 1;
        } else {
            return position;
        }
    }

    public interface OnKeywordChangeListener {
        void onKeywordChanged(String keyword);
    }

    final class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Holds the BrowserHistoryRow reused by onBindViewHolder; it is created on first bind.
         */
        public Object item;
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;

        public PageViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.jt);
            titleView = itemView.findViewById(R.id.a21);
            subtitleView = itemView.findViewById(R.id.a2c);
            // The same view hidden in both holders, so neither suggestion row shows it.
            itemView.findViewById(R.id.cd).setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // A -1 position from a pending layout maps to -1 or -2 and is rejected by the range
            // check, as are rows no longer in the cursor.
            int position = getAdapterPosition();
            if (listener != null) {
                String keyword = null;
                if (hasKeyword() && position == 0) {
                    keyword = SearchResultAdapter.this.keyword;
                } else {
                    position = toCursorIndex(position);
                    if (position < 0 || position >= getCursorCount()) {
                        return;
                    }

                    cursor.moveToPosition(position);

                    // The row's URL is reported as the new keyword, so tapping a suggestion puts
                    // its URL forward as the search text.
                    keyword = cursor.getUrl();
                }

                listener.onKeywordChanged(keyword);
            }
        }
    }

    /**
     * Holds the keyword header row; its click logic matches PageViewHolder, so a header tap
     * reports the current keyword.
     */
    final class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.jt);
            titleView = itemView.findViewById(R.id.a21);
            subtitleView = itemView.findViewById(R.id.a2c);
            itemView.findViewById(R.id.cd).setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // A header tap at position 0 with a keyword reports the keyword; any other position is
            // resolved through the cursor as for page rows.
            int position = getAdapterPosition();
            if (listener != null) {
                String keyword = null;
                if (hasKeyword() && position == 0) {
                    keyword = SearchResultAdapter.this.keyword;
                } else {
                    position = toCursorIndex(position);
                    if (position < 0 || position >= getCursorCount()) {
                        return;
                    }

                    cursor.moveToPosition(position);

                    keyword = cursor.getUrl();
                }

                listener.onKeywordChanged(keyword);
            }
        }
    }
}
