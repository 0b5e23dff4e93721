/*
 * RecyclerView adapter listing ContactCallRecord rows with an avatar, the contact name, the
 * formatted call time and a check box. The owner sets items, listener and loading through public
 * fields. toggleItemSelection edits selectedItems, and onBindViewHolder reads it to check each
 * row's box. Row taps go to the listener with the adapter position, and isEmpty reports empty only
 * once loading is false and there are no items.
 */
package com.alsato.boost.callassistant.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.callassistant.model.ContactCallRecord;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BlockHistoryAdapter extends SelectableAdapter implements ThinkRecyclerView.EmptyChecker {

    public interface OnItemClickListener {

        void onItemClick(BlockHistoryAdapter adapter, int position);

    }

    private Context context;
    /**
     * Set by the owner; a null list counts as zero items and as empty.
     */
    public List<ContactCallRecord> items;
    public OnItemClickListener listener;
    public boolean loading = false;
    /**
     * ContactCallRecord does not override equals or hashCode, so membership is by object identity;
     * records rebuilt into a new list do not match earlier selections.
     */
    public Set<ContactCallRecord> selectedItems;

    public BlockHistoryAdapter(Context context) {
        this.context = context;
        this.selectedItems = new HashSet<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fg, parent, false);
        return new BlockHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockHistoryViewHolder viewHolder = (BlockHistoryViewHolder) holder;

        ContactCallRecord record = items.get(position);
        // A record without a photo URI gets the placeholder image.
        if (record.contact.photoUri != null) {
            viewHolder.avatar.setImageURI(Uri.parse(record.contact.photoUri));
        } else {
            viewHolder.avatar.setImageResource(R.drawable.pm);
        }

        viewHolder.nameText.setText(record.contact.name);

        viewHolder.timeText.setText(CountryCodeProvider.formatCallTime(record.callTime));

        // The box is set only here, so a toggled row shows its new state once it is rebound.
        viewHolder.checkBox.setChecked(selectedItems.contains(record));
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        ContactCallRecord record = items.get(position);
        // The two String hashes are multiplied as int, so the product wraps before it is widened
        // to long. The call time enters as the hash of its decimal string.
        return record.contact.phoneNumber.hashCode() * String.valueOf(record.callTime).hashCode();
    }

    @Override
    public boolean selectAll() {
        // Always false; selectedItems is left unchanged.
        return false;
    }

    /**
     * Toggles the record's membership in selectedItems. Returns true
     * whenever the list is non-empty.
     */
    @Override
    public boolean toggleItemSelection(int position) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        // The position is not range-checked, so an index outside items throws.
        ContactCallRecord record = this.items.get(position);
        if (selectedItems.contains(record)) {
            selectedItems.remove(record);
        } else {
            selectedItems.add(record);
        }
        return true;
    }

    final class BlockHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;
        TextView nameText;
        TextView subText;
        TextView timeText;
        CheckBox checkBox;

        BlockHistoryViewHolder(View itemView) {
            super(itemView);

            this.avatar = (ImageView) itemView.findViewById(R.id.jk);
            this.nameText = (TextView) itemView.findViewById(R.id.a08);
            this.subText = (TextView) itemView.findViewById(R.id.yh);
            this.timeText = (TextView) itemView.findViewById(R.id.a1y);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.dm);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) for a removed row or while adapter
            // updates are pending, so such taps are ignored.
            if (adapterPosition < 0 || adapterPosition >= getItemCount()) {
                return;
            }

            OnItemClickListener listener = BlockHistoryAdapter.this.listener;
            if (listener != null) {
                items.get(adapterPosition);
                listener.onItemClick(BlockHistoryAdapter.this, adapterPosition);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // While loading is true this stays false even with no items, so an empty state is not
        // reported before data arrives.
        return !loading && (items == null || items.isEmpty());
    }
}
