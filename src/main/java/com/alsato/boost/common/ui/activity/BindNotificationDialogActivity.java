/*
 * Hosts a dialog asking the user to grant notification access, inside an activity that closes when
 * the dialog does. The confirm button requests the permission through PermissionHelper and marks
 * the fragment as waiting. On the next resume the fragment checks whether access was granted,
 * sends an analytics event and shows a toast. It finishes the host on success and leaves the
 * dialog open on failure. Cancelling, or any other dismissal, also finishes the host.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class BindNotificationDialogActivity extends ClickToDismissActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BindNotificationDialogActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        
        PermissionHelper.showPermissionGuide(this);
    }

    @Override
    public void onDestroy() {
        PermissionHelper.showPermissionGuide(this);

        super.onDestroy();
    }

    @Override
    public final void onSetupContent() {
        BindNotificationDialogFragment.newInstance().showWithTag(this, "BindNotificationDialogFragment");
    }

    public static final class BindNotificationDialogFragment extends BaseDialogFragment<BindNotificationDialogActivity> {

        /**
         * Set by the confirm click and cleared on the first onResume after it, so the grant check
         * runs once per request.
         */
        private boolean waitingForResult = false;

        public static BindNotificationDialogFragment newInstance() {
            BindNotificationDialogFragment instance = new BindNotificationDialogFragment();
            // Not cancelable, so back presses and outside touches leave the dialog open; only its
            // buttons act.
            instance.setCancelable(false);

            return instance;
        }

        @Override
        public final void onStart() {
            super.onStart();

            Context context = getContext();
            if (context != null) {
                // The dialog is created and shown during super.onStart, so the button lookup must
                // come after it.
                Button negativeButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public final void onResume() {
            super.onResume();
            
            PermissionHelper.showPermissionGuide(getActivity());

            BindNotificationDialogActivity activity = (BindNotificationDialogActivity) getActivity();
            // Without a host there is nothing to report to or finish, so the dialog just closes.
            if (activity == null) {
                dismiss();
                return;
            }

            if (waitingForResult) {
                waitingForResult = false;

                boolean granted = PermissionHelper.isNotificationGranted(activity);
                AnalyticsManager.getInstance().sendEvent("grand_bind_notification", new AnalyticsManager.ParamsBuilder().put("result", granted ? "successful" : "failed").params);

                if (granted) {
                    Toast.makeText(getContext(), R.string.a5b, Toast.LENGTH_LONG).show();
                    
                    finishHostActivity();
                } else {
                    Toast.makeText(getContext(), R.string.a5a, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getContext())
                    .setTitle(R.string.kk);
            builder.messageResId = R.string.j5;

            // A null listener still creates the positive button; its real handler is attached in
            // onShow.
            AlertDialog dialog = builder.setPositiveButton(R.string.ny, (DialogInterface.OnClickListener) null)
                    .setNegativeButton(R.string.td, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AnalyticsManager.getInstance().sendEvent("click_bind_notification_cancelled", null);
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // A View.OnClickListener set on the button replaces AlertDialog's own click
                    // handling. Confirming therefore does not dismiss the dialog, and it is still
                    // there when the user returns.
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null) {
                        positiveButton.setOnClickListener(confirmClickListener);
                    }
                }
            });

            return dialog;
        }

        View.OnClickListener confirmClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().sendEvent("click_bind_notification_confirmed", null);

                PermissionHelper.requestNotificationPermission(getActivity());
                // Set after the request, so the resume that follows the permission screen runs the
                // check.
                waitingForResult = true;
            }
        };
    }

}
