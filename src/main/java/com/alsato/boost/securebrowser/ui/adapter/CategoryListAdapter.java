/*
 * Shows HistoryRecord categories as rows with a name and an icon and reports taps through
 * OnCategoryClickListener. Callers set the public categories list and listener directly. The name
 * colour is picked from the dark-mode preference each time a row is bound, and stable ids come
 * from each record's id.
 */
package com.alsato.boost.securebrowser.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.core.SecureBrowserPrefs;
import com.alsato.boost.securebrowser.model.HistoryRecord;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public final class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemCount treats null as empty; binding and getItemId index this list directly.
     */
    public List<HistoryRecord> categories = new ArrayList<>();
    public OnCategoryClickListener listener;
    private Activity activity;

    public CategoryListAdapter(Activity activity) {
        this.activity = activity;
        setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.f1, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        HistoryRecord category = categories.get(position);
        categoryViewHolder.nameView.setText(category.title);
        // The preference is read on every bind, so after a change only rows bound again pick up
        // the new colour.
        if (SecureBrowserPrefs.isDarkModeEnabled(activity)) {
            categoryViewHolder.nameView.setTextColor(ContextCompat.getColor(activity, R.color.b3));
        } else {
            categoryViewHolder.nameView.setTextColor(ContextCompat.getColor(activity, R.color.b4));
        }
        ((AppRequestManager) Glide.with(activity))
                .load(Integer.valueOf(category.iconResId))
                .into(categoryViewHolder.iconView);
    }

    @Override
    public final int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public final long getItemId(int position) {
        HistoryRecord category = categories.get(position);
        // With stable ids enabled, the record's id keys the row; a null entry gives -1.
        return category == null ? -1 : category.id;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(HistoryRecord category);
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView iconView;
        TextView nameView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.k9);
            nameView = itemView.findViewById(R.id.a21);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            CategoryListAdapter adapter = CategoryListAdapter.this;
            int position = getAdapterPosition();

            // Rejects -1 from getAdapterPosition during a pending layout and positions left stale
            // after the list shrank.
            if (position >= 0 && position < adapter.categories.size()) {
                if (adapter.listener != null) {
                    adapter.listener.onCategoryClick(adapter.categories.get(position));
                }
            }
        }
    }
}
