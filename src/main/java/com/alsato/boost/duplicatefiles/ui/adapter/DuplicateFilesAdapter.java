/*
 * Shows duplicate groups as sections of a RecyclerView, each with a group row followed by one row
 * per file, and tracks the count and bytes of selected files. Totals are rebuilt from every
 * group's selectedFiles by updateSelectionStats after addItems and selectAllDuplicates, while a
 * checkbox tap adjusts them by one file in place. Each change is pushed to the SelectionListener.
 * Stable ids come from file paths and group sizes, so rows keep identity across refreshes.
 */
package com.alsato.boost.duplicatefiles.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.bigfiles.scan.FileTypeHelper;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.duplicatefiles.model.DuplicateGroup;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.adapter.SectionedAdapter;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.util.FileSizeUtils;

import java.io.File;
import java.util.List;
import java.util.Set;

public final class DuplicateFilesAdapter extends SectionedAdapter<DuplicateGroup, RecyclerView.ViewHolder, RecyclerView.ViewHolder> implements ThinkRecyclerView.EmptyChecker {

	/**
	 * Running totals that match the groups' selectedFiles as long as selections change through
	 * this adapter; a change made directly on a DuplicateGroup needs updateSelectionStats
	 * afterwards.
	 */
	public int selectedCount = 0;
	public long selectedSize = 0;
	public SelectionListener listener;
	private Activity activity;

	public final void addItems(List items) {
		super.setItems(items);
		// Recomputed right after setting items, so selections the incoming groups already carry,
		// such as those kept by DuplicateGroup.copyGroups, show up in the totals.
		updateSelectionStats();
	}

	public DuplicateFilesAdapter(Activity activity) {
		setHasStableIds(true);
		this.activity = activity;
	}

	public final void selectAllDuplicates() {
		int groupCount = getSectionCount();
		for (int i = 0; i < groupCount; i++) {
			DuplicateGroup group = (DuplicateGroup) getItem(i);
			// Leaves the first file of every group unselected, so a group of 4 contributes 3 files
			// to the totals recomputed below.
			group.selectAllButFirst();
		}
		updateSelectionStats();
	}

	public final void updateSelectionStats() {
		// Starts from zero and sums f.size per selected file; two groups with 2 selected files of
		// 100 bytes and 1 selected file of 50 bytes give count 3 and size 250.
		selectedCount = 0;
		selectedSize = 0;
		int groupCount = getSectionCount();
		for (int i = 0; i < groupCount; i++) {
			DuplicateGroup g = (DuplicateGroup) getItem(i);
			Set<FileInfo> selectedFiles = g.selectedFiles;
			for (FileInfo f : selectedFiles) {
				selectedSize += f.size;
			}
			selectedCount += selectedFiles.size();
		}
		notifySelectionChanged();
	}

	@Override
	public final int getChildCount(DuplicateGroup group) {
		DuplicateGroup g = (DuplicateGroup) group;
		return g.files.size();
	}

	@Override
	public final void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
		FileViewHolder h = (FileViewHolder) holder;
		DuplicateGroup group = (DuplicateGroup) getItem(groupPosition);
		FileInfo childFile = group.files.get(childPosition);
		if (group.isSelected(childFile)) {
			h.checkBox.setChecked(true);
		} else {
			h.checkBox.setChecked(false);
		}
		// Categories 9 and 12 load the file itself as a thumbnail through Glide with different
		// placeholders, and only 12 shows the video icon (visibility 0 is VISIBLE, 8 is GONE); any
		// other category gets a static icon from the mime type.
		int categoryId = FileTypeHelper.getCategoryIdByMime(childFile.mimeType);
		if (categoryId == 9) {
			((AppRequestManager) Glide.with(activity)).loadFile(new File(childFile.path)).centerCrop().placeholder(R.drawable.g_).into(h.thumbnailView);
			h.videoIcon.setVisibility(8);
		} else if (categoryId == 12) {
			((AppRequestManager) Glide.with(activity)).loadFile(new File(childFile.path)).centerCrop().placeholder(R.drawable.gg).into(h.thumbnailView);
			h.videoIcon.setVisibility(0);
		} else {
			Drawable icon = FileTypeHelper.getIconByMime(activity, childFile.mimeType);
			h.thumbnailView.setImageDrawable(icon);
			h.videoIcon.setVisibility(8);
		}

		h.nameText.setText(childFile.getName());
		h.sizeText.setText(FileSizeUtils.formatFileSize(childFile.size));
		h.dateText.setText(FormatUtils.formatDateTime(activity, childFile.lastModified));
	}

	@Override
	public final RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.js, parent, false);
		return new FileViewHolder(view);
	}

	@Override
	public final boolean isEmpty() {
		return getItemCount() == 0;
	}

	@Override
	public final long getItemId(int position) {
		int itemType = getItemType(position);
		// Item type 1 is the header row
		if (itemType == 1) {
			return "Header".hashCode();
		}
		// For non-header rows a negative itemIndex marks the group's own row, whose id is the hash
		// of its size as text; file rows use the hash of the path.
		ItemPosition itemPosition = getItemPosition(position);
		DuplicateGroup group = (DuplicateGroup) getItem(itemPosition.sectionIndex);
		if (itemPosition.itemIndex < 0) {
			return String.valueOf(group.fileSize).hashCode();
		} else {
			FileInfo fileInfo = group.files.get(itemPosition.itemIndex);
			return fileInfo.path.hashCode();
		}
	}

	@Override
	public final RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jt, parent, false);
		return new GroupViewHolder(view);
	}

	public final void notifySelectionChanged() {
		if (listener != null) {
			listener.onSelectionStatsChanged(selectedCount, selectedSize);
		}
	}

	final class GroupViewHolder extends RecyclerView.ViewHolder {

		GroupViewHolder(View itemView) {
			super(itemView);
		}
	}

	final class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView thumbnailView;
		ImageView videoIcon;
		TextView nameText;
		TextView sizeText;
		TextView dateText;
		CheckBox checkBox;

		FileViewHolder(View itemView) {
			super(itemView);

			thumbnailView = itemView.findViewById(R.id.k9);
			videoIcon = itemView.findViewById(R.id.l1);
			nameText = itemView.findViewById(R.id.a08);
			dateText = itemView.findViewById(R.id.yq);
			sizeText = itemView.findViewById(R.id.a1g);
			checkBox = itemView.findViewById(R.id.a39);
			checkBox.setOnClickListener(this);
			itemView.setOnClickListener(this);
		}

		@Override
		public final void onClick(View v) {
			if (v == checkBox) {
				ItemPosition itemPosition = getItemPosition(getAdapterPosition());
				DuplicateGroup classifiedGroup = (DuplicateGroup) getItem(itemPosition.sectionIndex);
				// Only file rows pass: a negative itemIndex, meaning the group row, or one past
				// the file list is ignored.
				if (classifiedGroup != null && itemPosition.itemIndex >= 0 && itemPosition.itemIndex < classifiedGroup.files.size()) {
					FileInfo childFile = classifiedGroup.files.get(itemPosition.itemIndex);
					if (classifiedGroup.isSelected(childFile)) {
						// Toggling moves the totals by one file: selecting a 1,000-byte file when
						// count is 2 and size 5,000 gives 3 and 6,000; deselecting reverses it.
						classifiedGroup.selectedFiles.remove(childFile);
						selectedCount--;
						selectedSize -= childFile.size;
					} else {
						classifiedGroup.selectFile(childFile);
						selectedCount++;
						selectedSize += childFile.size;
					}
					// Full rebind so each checkbox is redrawn from its group's selection set, then
					// the listener receives the new totals.
					notifyDataSetChanged();
					notifySelectionChanged();
				}
			} else {
				// Any tap on the row other than the checkbox forwards the file to the listener
				// without changing the selection.
				ItemPosition itemPosition = getItemPosition(getAdapterPosition());
				DuplicateGroup group = (DuplicateGroup) getItem(itemPosition.sectionIndex);
				if (group != null && itemPosition.itemIndex >= 0 && itemPosition.itemIndex < group.files.size()) {
					FileInfo childFile = group.files.get(itemPosition.itemIndex);
					if (listener != null) {
						listener.onFileClicked(childFile);
					}
				}
			}
		}
	}

	public interface SelectionListener {
		void onSelectionStatsChanged(int count, long size);

		void onFileClicked(FileInfo fileInfo);
	}
}
