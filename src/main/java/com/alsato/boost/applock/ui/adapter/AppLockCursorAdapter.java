/*
 * Lists break-in reports from a database cursor wrapped in a BreakInReportCursor, one row per
 * report with its photo, time and a subtitle that depends on the locking type. Binding and getItem
 * share the one cursor and each moves it to the requested position before reading. A selection
 * mode shows a checkbox on every row. In that mode clicks add or remove the row's report id and
 * photo path in selectedFiles and pass the whole map to the listener. Outside it, clicks and long
 * clicks are forwarded. swapCursor replaces the data and clears the selection.
 */
package com.alsato.boost.applock.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.database.BreakInReportCursor;
import com.alsato.boost.applock.database.BreakInReportDao;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.ThCheckBox;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppLockCursorAdapter extends RecyclerView.Adapter implements
        ThinkRecyclerView.EmptyChecker {

    private static final ThinkLog logger = ThinkLog.getLogger(AppLockCursorAdapter.class);

    /**
     * Starts as a wrapper around a null cursor and is replaced, not reused, by swapCursor.
     */
    public BreakInReportCursor cursorData;
    public CursorItemListener listener;

    /**
     * When true, rows show checkboxes and clicks change the selection instead of being forwarded;
     * rows bound earlier keep their old checkbox visibility until they are rebound.
     */
    public boolean selectionMode = false;
    /**
     * Selected reports keyed by row id, mapped to their photo paths; emptied by every swapCursor.
     */
    public Map<Long, String> selectedFiles = new HashMap<>();

    public AppLockCursorAdapter() {
        cursorData = new BreakInReportCursor(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fm, parent, false);
        return new CursorItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CursorItemViewHolder viewHolder = (CursorItemViewHolder) holder;
        // Positions the shared cursor before any getter below; the getters read whichever row the
        // cursor is on.
        cursorData.moveToPosition(position);

        // The id and path are kept on the holder so a later click can select this report without
        // reading the cursor again.
        viewHolder.itemId = cursorData.getId();
        viewHolder.filePath = cursorData.getPhotoPath();
        File file = new File(viewHolder.filePath);

        ((AppRequestManager) Glide.with(holder.itemView.getContext()))
                .loadFile(file)
                .into(viewHolder.iconView);

        Context context = holder.itemView.getContext();
        long timestamp = cursorData.getTimestamp();
        String timeStr = FormatUtils.formatRelativeTimeWithClock(context, timestamp);
        viewHolder.nameView.setText(timeStr);

        int lockingType = cursorData.getLockingType();
        // Type 2 puts the wrong attempt code into string bh, and type 1 shows the fixed string bg;
        // any other value is only logged and leaves the subtitle text as it was.
        switch (lockingType) {
            case 2:
                String str = context.getString(R.string.bh, cursorData.getWrongAttemptCode());
                viewHolder.subtitleView.setText(str);
                break;
            case 1:
                viewHolder.subtitleView.setText(R.string.bg);
                break;
            default:
                logger.debug("Unknown locking type: " + lockingType);
                break;
        }

        // The check state comes from selectedFiles keyed by report id, so it follows the report
        // across rebinds and position changes.
        if (selectionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(selectedFiles.containsKey(viewHolder.itemId));
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return cursorData == null ? 0 : cursorData.getCount();
    }

    @Override
    public final boolean isEmpty() {
        // Lets ThinkRecyclerView decide whether the list is empty; a count of zero or less counts
        // as empty.
        return getItemCount() <= 0;
    }

    /**
     * Moves the shared cursor as a side effect; binding is unaffected because it repositions the
     * cursor first.
     */
    public final BreakInReportDao.BreakInReport getItem(int position) {
        if (cursorData == null) {
            return null;
        }
        cursorData.moveToPosition(position);
        return cursorData.getReport();
    }

    public final void swapCursor(Cursor cursor) {
        // Passing the cursor already held does nothing, so the wrapper stays open and the
        // selection stays intact.
        if (cursorData.getCursor() == cursor) {
            return;
        }
        if (cursorData != null) {
            // The old wrapper is closed before it is replaced, so it must not be read after this
            // call.
            cursorData.close();
        }
        cursorData = new BreakInReportCursor(cursor);

        // The selection is emptied for every new cursor, and the listener receives the same, now
        // empty, map instance.
        selectedFiles.clear();
        if (listener != null) {
            listener.onSelectionChanged(selectedFiles);
        }
    }

    public interface CursorItemListener {
        void onItemClick(int position);

        void onItemLongClick(long id, int position);

        void onSelectionChanged(Map<Long, String> selectedItems);
    }

    public final class CursorItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        ImageView iconView;
        TextView nameView;
        TextView subtitleView;
        ThCheckBox checkBox;

        public long itemId;
        public String filePath;

        public CursorItemViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.j8);
            nameView = itemView.findViewById(R.id.a1y);
            subtitleView = itemView.findViewById(R.id.z8);
            checkBox = itemView.findViewById(R.id.dn);

            this.itemId = 0;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // With no listener a click does nothing at all, even in selection mode.
            if (listener == null) {
                return;
            }

            if (selectionMode) {
                // Flips the checkbox's current checked field, then mirrors the new state into
                // selectedFiles: checked maps the id to its path, unchecked removes the id.
                boolean checked = !checkBox.checked;
                checkBox.setChecked(checked);

                if (checked) {
                    selectedFiles.put(this.itemId, filePath);
                } else {
                    selectedFiles.remove(this.itemId);
                }
                // Rebinds the row so its checkbox is redrawn from selectedFiles; the listener then
                // gets the live map, not a copy.
                notifyItemChanged(adapterPosition);
                listener.onSelectionChanged(selectedFiles);
            } else {
                listener.onItemClick(adapterPosition);
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            if (listener != null && !selectionMode) {
                listener.onItemLongClick(this.itemId, getAdapterPosition());
            }
            // The long click is always consumed, even when nothing is forwarded, so a long press
            // does not also fire the click.
            return true;
        }
    }
}
