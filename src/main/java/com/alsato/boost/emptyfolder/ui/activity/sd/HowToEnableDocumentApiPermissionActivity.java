/*
 * Shows a non-cancelable dialog that explains, with a picture, how to grant SD card access, and
 * closes the host activity when the dialog goes away. The activity creates the dialog only on a
 * fresh start. The fragment picks an illustration from the detected vendor ROM and the Android
 * version, and fills in a formatted description. When the dialog is dismissed, it asks its base
 * class to finish the host.
 */
package com.alsato.boost.emptyfolder.ui.activity.sd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.prime.R;
import com.welvelix.common.device.rom.FirstVendorRom;
import com.welvelix.common.device.rom.SecondVendorRom;
import com.welvelix.common.device.rom.ThirdVendorRom;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class HowToEnableDocumentApiPermissionActivity extends ProfileBoundActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores a dialog that was already shown, so
        // creating one only when there is no saved state avoids showing a second copy.
        if (savedInstanceState == null) {
            final RequestSdcardPermissionDialog dialogFragment = RequestSdcardPermissionDialog.newInstance();
            dialogFragment.show(getSupportFragmentManager(), "RequestSdcardPermissionDialogFragment");
        }
    }

    /**
     * Dialog fragment holding the guide. It carries an empty arguments bundle and is marked
     * non-cancelable both as a fragment and, in onCreateDialog, as a dialog.
     */
    public static final class RequestSdcardPermissionDialog extends BaseDialogFragment {

        public static RequestSdcardPermissionDialog newInstance() {
            RequestSdcardPermissionDialog dialogFragment = new RequestSdcardPermissionDialog();
            Bundle args = new Bundle();
            dialogFragment.setArguments(args);
            dialogFragment.setCancelable(false);
            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog() {
            // Not cancelable; only the button closes this dialog
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity());

            dialogBuilder.setTitle(R.string.kw);
            // With no listener the button only dismisses the dialog, which triggers onDismiss and
            // finishes the host.
            dialogBuilder.setPositiveButton(getString(R.string.nx), null);

            View view = View.inflate(getActivity(), R.layout.dz, null);
            ImageView descImageView = (ImageView) view.findViewById(R.id.kd);
            int descImageResId;
            // The vendor checks run in order and the first match wins; inside each branch the
            // newest SDK level is tested first. For example, on the second vendor's ROM at API 23
            // the N test fails and the else branch picks rr. A device matching none of the three
            // vendors falls to the last branch.
            if (FirstVendorRom.isCurrentRom()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    descImageResId = R.drawable.rp;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    descImageResId = R.drawable.ro;
                } else {
                    descImageResId = R.drawable.rn;
                }
            } else if (SecondVendorRom.isCurrentRom()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    descImageResId = R.drawable.rs;
                } else {
                    descImageResId = R.drawable.rr;
                }
            } else if (ThirdVendorRom.isCurrentRom()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    descImageResId = R.drawable.rv;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    descImageResId = R.drawable.ru;
                } else {
                    descImageResId = R.drawable.rt;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    descImageResId = R.drawable.rw;
                } else {
                    descImageResId = R.drawable.rq;
                }
            }
            descImageView.setImageResource(descImageResId);
            TextView descTextView = (TextView) view.findViewById(R.id.a02);
            // Builds the description by formatting one string resource with another string
            // resource as its argument.
            descTextView.setText(getString(R.string.ru, getString(R.string.af)));
            dialogBuilder.customView = view;

            AlertDialog dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            // Closing the dialog by any path also ends the host activity.
            finishHostActivity();
        }
    }
}
