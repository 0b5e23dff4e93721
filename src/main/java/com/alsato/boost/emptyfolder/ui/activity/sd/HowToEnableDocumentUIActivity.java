/*
 * Hosts a dialog that explains how to turn on the system documents app. If the user confirms, the
 * dialog reports RESULT_OK to the caller. The host activity finishes whenever the dialog is
 * dismissed, so the caller receives either OK or the default cancelled result.
 */
package com.alsato.boost.emptyfolder.ui.activity.sd;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alsato.boost.prime.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class HowToEnableDocumentUIActivity extends ProfileBoundActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            EnableExplorerDialog.newInstance().showWithTag(this, "EnableExplorerForMiuiDialogFragment");
        }
    }

    public static final class EnableExplorerDialog extends BaseDialogFragment {

        public static EnableExplorerDialog newInstance() {
            EnableExplorerDialog dialogFragment = new EnableExplorerDialog();
            Bundle args = new Bundle();
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog() {
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity());

            dialogBuilder.setTitle(R.string.kp);
            dialogBuilder.messageResId = R.string.jc;

            dialogBuilder
                    .setPositiveButton(getString(R.string.nx), (dialog, which) -> {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                        }
                    })
                    .setNeutralButton(R.string.cg, null);

            return dialogBuilder.create();
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            finishHostActivity();
        }
    }
}
