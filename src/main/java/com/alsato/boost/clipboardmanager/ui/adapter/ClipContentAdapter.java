/*
 * Shows clips as a vertical timeline in a RecyclerView, one row per clip with its text and a
 * relative time with clock. The view type, derived from position and item count, decides once per
 * holder which timeline connectors are drawn. The marker is chosen at bind time so the first row
 * stands out. Row taps and delete-button taps become listener calls carrying the clip at the
 * holder's current position.
 */
package com.alsato.boost.clipboardmanager.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.TimelineView;

import java.util.List;

public final class ClipContentAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Read directly on every count and bind, with no copy kept; null makes the list show no rows.
     */
    public List<ClipContent> contents;
    public ClipItemListener listener;

    final class ClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView contentText;
        View deleteButton;
        TextView timeText;
        TimelineView timelineView;

        /**
         * View types 1, 2 and 3 hide the start line, the end line, or both; any other type draws
         * both, and initLine runs after that choice. Holders are only reused for the same view
         * type, so this setup is done once per holder.
         */
        public ClipViewHolder(View view, int itemViewType) {
            super(view);
            this.timelineView = (TimelineView) view.findViewById(R.id.w3);
            if (itemViewType == 1) {
                this.timelineView.showStartLine(false);
                this.timelineView.showEndLine(true);
            } else if (itemViewType == 2) {
                this.timelineView.showStartLine(true);
                this.timelineView.showEndLine(false);
            } else if (itemViewType == 3) {
                this.timelineView.showStartLine(false);
                this.timelineView.showEndLine(false);
            } else {
                this.timelineView.showStartLine(true);
                this.timelineView.showEndLine(true);
            }
            this.timelineView.initLine();
            this.contentText = (TextView) view.findViewById(R.id.y_);
            this.timeText = (TextView) view.findViewById(R.id.a1z);
            this.deleteButton = view.findViewById(R.id.kr);
            view.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Delete taps and row taps share this handler and are told apart by the view that was
            // clicked.
            if (v == this.deleteButton) {
                // The adapter position can be -1 or out of range while the list changes, so it is
                // checked against contents before use and the tap is dropped otherwise.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < ClipContentAdapter.this.contents.size() && ClipContentAdapter.this.listener != null) {
                    ClipContent clipContent = ClipContentAdapter.this.contents.get(adapterPosition);
                    ClipContentAdapter.this.listener.onDeleteClick(clipContent, v);
                    return;
                }
                return;
            }
            int adapterPosition = getAdapterPosition();
            if (adapterPosition >= 0 && adapterPosition < ClipContentAdapter.this.contents.size() && ClipContentAdapter.this.listener != null) {
                ClipContent clipContent = ClipContentAdapter.this.contents.get(adapterPosition);
                ClipContentAdapter.this.listener.onItemClick(clipContent);
            }
        }
    }

    public interface ClipItemListener {
        void onDeleteClick(ClipContent clipContent, View view);

        void onItemClick(ClipContent clipContent);
    }

    public ClipContentAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemViewType(int position) {
        // TimelineView maps position and count to a type, which reaches the holder constructor
        // through onCreateViewHolder.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public final int getItemCount() {
        return this.contents == null ? 0 : this.contents.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fi, parent, false), viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClipViewHolder viewHolder = (ClipViewHolder) holder;
        ClipContent clipContent = this.contents.get(position);
        viewHolder.contentText.setText(clipContent.text);
        viewHolder.timeText.setText(FormatUtils.formatRelativeTimeWithClock(this.activity, clipContent.timestamp));
        // The marker depends on position rather than view type, so it is set on every bind; a
        // recycled holder that once showed row 0 gets the e7 drawable back.
        if (position == 0) {
            viewHolder.timelineView.setMarker(ContextCompat.getDrawable(this.activity, R.drawable.e8));
        } else {
            viewHolder.timelineView.setMarker(ContextCompat.getDrawable(this.activity, R.drawable.e7));
        }
    }
}
