package com.alsato.boost.callassistant.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

/**
 * Shows one contact of a call list, with a button that hands the contact to onViewDetail.
 */
public abstract class ContactActionDialog extends BaseDialogFragment {
    protected ContactInfo contact;

    public abstract void onViewDetail();

    @Override
    public Dialog onCreateDialog() {
        Bundle args = getArguments();
        contact = args == null ? null : (ContactInfo) args.getParcelable("args_contact_info");
        DialogBuilder builder = new DialogBuilder(getContext());
        if (contact != null) {
            builder.title = contact.name;
            builder.message = contact.phoneNumber;
        }
        return builder
                .setNegativeButton(R.string.cg, null)
                .setPositiveButton(R.string.ca_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onViewDetail();
                    }
                })
                .create();
    }
}
