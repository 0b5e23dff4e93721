/*
 * RecyclerView adapter showing ContactInfo rows with a Glide-loaded avatar, a display name and the
 * number, and passing each tap to the listener with the tapped contact. onBindViewHolder delegates
 * to bindContact, which SelectableContactAdapter overrides to add the check box. The owner fills
 * contacts and clears loading through public fields; selection does nothing in this class.
 */
package com.alsato.boost.callassistant.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;
import java.util.Objects;

public class ContactAdapter extends SelectableAdapter implements ThinkRecyclerView.EmptyChecker {

    public interface OnContactClickListener {

        void onContactClick(ContactAdapter adapter, int position, ContactInfo contact);

    }

    private Activity activity;
    public List<ContactInfo> contacts;
    /**
     * Starts true, so isEmpty reports false until the owner sets it to false.
     */
    public boolean loading = true;
    public OnContactClickListener listener;

    public ContactAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids make RecyclerView key rows by getItemId, so that id must stay the same for
        // the same contact across updates.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fj, parent, false);
        return new ContactViewHolder(view);
    }

    public void bindContact(ContactViewHolder viewHolder, int position) {
        ContactInfo contact = this.contacts.get(position);

        // A non-empty photo URI is loaded through the app's Glide request manager; otherwise the
        // placeholder drawable is used.
        if (!TextUtils.isEmpty(contact.photoUri)) {
            ((AppRequestManager) Glide.with(this.activity)).loadString(contact.photoUri).into(viewHolder.avatar);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.pm);
        }

        String name = contact.name;
        String number = contact.phoneNumber;
        // An empty or null name falls back to the number, so such a row shows the number in both
        // text views.
        viewHolder.nameText.setText(TextUtils.isEmpty(name) ? number : name);
        viewHolder.numberText.setText(number);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (this.contacts == null) {
            return 0;
        } else {
            return this.contacts.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // Two entries with the same number and name get the same id.
        ContactInfo c = contacts.get(position);
        // Ids depend on number and name: the number hash fills the high 32 bits and the name hash
        // the low 32 bits. A null name hashes to 0.
        return ((long) Objects.hashCode(c.phoneNumber) << 32) | (Objects.hashCode(c.name) & 0xffffffffL);
    }

    @Override
    public final boolean selectAll() {
        return false;
    }

    @Override
    public boolean toggleItemSelection(int position) {
        return false;
    }

    final class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;
        TextView nameText;
        TextView numberText;
        /**
         * This class never touches the check box; SelectableContactAdapter shows it and sets its
         * state.
         */
        CheckBox checkBox;

        ContactViewHolder(View itemView) {
            super(itemView);

            this.avatar = (ImageView) itemView.findViewById(R.id.jk);
            this.nameText = (TextView) itemView.findViewById(R.id.a08);
            this.numberText = (TextView) itemView.findViewById(R.id.a0e);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.dm);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // Guards against NO_POSITION (-1) and positions past the end while adapter updates are
            // pending.
            if (adapterPosition < 0 || adapterPosition >= getItemCount()) {
                return;
            }

            OnContactClickListener listener = ContactAdapter.this.listener;
            if (listener != null) {
                ContactInfo contact = contacts.get(adapterPosition);
                listener.onContactClick(ContactAdapter.this, adapterPosition, contact);
            }
        }
    }

    @Override
    public final boolean isEmpty() {
        return !loading && (contacts == null || contacts.isEmpty());
    }
}
