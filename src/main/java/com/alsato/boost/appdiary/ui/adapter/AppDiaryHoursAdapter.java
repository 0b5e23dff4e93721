/*
 * Uses the same header-plus-rows list as the diary adapter, with the same layouts and view types.
 * Here the header gives total usage in whole hours, and each row's duration picks its own unit.
 * Rows show rank, app name, duration and icon; the last-used time view is hidden. summary is
 * assigned by the caller, and getItemCount stays 0 until it has entries, so a null summary never
 * reaches binding.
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
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.util.AndroidUtils;

public final class AppDiaryHoursAdapter extends RecyclerView.Adapter {
    public AppUsageSummary summary;
    private Activity activity;

    public AppDiaryHoursAdapter(Activity activity) {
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
            // Integer division truncates, e.g. 7000000 ms shows as 1 hour.
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;
            // Total usage time in hours
            vh.headerText.setText(Html.fromHtml(activity.getString(R.string.a4s,
                summary.totalUsageTime / 3600000L)));
        } else {
            ItemViewHolder vh = (ItemViewHolder) viewHolder;
            // Subtracts one for the header, so position 1 binds entries[0] and is shown with rank
            // 1.
            PackageIconKey entry = summary.entries.get(position-1);

            vh.indexText.setText(String.valueOf(position));
            vh.nameText.setText(AndroidUtils.getAppName(activity, entry.packageName));
            // Only this adapter binds these holders, and it never shows this view, so rows stay
            // without a last-used time even after recycling.
            vh.timeText.setVisibility(View.GONE);
            // Show the usage time in hours, minutes or seconds, whichever unit fits
            long usageTime = entry.usageTime;
            // Thresholds are strict and results truncate. 5400000 ms shows 1 hour, exactly 3600000
            // ms falls to minutes and shows 60, and 45000 ms shows 45 seconds.
            vh.durationText.setText(usageTime > 3600000L ? activity.getString(R.string.tu, usageTime / 3600000L)
                    : usageTime > 60000L ? activity.getString(R.string.tv, usageTime / 60000L)
                    : activity.getString(R.string.tw, usageTime / 1000L));
            ((AppRequestManager) Glide.with(activity))
                    .loadObject(entry).into(vh.iconView);
        }
    }

    public final int getItemCount() {
        // An empty or null summary gives zero rows; otherwise the count is the entry count plus
        // one for the header.
        return (summary != null && !summary.entries.isEmpty())?summary.entries.size()+1:0;
    }

    /**
     * Only position 0 is the header; all later positions are entry rows.
     */
    public final int getItemViewType(int position) {
        if (position == 0)
            return 1;
        return 2;
    }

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
