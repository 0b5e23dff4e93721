/*
 * Shows LockedAppInfo records in a RecyclerView, and can add one footer row after them when more
 * records can be loaded. Each item row gets a title built from the record's package name, a
 * relative time, a thumbnail read from a file path and an app icon. The caller fills the public
 * data and listener fields. getItemCount and getItemViewType read data.hasMore to decide whether
 * the last position is the footer. Row clicks go to listener.onItemClick with the record at that
 * position, and footer clicks go to listener.onFooterClick.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.c.LockedAppInfo;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.prime.R;

import java.io.File;
import java.util.List;

public final class AppInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any code
     * other than VIEW_TYPE_FOOTER gets an item row.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private Activity activity;
    /**
     * Set by the caller before the list is shown; while it is null getItemCount reports no rows.
     */
    public AppInfoAdapterData data;
    public AppInfoAdapterListener listener;

    public AppInfoAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fd, parent, false);
            return new FooterViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fc, parent, false);
        return new AppInfoViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fail this check and stay unbound, so the footer position never indexes
        // into data.items.
        if (holder instanceof AppInfoViewHolder) {
            AppInfoViewHolder viewHolder = (AppInfoViewHolder) holder;
            LockedAppInfo item = data.items.get(position);

            String packageName = item.packageName;
            // A null or empty package name falls back to the literal "app", so the title resource
            // always gets an argument; the result is parsed as HTML so the resource can carry
            // markup.
            String appLabel = TextUtils.isEmpty(packageName) ? "app" : packageName;
            viewHolder.titleView.setText(Html.fromHtml(activity.getString(R.string.bj, appLabel)));

            // The subtitle shows updatedTime relative to now with a clock time; below, the
            // thumbnail is loaded from the file path held in question, and the icon comes from
            // hint wrapped in a PackageItem.
            long timestamp = item.updatedTime;
            String timeStr = FormatUtils.formatRelativeTimeWithClock(activity, timestamp);
            viewHolder.subtitleView.setText(timeStr);

            ((AppRequestManager) Glide.with(activity))
                    .loadFile(new File(item.question))
                    .into(viewHolder.thumbView);

            ((AppRequestManager) Glide.with(activity))
                    .loadObject(new PackageItem(item.hint))
                    .into(viewHolder.iconView);
        }
    }

    @Override
    public final int getItemCount() {
        if (data == null) {
            return 0;
        }

        // With an empty item list the count stays zero, so the footer never appears on its own
        // even when hasMore is set.
        if (CollectionUtils.isEmpty(data.items)) {
            return 0;
        }

        // One extra row for the footer
        if (data.hasMore) {
            // For example, 20 items with hasMore give 21 rows: positions 0 to 19 are items and 20
            // is the footer.
            return data.items.size() + 1;
        }
        return data.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the last position can be the footer, and only while hasMore is true, which matches
        // the extra row added by getItemCount.
        if (data.hasMore && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }

    public interface AppInfoAdapterListener {

        void onItemClick(LockedAppInfo item);

        void onFooterClick();
    }

    /**
     * Holder for the rows: items are the records to show, and hasMore adds a footer row after
     * them.
     */
    public static final class AppInfoAdapterData {
        public List<LockedAppInfo> items;
        public boolean hasMore = false;
    }

    final class AppInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        ImageView thumbView;
        TextView titleView;
        TextView subtitleView;

        AppInfoViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iy);
            thumbView = itemView.findViewById(R.id.qs);
            titleView = itemView.findViewById(R.id.ys);
            subtitleView = itemView.findViewById(R.id.a1y);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AppInfoAdapter adapter = AppInfoAdapter.this;
            int position = getAdapterPosition();

            if (adapter.listener != null) {
                // Item rows occupy positions 0 to items.size()-1 because the footer has its own
                // holder, so the adapter position maps straight onto data.items.
                adapter.listener.onItemClick(adapter.data.items.get(position));
            }
        }
    }

    final class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FooterViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AppInfoAdapter adapter = AppInfoAdapter.this;
            // A footer click does nothing until a listener is set.
            if (adapter.listener != null) {
                adapter.listener.onFooterClick();
            }
        }
    }
}
