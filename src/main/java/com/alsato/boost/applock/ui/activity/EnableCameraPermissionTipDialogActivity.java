/*
 * Shows a tip dialog inside a click-to-dismiss host activity and closes that host whenever the
 * dialog goes away. The host shows the fragment under a fixed tag, and both dismissing the dialog
 * and pressing its positive button call finishHostActivity.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;

import com.alsato.boost.prime.R;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class EnableCameraPermissionTipDialogActivity extends ClickToDismissActivity {

    @Override
    public final void onSetupContent() {
        EnableCameraPermissionTipDialogFragment.newInstance().showWithTag(this, "EnableCameraPermissionTipDialogFragment");
    }

    public static final class EnableCameraPermissionTipDialogFragment extends BaseDialogFragment {
        public static EnableCameraPermissionTipDialogFragment newInstance() {
            return new EnableCameraPermissionTipDialogFragment();
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Without this, dismissing by any route other than the button would leave the host
            // activity open.
            finishHostActivity();
        }

        @Override
        public final Dialog createDialog() {
            // The dialog has a title, a message and one positive button, with no negative button.
            DialogBuilder builder = new DialogBuilder(requireContext()).setTitle(R.string.ku);
            builder.messageResId = R.string.in;
            return builder.setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    finishHostActivity();
                }
            }).create();
        }
    }
}
