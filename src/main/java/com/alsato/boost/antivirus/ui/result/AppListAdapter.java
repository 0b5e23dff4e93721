/*
 * RecyclerView adapter that shows apps with an icon, a label and one action button, and filters
 * them by label. Callers fill mApps and then run the filter. publishResults replaces
 * mFilteredApps, which every count, id, bind and click reads, so the list shows nothing until a
 * filter has run. A button tap reports the tapped app to mListener.
 */
package com.alsato.boost.antivirus.ui.result;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter implements Filterable, ThinkRecyclerView.EmptyChecker {

    public List<IgnoredApp> mApps;
    public List<IgnoredApp> mFilteredApps;

    private boolean mIgnoredMode;
    private Activity mActivity;
    public ActionListener mListener;

    public interface ActionListener {
        void onAppAction(IgnoredApp app);
    }

    public AppListAdapter(Activity activity) {
        mActivity = activity;
        mIgnoredMode = false;
        // Stable ids come from IgnoredApp.hashCode, the hash of the package name, so a row keeps
        // its id across filtering.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        if (mFilteredApps == null) {
            return 0;
        }
        return mFilteredApps.size();
    }

    @Override
    public long getItemId(int position) {
        return mFilteredApps.get(position).hashCode();
    }

    @Override
    public boolean isEmpty() {
        return mFilteredApps == null || mFilteredApps.isEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.fo, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder vh = (AppViewHolder) holder;
        final IgnoredApp app =mFilteredApps.get(position);
        // The app itself is the Glide model, so its icon's disk cache key is the package name.
        Glide.with(mActivity).load(app).into(vh.icon);
        vh.label.setText(app.loadLabel(mActivity));
        // mIgnoredMode is false from the constructor, so the vp text is used.
        if (mIgnoredMode) {
            vh.actionButton.setText(R.string.a6);
        } else {
            vh.actionButton.setText(R.string.vp);
        }
    }

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // With no source apps the result is null values and count 0, which publishResults
            // turns into an empty list.
            if (mApps == null || mApps.isEmpty()) {
                filterResults.values = null;
                filterResults.count = 0;
                return filterResults;
            }

            // An empty query returns mApps itself, not a copy, so the shown list is the same
            // object as the source.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.values = mApps;
                filterResults.count = mApps.size();
                return filterResults;
            }

            final List<IgnoredApp> list = new ArrayList<>();

            for (final IgnoredApp app : mApps) {
                // Labels are loaded and cached here, on the filter's worker thread, and apps
                // without a label never match. The test is a lower-cased substring check, so the
                // query "ma" keeps "Gmail".
                final String label = app.loadLabel(mActivity);
                if (TextUtils.isEmpty(label)) {
                    continue;
                }
                if (label.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    list.add(app);
                }
            }

            filterResults.values = list;
            filterResults.count = list.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, final FilterResults results) {
            List<IgnoredApp> apps;
            // A count of zero always becomes a fresh empty list, so mFilteredApps is never null
            // after the first filter.
            if (results.count <= 0) {
                apps = new ArrayList<>();
            } else {
                apps = (List<IgnoredApp>) results.values;
            }
            mFilteredApps = apps;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView label;
        Button actionButton;

        AppViewHolder(View rootView) {
            super(rootView);
            icon = rootView.findViewById(R.id.kq);
            label = rootView.findViewById(R.id.zq);
            actionButton = rootView.findViewById(R.id.bz);
            actionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is range-checked because a holder that is being removed or rebound can
            // report one outside the list, or a negative value when it has none.
            final int position = getAdapterPosition();
            if (mListener != null && position >= 0 && position < getItemCount()) {
                mListener.onAppAction(mFilteredApps.get(position));
            }
        }
    }
}
