/*
 * Lists similar-photo groups under one summary header. Each PhotoGroup is a section made of a date
 * row followed by one row per photo. Selection is stored in each group's selectedPhotos. The
 * adapter keeps running totals, which recalculateSelection rebuilds and checkbox taps adjust by
 * one photo; both paths end in notifySelectionChanged. Calling addSizeFooter before addItems
 * matters, because addItems recomputes totals only once scanning is off.
 */
package com.alsato.boost.similarphoto.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.prime.R;
import com.alsato.boost.similarphoto.SimilarPhotoSettings;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.welvelix.common.ui.adapter.HeaderSectionedAdapter;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A sectioned list of similar-photo groups. While scanning is true, checkboxes and group-select
 * controls are hidden. selectedCount and selectedSize hold the current selection totals.
 */
public final class SimilarPhotoListAdapter extends HeaderSectionedAdapter<SimilarPhotoListAdapter.SummaryItem, RecyclerView.ViewHolder, PhotoGroup,
        RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    /**
     * Used for Glide loads, resources and the debug-info setting.
     */
    private Activity activity;
    public boolean scanning = true;
    public Listener listener;
    public int selectedCount = 0;
    public long selectedSize = 0;

    /**
     * size is set only by addSizeFooter; the item built in the constructor leaves it at 0.
     */
    public final class SummaryItem {
        public boolean scanning;
        long size;
        public int progress;
    }

    /**
     * Starts with a progress summary header at 0. addSizeFooter later swaps it for a size summary.
     */
    public SimilarPhotoListAdapter(Activity a) {
        super();
        activity = a;
        setHasStableIds(true);

        // 添加一个汇总表头，显示百分比
        SummaryItem item = new SummaryItem();
        item.scanning = true;
        item.progress = 0;
        setHeader(item);
    }

    @Override
    public long getItemId(int position) {
        int hash;
        // View type 1 is the header. Other positions are shifted by the header count before they
        // are resolved. A negative itemIndex means the section's date row, hashed by groupKey. A
        // photo row is hashed by its file's absolute path, so its id follows the photo rather than
        // its position.
        int posType = getViewType(position);
        if (posType == 1) {
            hash = "Header".hashCode();
        } else {
            ItemPosition itemPosition = getItemPosition(position - getHeaderCount());
            PhotoGroup group = getItem(itemPosition.sectionIndex);
            if (itemPosition.itemIndex < 0) {
                hash = group.groupKey.hashCode();
            } else {
                SimilarPhoto photo = group.photos.get(itemPosition.itemIndex);
                hash = photo.file.getAbsolutePath().hashCode();
            }
        }
        return hash;
    }

    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ki, parent, false);
        return new SummaryViewHolder(v);
    }

    @Override
    public final RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.g5, parent, false);
        return new DateViewHolder(v);
    }

    @Override
    public final RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.f5, parent, false);
        return new PhotoViewHolder(v);
    }

    /**
     * scanning picks between the progress view and the formatted byte size.
     */
    @Override
    public final void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SummaryItem item) {
        SummaryViewHolder viewHolder = (SummaryViewHolder) holder;
        SummaryItem summary = (SummaryItem) item;
        if (summary.scanning) {
            viewHolder.sizeValueText.setText(String.valueOf(summary.progress));
            viewHolder.unitText.setText("%");
            viewHolder.labelText.setText(R.string.wg);
        } else {
            // formatFileSize returns the value and the unit separately, and they are shown in two
            // text views.
            Pair<String, String> p = FormatUtils.formatFileSize(summary.size);
            viewHolder.sizeValueText.setText(p.first);
            viewHolder.unitText.setText(p.second);
            viewHolder.labelText.setText(R.string.uh);
        }
    }

    @Override
    public final void bindGroupViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) {
        DateViewHolder dateViewHolder = (DateViewHolder) holder;
        PhotoGroup group = getItem(sectionIndex);
        // Shows a short date, in the default locale, of the group's first photo. An empty group
        // shows the date for 0, the epoch.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        String date = dateFormat.format(new Date(group.getDateTime()));
        dateViewHolder.dateText.setText(date);
        // The group select control is hidden while scanning.
        if (scanning) {
            dateViewHolder.selectGroupView.setVisibility(View.GONE);
        } else {
            dateViewHolder.selectGroupView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getChildCount(PhotoGroup group) {
        return group.photos.size();
    }

    @Override
    public final void bindChildViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        PhotoGroup group = getItem(sectionIndex);
        // The full file is loaded, with the precomputed thumbnail bitmap shown as placeholder
        // until it arrives.
        SimilarPhoto photo = group.photos.get(itemIndex);

        ((AppRequestManager) Glide.with(activity))
                .load(photo.file)
                .placeholder(new BitmapDrawable(activity.getResources(), photo.thumbnail))
                .into(photoViewHolder.thumbnail);

        // Outside scanning mode, the image ps or qh shows whether the photo is in the group's
        // selectedPhotos.
        if (scanning) {
            photoViewHolder.checkBox.setVisibility(View.GONE);
        } else {
            if (group.isSelected(photo)) {
                photoViewHolder.checkBox.setImageResource(R.drawable.ps);
            } else {
                photoViewHolder.checkBox.setImageResource(R.drawable.qh);
            }
            photoViewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        // The best photo is recomputed on every bind and compared by reference. If any photo in
        // the group has unknown clarity, getBestPhoto returns null and no row gets the mark.
        SimilarPhoto bestPhoto = group.getBestPhoto();
        if (bestPhoto == photo) {
            photoViewHolder.bestMark.setVisibility(View.VISIBLE);
        } else {
            photoViewHolder.bestMark.setVisibility(View.GONE);
        }

        // With debug info enabled, the text shows the output of describe(): distance, clarity,
        // size and date.
        if (SimilarPhotoSettings.isDebugInfoEnabled(activity)) {
            photoViewHolder.sizeText.setText(photo.describe());
        } else {
            photoViewHolder.sizeText.setVisibility(View.GONE);
        }
    }

    /**
     * Totals are only recalculated outside scanning mode.
     */
    public void addItems(List<PhotoGroup> photoGroups) {
        // setItems replaces the sections with the given groups.
        setItems(photoGroups);
        if (!scanning) {
            recalculateSelection();
        }
    }

    public void addSizeFooter(long size) {
        SummaryItem item = new SummaryItem();
        item.scanning = false;
        item.size = size;
        setHeader(item);
        scanning = false;
    }

    public boolean isPhotoType(int pos) {
        int type = getViewType(pos);
        // View types 3 and 4 both count as photo rows.
        return type == 3 || type == 4;
    }

    public void selectAll() {
        int sectionCount = getSectionCount();
        // For each group, the selection is rebuilt as every photo except the best one. Example:
        // clarities 10, 20 and 15 leave the photo with 20 unselected and select the other two. If
        // getBestPhoto returns null, every photo stays selected.
        for (int i = 0; i < sectionCount; i++) {
            PhotoGroup g = getItem(i);
            g.clearSelection();
            List<SimilarPhoto> photos = g.photos;
            g.selectedPhotos.addAll(photos);
            g.deselectPhoto(g.getBestPhoto());
        }
        recalculateSelection();
    }

    public Set<SimilarPhoto> getSelectedPhotos() {
        // A new set is returned. The union across groups is by object identity, since SimilarPhoto
        // does not override equals.
        Set<SimilarPhoto> photoSet = new HashSet<>();
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            PhotoGroup g = getItem(i);
            photoSet.addAll(g.selectedPhotos);
        }
        return photoSet;
    }

    public void recalculateSelection() {
        // Totals restart from zero and are summed over all sections. Example: one group with
        // selected photos of 100 and 200 bytes and another with one of 50 bytes give selectedCount
        // 3 and selectedSize 350.
        selectedCount = 0;
        selectedSize = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            PhotoGroup g = getItem(i);
            Set<SimilarPhoto> set = g.selectedPhotos;
            for (SimilarPhoto photo : set) {
                selectedSize += photo.size;
            }
            selectedCount += set.size();
        }
        notifySelectionChanged();
    }

    public void notifySelectionChanged() {
        // The listener is read once into a local variable, so the null check and the call use the
        // same reference.
        Listener l = listener;
        if (l != null) {
            l.onSelectionChanged(selectedCount, selectedSize);
        }
    }

    /**
     * onSelectionChanged receives the adapter's totals. onGroupSelectClicked only reports the tap;
     * changing the group's selection is left to the listener.
     */
    public interface Listener {
        void onPhotoClicked(int itemIndex, PhotoGroup group);
        void onSelectionChanged(int selectedCount, long selectedSize);
        void onGroupSelectClicked(int sectionIndex, PhotoGroup group);
    }

    final class SummaryViewHolder extends RecyclerView.ViewHolder {

        TextView sizeValueText;
        TextView unitText;
        TextView labelText;

        SummaryViewHolder(View v) {
            super(v);
            sizeValueText = v.findViewById(R.id.a1g);
            unitText = v.findViewById(R.id.a1h);
            labelText = v.findViewById(R.id.a1l);
        }
    }

    final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        ImageView checkBox;
        ImageView bestMark;
        TextView sizeText;

        PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.l0);
            checkBox = itemView.findViewById(R.id.le);
            bestMark = itemView.findViewById(R.id.k2);
            sizeText = itemView.findViewById(R.id.yr);
            // The checkbox and the whole row share this listener; onClick tells them apart by
            // view.
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == checkBox) {
                // touch the check box
                int pos = getAdapterPosition();
                // The adapter position is shifted by the header count before it is resolved to a
                // section and an item.
                ItemPosition itemPosition = getItemPosition(pos - getHeaderCount());
                PhotoGroup group = getItem(itemPosition.sectionIndex);
                if (group == null) {
                    return;
                }
                // A negative itemIndex, as a date row yields, or an index past the photo list ends
                // the click with no change.
                if (itemPosition.itemIndex < 0 || itemPosition.itemIndex >= group.photos.size()) {
                    return;
                }

                SimilarPhoto photo = group.photos.get(itemPosition.itemIndex);
                // The totals are adjusted by this one photo rather than recalculated. They
                // therefore stay correct only if they matched the groups before the tap.
                if (group.isSelected(photo)) {
                    group.deselectPhoto(photo);
                    selectedCount--;
                    selectedSize -= photo.size;
                } else {
                    group.selectPhoto(photo);
                    selectedCount++;
                    selectedSize += photo.size;
                }

                // Redrawing every row also refreshes this photo's checkbox image. The listener
                // then receives the new totals.
                notifyDataSetChanged();
                notifySelectionChanged();
            } else {
                // 非浏览模式下点击照片，通知监听器
                int pos = getAdapterPosition();
                // Photo taps are ignored while scanning.
                if (!scanning) {
                    int headerSize = getHeaderCount();
                    // The same header shift and bounds checks as the checkbox path guard against
                    // date rows and stale positions.
                    ItemPosition itemPosition = getItemPosition(pos - headerSize);
                    PhotoGroup g = getItem(itemPosition.sectionIndex);
                    if (g == null) {
                        return;
                    }
                    if (itemPosition.itemIndex < 0 || itemPosition.itemIndex >= g.photos.size()) {
                        return;
                    }
                    g.photos.get(itemPosition.itemIndex);
                    // The listener gets the photo's index within the group, not the adapter
                    // position.
                    if (listener != null) {
                        listener.onPhotoClicked(itemPosition.itemIndex, g);
                    }
                }
            }
        }
    }

    final class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView dateText;
        View selectGroupView;

        DateViewHolder(View v) {
            super(v);
            dateText = v.findViewById(R.id.a21);
            selectGroupView = v.findViewById(R.id.cz);
            selectGroupView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == selectGroupView) {
                // The date row's position resolves to its section. The listener then decides how
                // to change that group's selection.
                int pos = getAdapterPosition();
                int headerSize = getHeaderCount();
                ItemPosition itemPosition = getItemPosition(pos - headerSize);
                PhotoGroup p = getItem(itemPosition.sectionIndex);
                if (p == null) {
                    return;
                }
                if (listener != null) {
                    listener.onGroupSelectClicked(itemPosition.sectionIndex, p);
                }
            }
        }
    }
}
