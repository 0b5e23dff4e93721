/*
 * Shows an AppUsageSummary as one header row followed by one row per entry. Position 0 is the
 * header (view type 1), with total usage in minutes. Position p binds entries[p-1] and shows its
 * rank, app name, last-used clock time, formatted duration and icon loaded through Glide. The
 * caller assigns summary directly and must refresh the adapter afterwards. getItemCount returns 0
 * while summary is null or empty, so binding never sees a missing summary.
 */
package com.alsato.boost.appdiary.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.appdiary.model.AppUsageSummary;
import com.alsato.boost.appdiary.model.PackageIconKey;
import com.alsato.boost.appdiary.report.UsageTimeFormatter;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.util.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AppDiaryAdapter extends RecyclerView.Adapter {
    public AppUsageSummary summary;
    private Activity activity;
    /**
     * Renders lastUsedTime as a 24-hour clock. SimpleDateFormat is not thread-safe, and here it is
     * used only inside onBindViewHolder.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(
        "HH:mm", Locale.US);

    public AppDiaryAdapter(Activity activity) {
        this.activity = activity;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.jk, viewGroup, false);
            return new HeaderViewHolder(view);

        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.f8, viewGroup, false);
            return new ItemViewHolder(view);
        }
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            // Integer division truncates, e.g. 5430000 ms shows as 90 minutes.
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;
            // Total usage time in minutes
            vh.headerText.setText(Html.fromHtml(activity.getString(R.string.a4t,
                summary.totalUsageTime / 60000L)));
        } else {
            ItemViewHolder vh = (ItemViewHolder) viewHolder;
            // Subtracts one for the header, so position 1 binds entries[0] and is shown with rank
            // 1.
            PackageIconKey entry = summary.entries.get(position-1);

            vh.indexText.setText(String.valueOf(position));
            vh.nameText.setText(AndroidUtils.getAppName(activity, entry.packageName));
            vh.timeText.setText(activity.getString(R.string.a0e,
                timeFormat.format(entry.lastUsedTime)));
            vh.durationText.setText(UsageTimeFormatter.formatDuration(
                        activity, entry.usageTime));
            ((AppRequestManager) Glide.with(activity))
                .loadObject(entry).into(vh.iconView);
        }
    }

    public final int getItemCount() {
        // No header is shown for an empty list; three entries give four rows, namely one header
        // and three items.
        return (summary != null && !summary.entries.isEmpty())?summary.entries.size()+1:0;
    }

    /**
     * Only position 0 is a header; every other position is an item, which matches the offset used
     * in onBindViewHolder.
     */
    public final int getItemViewType(int position) {
        if (position == 0)
           return 1;
        return 2;
    }

    /**
     * Looks up the row views once at creation, so that binding only sets their content.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView indexText;
        ImageView iconView;
        TextView nameText;
        TextView timeText;
        TextView durationText;

        ItemViewHolder(View view) {
            super(view);
            indexText = view.findViewById(R.id.a0e);
            iconView = view.findViewById(R.id.iy);
            nameText = view.findViewById(R.id.xj);
            timeText = view.findViewById(R.id.zr);
            durationText = view.findViewById(R.id.a28);
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        HeaderViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.a1s);
        }
    }
}
