/*
 * Shows a dialog that invites the user to use the clipboard feature and records when it was shown.
 * onSetupContent shows the dialog fragment under a fixed tag and then stores the current time in
 * ClipboardSettings. The dialog's button starts MainActivity with a fixed action, and its close
 * image only dismisses. Because the dialog is not cancelable, these two views are how the user
 * closes it. Once dismissed, the fragment calls afterDismiss.
 */
package com.alsato.boost.clipboardmanager.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alsato.boost.clipboardmanager.settings.ClipboardSettings;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class SuggestManageClipboardDialogActivity extends ClickToDismissActivity {

    @Override
    public void onSetupContent() {
        SuggestManageClipboardDialogFragment fragment = SuggestManageClipboardDialogFragment
                .newInstance();
        fragment.showSafely(this, "SuggestManageClipboardDialogFragment");
        // The stored time is in milliseconds since the epoch and is taken right after showSafely
        // is called.
        ClipboardSettings.setSuggestManageClipboardShownTime(this, System.currentTimeMillis());
    }

    /**
     * Fragments must be public static nested classes to be re-created by the framework, which is
     * why this class is not an inner class.
     */
    public static final class SuggestManageClipboardDialogFragment extends BaseDialogFragment {
        public static SuggestManageClipboardDialogFragment newInstance() {
            return new SuggestManageClipboardDialogFragment();
        }

        @Override
        public Dialog createDialog() {
            View customView = View.inflate(getContext(),
                    R.layout.e5, null);

            Button tvUseNow = (Button) customView.findViewById(R.id.co);
            ImageView ivCancel = (ImageView) customView.findViewById(R.id.je);
            tvUseNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SuggestManageClipboardDialogFragment.this.getActivity(),
                            MainActivity.class);
                    // The intent carries only this action and no extras.
                    intent.setAction("action_jump_feature_page_clip_board");
                    startActivity(intent);

                    // The dialog is dismissed after startActivity, so it does not stay on top of
                    // the page it just opened.
                    dismissSafely(getActivity());
                }
            });

            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSafely(getActivity());
                }
            });

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.customView = customView;
            // The layout supplies all the content, so the builder's own title is hidden.
            builder.titleVisibility = View.GONE;
            Dialog dialog = builder.create();
            // With cancelable false, neither the back key nor a tap outside closes the dialog, so
            // the two listeners above handle dismissal.
            dialog.setCancelable(false);


            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // afterDismiss runs after the superclass has finished its own dismiss handling.
            afterDismiss();
        }
    }
}
