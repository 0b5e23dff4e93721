/*
 * Lists stored notifications from a NotificationInfoCursor under up to two leading rows. An ad row
 * sits at position 0 when hasAdHeader is set, then a header row (view type FOOTER) when
 * headerShown is set, followed by cursor rows starting at index offset. getItemCount,
 * getItemViewType, toDataIndex and getItemId each work out this layout again from the same flags,
 * so they must stay in step. Taps and the swipes forwarded by ItemTouchCallback are mapped back to
 * a cursor row and reported to ListActionListener, and the adapter closes its cursor when it is
 * replaced.
 */
package com.alsato.boost.notificationclean.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.db.NotificationInfoCursor;
import com.alsato.boost.notificationclean.model.NotificationInfo;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

public final class NotificationCleanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchCallback.MoveSwipeListener, ThinkRecyclerView.EmptyChecker {
    /**
     * A view supplied by the caller and used for every ad-row holder; it must be set before the ad
     * row is first created.
     */
    public View adView;
    public NotificationCleanAdapter.ListActionListener listener;
    /**
     * The number of leading cursor rows left off the list. getItemCount subtracts it and
     * toDataIndex adds it back, so with offset 1 cursor row 0 is never shown.
     */
    public int offset = 0;
    public boolean hasAdHeader = false; // 第一列是否显示广告
    private Activity activity;
    /**
     * Bind, id, click and swipe all move this one cursor and read from it straight after, so its
     * position only means something right after a moveToPosition call.
     */
    private NotificationInfoCursor cursor;
    private boolean headerShown;
    private boolean adHidden = false;
    /**
     * Nothing happens here because ItemTouchCallback grants no drag directions.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // do nothing
    }
    @Override
    public void onItemSwipe(int position) {
        if (listener != null) {
            // Swiping the header row asks for a clean through onCleanClick, and swiping a
            // notification row reports its id through onItemClick. Swiping the ad row does
            // nothing.
            if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
                listener.onCleanClick();
            } else if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                int dataIndex = toDataIndex(position);
                // A negative index means the position lies above the data, so no cursor row is
                // read.
                if (dataIndex >= 0) {
                    cursor.moveToPosition(dataIndex);
                    listener.onItemClick(cursor.getNotificationId());
                }
            }
        }
    }

    public NotificationCleanAdapter(Activity activity) {
        this.activity = activity;
        setHasStableIds(true);
    }

    /**
     * Only a real change notifies, so repeated calls never insert or remove the header twice.
     */
    public final void setHeaderShown(boolean shown) {
        if (headerShown == shown) {
            return;
        }
        headerShown = shown;
        // The header sits under the ad row, so with hasAdHeader it is inserted or removed at
        // position 1, and otherwise at 0.
        int headerPosition = hasAdHeader ? 1 : 0;
        if (headerShown) {
            notifyItemInserted(headerPosition);
        } else {
            notifyItemRemoved(headerPosition);
        }
    }

    public final void setCursor(NotificationInfoCursor newCursor) {
        NotificationInfoCursor oldCursor = cursor;
        // Passing the current cursor again is ignored, so it is not closed while still in use.
        if (oldCursor == newCursor) {
            return;
        }
        if (oldCursor != null) {
            // The adapter owns the cursor. Nothing is notified here, so callers must refresh the
            // list after swapping it.
            oldCursor.close();
        }
        cursor = newCursor;
    }

    @Override
    public final int getItemViewType(int position) {
        // When hasAdHeader is set, position 0 is always the ad row; the header row follows it only
        // while it is shown and adHidden is false.
        if (hasAdHeader) {
            if (position == 0) {
                return VIEW_TYPE_AD_HEADER;
            }
          if (headerShown && position == 1 && !adHidden) {
                return VIEW_TYPE_FOOTER;
            }
        } else {
            if (headerShown && position == 0 && !adHidden) {
                return VIEW_TYPE_FOOTER;
            }
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fv, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu, parent, false);
            return new ItemViewHolder(view);
        } else {
            // Any other type is the ad row, which wraps adView instead of inflating a layout.
            return new AdViewHolder(adView);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The count includes the header row, so when it is the only row (count 1) its view
            // becomes invisible but keeps its space.
            if (getItemCount() <= 1) {
                footerViewHolder.footerView.setVisibility(View.INVISIBLE);
            } else {
                footerViewHolder.footerView.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            int dataIndex = toDataIndex(position);
            cursor.moveToPosition(dataIndex);

            NotificationInfo info = cursor.toNotificationInfo();
            itemViewHolder.titleView.setSingleLine(true);
            ((AppRequestManager) Glide.with(activity)).load(info).into(itemViewHolder.iconView);
            itemViewHolder.titleView.setText(info.title);
            if (!TextUtils.isEmpty(info.description)) {
                itemViewHolder.descriptionView.setVisibility(View.VISIBLE);
                itemViewHolder.descriptionView.setText(info.description);
            } else {
                itemViewHolder.descriptionView.setVisibility(View.GONE);
            }
            itemViewHolder.timeView.setText(FormatUtils.formatRelativeTimeWithClock(activity, info.time));
            //Adjust dividerView visibility
            if (getItemCount() <= 1) {
                itemViewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                itemViewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final boolean isEmpty() {
        // Header and ad rows count too, so a shown header alone keeps the list from being reported
        // as empty.
        return getItemCount() <= 0;
    }

    /**
     * Maps a list position to a cursor row by removing the rows above the data and adding offset.
     * For example, with no ad row, the header shown and offset 2, position 1 gives 1 - 1 + 2 = 2.
     * Positions of the ad or header row can give negative values, which the click and swipe
     * handlers check for.
     */
    private int toDataIndex(int position) {
        if (hasAdHeader) {
            if (headerShown && !adHidden) {
                return position - 1 + offset - 1;
            } else {
                return position + offset - 1;
            }
        } else {
            if (headerShown && !adHidden) {
                // Data index should consider than position 0 in list is header
                return position - 1 + offset;
            } else {
                return position + offset;
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        long id;
        // The ad row's id is the hash of a fixed string and the header's id is the hash of a
        // stored preference string. Each data row uses the hash of its notification id as text (id
        // 42 hashes "42"), so rows keep their ids when rows above them come or go.
        if (hasAdHeader) {
            if (headerShown) {
                if (position == 0) {
                    id = "AdHeader".hashCode();
                } else if (position == 1) {
                    id = NotificationPrefs.getInfoOpenSuccessHash(activity).hashCode();
                } else {
                    // if position greater than first notification
                    cursor.moveToPosition(position + offset - 1 - 1);
                    id = String.valueOf(cursor.getNotificationId()).hashCode();
                }
            } else {
                if (position == 0) {
                    id = "AdHeader".hashCode();
                } else {
                    cursor.moveToPosition(position + offset - 1);
                    id = String.valueOf(cursor.getNotificationId()).hashCode();
                }
            }
        } else {
            if (headerShown) {
                if (position == 0) {
                    id = NotificationPrefs.getInfoOpenSuccessHash(activity).hashCode();
                } else {
                    // if position greater than first notification
                    cursor.moveToPosition(position + offset - 1);
                    id = String.valueOf(cursor.getNotificationId()).hashCode();
                }
            } else {
                // all notification position
                cursor.moveToPosition(position + offset);
                id = String.valueOf(cursor.getNotificationId()).hashCode();
            }
        }
        return id;
    }

    @Override
    public final int getItemCount() {
        // With no cursor only the ad and header rows are counted, giving 0, 1 or 2.
        if (cursor == null) {
            if (hasAdHeader) {
                if (headerShown) {
                    return 2;
                } else {
                    return 1;
                }
            }
            return headerShown ? 1 : 0;
        }
        // For example, 5 cursor rows with offset 1 and both the ad row and header shown give 5 - 1
        // + 2 = 6 rows, and positions 2 to 5 map to cursor rows 1 to 4.
        if (hasAdHeader) {
            // 有广告和header+ 所有列表
            if (headerShown) {
                return cursor.getCount() - offset + 1 + 1;
            }
            return cursor.getCount() - offset + 1;
        }
        return headerShown ? cursor.getCount() - offset + 1 : cursor.getCount() - offset;
    }

    private static final int VIEW_TYPE_ITEM = 0;
    /**
     * This type marks the header row placed above the notifications, not a row after them.
     */
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_AD_HEADER = 2;

    final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView titleView;
        TextView descriptionView;
        TextView timeView;
        View divider;

        ItemViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iy);
            titleView = itemView.findViewById(R.id.a21);
            descriptionView = itemView.findViewById(R.id.ys);
            timeView = itemView.findViewById(R.id.a1y);
            divider = itemView.findViewById(R.id.a35);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int position = getAdapterPosition();
            if (listener == null || position < 0 || position >= getItemCount()) {
                return;
            }
            // A negative value means the tap landed above the data rows, so nothing is reported.
            int dataIndex = toDataIndex(position);
            if (dataIndex < 0) {
                return;
            }
            cursor.moveToPosition(dataIndex);
            listener.onItemDetailClick(cursor.getNotificationId(), cursor.getPackageName());
        }
    }

    final class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    final class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View footerView;

        FooterViewHolder(View itemView) {
            super(itemView);
            footerView = itemView.findViewById(R.id.a35);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int position = getAdapterPosition();
            if (listener == null || position < 0 || position >= getItemCount()) {
                return;
            }
            // The header row goes through toDataIndex like a data row. With no ad row and offset
            // 0, its position 0 gives -1 and the tap is dropped; with a larger offset it reports
            // the cursor row just before the first one shown.
            int dataIndex = toDataIndex(position);
            if (dataIndex < 0) {
                return;
            }
            cursor.moveToPosition(dataIndex);
            listener.onItemDetailClick(cursor.getNotificationId(), cursor.getPackageName());
        }
    }

    /**
     * onItemClick comes from a swipe on a notification row, onItemDetailClick from a tap, and
     * onCleanClick from a swipe on the header.
     */
    public interface ListActionListener {
        void onItemClick(int notificationId);

        void onItemDetailClick(int notificationId, String packageName);

        void onCleanClick();
    }
}
