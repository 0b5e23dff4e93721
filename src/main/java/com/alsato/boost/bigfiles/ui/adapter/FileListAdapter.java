/*
 * Shows scanned files in a RecyclerView and tracks which ones the user has checked. The caller
 * fills allFiles and filteredFiles; setFilterType rebuilds filteredFiles from allFiles by mapping
 * each file's MIME type to a category id and clears the selection. Every position used by binding,
 * ids, clicks and toggles indexes filteredFiles, while selectedFiles holds the chosen FileInfo
 * objects themselves. Row clicks and checkbox touches are forwarded to the ItemListener, which
 * decides what changes; the adapter toggles and selects on request.
 */
package com.alsato.boost.bigfiles.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.util.FileSizeUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FileListAdapter extends SelectableAdapter<RecyclerView.ViewHolder>
        implements ThinkRecyclerView.EmptyChecker {

    /**
     * FileInfo overrides neither equals nor hashCode, so membership here is by object identity.
     */
    public Set<FileInfo> selectedFiles;
    private Activity activity;
    /**
     * Both lists must be non-null before setFilterType runs, since it clears one and iterates the
     * other; the constructor creates neither.
     */
    public List<FileInfo> allFiles;
    public List<FileInfo> filteredFiles;
    public ItemListener listener;
    public int filterType = 0;


    /**
     * Adds only the currently visible files, leaving any earlier selections in place; returns
     * false when there is nothing visible; it does not refresh the view itself.
     */
    @Override
    public final boolean selectAll() {
        if (filteredFiles != null && !filteredFiles.isEmpty()) {
            //select all
            selectedFiles.addAll(filteredFiles);
            return true;
        } else {
            return false;
        }
    }

    //toggle the check state of an item
    @Override
    public final boolean toggleItemSelection(int position) {
        if (filteredFiles == null || filteredFiles.isEmpty()) {
            return false;
        }
        FileInfo file = filteredFiles.get(position);
        if (selectedFiles.contains(file)) {
            selectedFiles.remove(file);
        } else {
            selectedFiles.add(file);
        }
        return true;
    }

    /**
     * Sums every selected file, visible or not: two selected files of 100 and 250 bytes give 350.
     * Returns 0 whenever filteredFiles is null.
     */
    public final long getSelectedSize() {
        if (filteredFiles != null) {
            long size = 0;
            for (FileInfo fileInfo : selectedFiles) {
                size += fileInfo.size;
            }
            return size;
        }
        return 0;
    }

    // 0 shows all files, the other filters keep files of the listed category ids
    public final void setFilterType(int filterType) {
        this.filterType = filterType;
        filteredFiles.clear();

        // Filter 1 keeps category 9, 2 keeps 12, 3 keeps 2, 4 keeps 10, 11, 13, 14 and 15, 5 keeps
        // 5, 6 keeps 1, and 7 keeps 3, 4, 6, 7, 8 and 16; any other value leaves the list empty.
        switch (filterType) {
            case 0:
                filteredFiles.addAll(allFiles);
                break;
            case 1:
                for (FileInfo file : allFiles) {
                    int category = FileTypeHelper.getCategoryIdByMime(file.mimeType);
                    if (category == 9) {
                        filteredFiles.add(file);
                    }
                }
                break;
            case 2:
                for (FileInfo file : allFiles) {
                    int category = FileTypeHelper.getCategoryIdByMime(file.mimeType);
                    if (category == 12) {
                        filteredFiles.add(file);
                    }
                }
                break;
            case 3:
                for (FileInfo file : allFiles) {
                    int category = FileTypeHelper.getCategoryIdByMime(file.mimeType);
                    if (category == 2) {
                        filteredFiles.add(file);
                    }
                }
                break;
            case 4:
                for (FileInfo file : allFiles) {
                    int category = FileTypeHelper.getCategoryIdByMime(file.mimeType);
                    if (category == 13 || category == 14 ||
                            category == 15 || category == 10 ||
                            category == 11) {
                        filteredFiles.add(file);
                    }
                }
                break;
            case 5:
                for (FileInfo file : allFiles) {
                    int category = FileTypeHelper.getCategoryIdByMime(file.mimeType);
                    if (category == 5) {
                        filteredFiles.add(file);
                    }
                }
                break;
            case 6:
                for (FileInfo file : allFiles) {
                    int category = FileTypeHelper.getCategoryIdByMime(file.mimeType);
                    if (category == 1) {
                        filteredFiles.add(file);
                    }
                }
                break;
            case 7:
                for (FileInfo file : allFiles) {
                    int category = FileTypeHelper.getCategoryIdByMime
                            (file.mimeType);
                    if (category == 16 ||
                            category == 3
                            || category == 6
                            || category == 7
                            || category == 8
                            || category == 4
                            ) {
                        filteredFiles.add(file);
                    }
                }
                break;
            default:
                break;
        }

        // Dropping the selection keeps getSelectedSize and later actions from counting files the
        // new filter has hidden.
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    public FileListAdapter(Activity activity) {
        this.activity = activity;
        this.selectedFiles = new HashSet<>();
        // Ids come from getItemId, the hash of each file's path.
        setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View row = layoutInflater.inflate(R.layout.fb, parent, false);
        return new FileViewHolder(row);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final FileInfo file = filteredFiles.get(position);
        final FileViewHolder holder1 = (FileViewHolder) holder;
        final int categoryId = FileTypeHelper.getCategoryIdByMime(file.mimeType);
        //bind icons and thumbnails
        if (categoryId == 9) {
            ((AppRequestManager) Glide.with(activity)).loadFile(new File(file.path))
                    .centerCrop()
                    .placeholder(R.drawable.g_)
                    .into(holder1.thumbnail);
            holder1.playIcon.setVisibility(View.GONE);
        } else if (categoryId == 12) {
            ((AppRequestManager) Glide.with(activity)).loadFile(new File(file.path))
                    .centerCrop()
                    .placeholder(R.drawable.gg)
                    .into(holder1.thumbnail);
            holder1.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder1.thumbnail.setImageDrawable(FileTypeHelper
                    .getIconByMime(activity, file.mimeType));
            holder1.playIcon.setVisibility(View.GONE);
        }

        //bind name,path,size and check-box status
        holder1.nameText.setText(file.getName());
        // Shows the parent directory, so "/sdcard/a.zip" gives "/sdcard"; the path needs at least
        // one slash, since an index of -1 would make substring throw.
        holder1.pathText.setText(file.path.substring(0,file.path.lastIndexOf("/")));
        holder1.sizeText.setText(FileSizeUtils.formatSize(file.size));
        // Recomputed on every bind, so the checkbox follows selectedFiles after
        // notifyDataSetChanged rather than its own click state.
        holder1.checkBox.setChecked(selectedFiles.contains(file));

    }

    @Override
    public final int getItemCount() {
        if (filteredFiles == null) {
            return 0;
        } else {
            return filteredFiles.size();
        }
    }

    @Override
    public final long getItemId(int position) {
        // Two paths with the same hash code would share an id.
        return filteredFiles.get(position).path.hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return getItemCount() == 0;
    }

    final class FileViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        ImageView thumbnail;
        ImageView playIcon;
        TextView nameText;
        TextView pathText;
        TextView sizeText;
        CheckBox checkBox;

        @SuppressLint("ClickableViewAccessibility")
        FileViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.k9);
            playIcon = (ImageView) itemView.findViewById(R.id.l1);
            nameText = (TextView) itemView.findViewById(R.id.a08);
            pathText = (TextView) itemView.findViewById(R.id.a0l);
            sizeText = (TextView) itemView.findViewById(R.id.a1g);
            checkBox = (CheckBox) itemView.findViewById(R.id.dn);

            itemView.setOnClickListener(this);
            // Returning true on ACTION_DOWN consumes the touch, so the checkbox never toggles
            // itself; the listener decides, and the next bind shows the result. Other actions
            // return false.
            checkBox.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int pos = getAdapterPosition();
                        // The range check skips touches while getAdapterPosition gives -1 or a
                        // stale index during a layout change.
                        if (listener != null && pos >= 0 && pos < getItemCount()) {
                            listener.onItemCheckToggled(FileListAdapter.this, pos,
                                    filteredFiles.get(pos));
                        }
                        return true;
                    }
                    return false;
                });
        }

        @Override
        public final void onClick(View v) {
            //view click
            int pos = getAdapterPosition();
            // Same position check as the checkbox handler, so a click during a data change is
            // dropped rather than indexing outside filteredFiles.
            if (listener != null && pos >= 0 && pos < getItemCount()) {
                listener.onItemClick(FileListAdapter.this, pos,
                        filteredFiles.get(pos));
            }
        }
    }

    public interface ItemListener {
        /**
         * item click
         */
        void onItemClick(final FileListAdapter adapter, final int position,
                                     final FileInfo file);

        /**
         * Listened to the check box touch event
         */
        void onItemCheckToggled(final FileListAdapter adapter, final int
                position, final FileInfo file);
    }
}
