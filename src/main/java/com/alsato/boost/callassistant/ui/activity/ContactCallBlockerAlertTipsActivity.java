package com.alsato.boost.callassistant.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alsato.boost.callassistant.business.CallAssistantPrefs;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

/**
 * Tells the user that a call was rejected and how many calls were rejected since the history was
 * last viewed; the button opens the block history.
 */
public class ContactCallBlockerAlertTipsActivity extends ClickToDismissActivity {

    public static void launch(Context context, ContactInfo contact, int blockCount) {
        launch(context, contact.name, blockCount);
    }

    public static void launch(Context context, String name, int blockCount) {
        CallAssistantPrefs.setFirstBlockAlertShowed(context, true);
        Intent intent = new Intent(context, ContactCallBlockerAlertTipsActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("block_count", blockCount);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onSetupContent() {
        AlertTipsDialogFragment fragment = new AlertTipsDialogFragment();
        fragment.setArguments(getIntent().getExtras());
        fragment.showSafely(this, "ContactCallBlockerAlertTipsDialogFragment");
    }

    public static final class AlertTipsDialogFragment extends BaseDialogFragment {
        @Override
        public Dialog onCreateDialog() {
            String name = getArguments() == null ? "" : getArguments().getString("name");
            int count = getArguments() == null ? 0 : getArguments().getInt("block_count");
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.setTitle(R.string.a3c);
            builder.message = getString(R.string.ca_call_rejected, name) + "\n"
                    + getResources().getQuantityString(R.plurals.ca_blocked_calls, count, count);
            return builder
                    .setNegativeButton(R.string.cg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissSafely(getActivity());
                        }
                    })
                    .setPositiveButton(R.string.ca_block_history, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), CallBlockHistoryActivity.class));
                            dismissSafely(getActivity());
                        }
                    })
                    .create();
        }
    }
}
