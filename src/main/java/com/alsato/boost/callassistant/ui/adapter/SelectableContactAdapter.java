/*
 * Extends ContactAdapter so each row shows a check box whose state mirrors membership in
 * selectedContacts, which toggleItemSelection flips.
 */
package com.alsato.boost.callassistant.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.alsato.boost.callassistant.model.ContactInfo;

import java.util.HashSet;
import java.util.Set;

public final class SelectableContactAdapter extends ContactAdapter {
    public Set<ContactInfo> selectedContacts = new HashSet<>();

    public SelectableContactAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public final void bindContact(ContactViewHolder viewHolder, int position) {
        super.bindContact(viewHolder, position);

        ContactInfo contact = this.contacts.get(position);

        // Visibility is set on every bind because ContactAdapter leaves the box untouched.
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        viewHolder.checkBox.setChecked(selectedContacts.contains(contact));
    }

    @Override
    public final boolean toggleItemSelection(int position) {
        // A null or empty list toggles nothing and returns false; otherwise the method returns
        // true after flipping membership.
        if (this.contacts == null || this.contacts.isEmpty()) {
            return false;
        }
        ContactInfo contact = this.contacts.get(position);
        if (selectedContacts.contains(contact)) {
            selectedContacts.remove(contact);
        } else {
            selectedContacts.add(contact);
        }
        return true;
    }

    @Override
    public final long getItemId(int position) {
        // Returns the position, replacing the parent's number-and-name id. Stable ids stay enabled
        // from the parent constructor, so a contact's id changes when it moves.
        return position;
    }
}
