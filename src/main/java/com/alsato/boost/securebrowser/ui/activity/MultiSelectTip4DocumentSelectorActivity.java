/*
 * Shows a one-off tip dialog on an activity that has no layout of its own. The dialog's onDismiss
 * finishes the host, so the activity lasts only as long as the dialog. The negative button records
 * in SecureBrowserPrefs that the tip should not be offered again; the positive button only closes
 * it.
 */
package com.alsato.boost.securebrowser.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.core.SecureBrowserPrefs;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class MultiSelectTip4DocumentSelectorActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show() can throw IllegalStateException once the fragment manager has saved its state; in
        // that case no dialog appears and nothing finishes the host.
        try {
            new MultiSelectTipDialog().show(getSupportFragmentManager(), "multi_select_tip_4_document_selector");
        } catch (IllegalStateException e){
            // Ignored: the dialog can't be shown in the current state
        }

    }

    public static final class MultiSelectTipDialog extends BaseDialogFragment
    {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.kx);
            // The message is set through the builder's field rather than a chained setter, so it
            // must be assigned before create() runs.
            builder.messageResId = R.string.st;
            return builder
                    .setPositiveButton(R.string.tx, (DialogInterface.OnClickListener) null)
                    .setNegativeButton(R.string.t1, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only this button writes the preference; the dismissal that follows
                            // still finishes the host through onDismiss.
                            SecureBrowserPrefs.setMultiSelectTipNeverShown(getActivity());
                        }
                    })
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
            // Every dismissal path goes through here, whichever button was pressed, so the host
            // activity never outlives its dialog.
            finishHostActivity();
        }
    }
}
