/*
 * Shows a confirmation dialog about residual files left at a given path and, when the user
 * confirms, launches the cleaning screen. The activity reads a ResidualFilesInfo from its intent,
 * closes at once if there is none, and otherwise hands the same object to the nested fragment
 * through its arguments. The fragment fills the dialog from that info; cancelling, confirming or
 * any other dismissal finishes the host activity, so the activity lives only as long as its
 * dialog.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.junkclean.model.ResidualFilesInfo;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class DeleteResidualFilesDialogActivity extends ClickToDismissActivity {

    private static final ThinkLog log = ThinkLog.getLogger(DeleteResidualFilesDialogActivity.class);

    @Override
    public final void onSetupContent() {
        Intent data = getIntent();
        // The extra key must match the one the fragment stores its arguments under, since the same
        // object is passed straight through.
        ResidualFilesInfo residualFilesInfo = data.getParcelableExtra("residual_files_info");
        // With no info there is nothing to show, so the activity closes instead of staying up
        // without a dialog.
        if (residualFilesInfo == null) {
            log.debug("residualFilesInfo is null");
            finish();
            return;
        }

        DeleteResidualFilesDialogFragment.newInstance(residualFilesInfo).showWithTag(this,
                "DeleteResidualFilesDialogFragment");
    }

    public static final class DeleteResidualFilesDialogFragment extends BaseDialogFragment {
        public static DeleteResidualFilesDialogFragment newInstance(ResidualFilesInfo residualFilesInfo) {
            DeleteResidualFilesDialogFragment fragment = new DeleteResidualFilesDialogFragment();
            // Not cancelable, so the user has to pick one of the two buttons, each of which
            // finishes the host.
            fragment.setCancelable(false);
            Bundle args = new Bundle();
            args.putParcelable("residual_files_info", residualFilesInfo);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Finishing here as well keeps the host from staying open once the dialog is gone,
            // whatever dismissed it.
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Arguments are only set by newInstance, so the fragment has to be created through it.
            Bundle arguments = getArguments();
            assert arguments != null;
            ResidualFilesInfo residualFilesInfo = arguments.getParcelable("residual_files_info");

            View view = View.inflate(getContext(), R.layout.dr, null);

            ImageView imageView = view.findViewById(R.id.lm);
            imageView.setImageResource(R.drawable.l3);

            View progressBar = view.findViewById(R.id.iy);
            progressBar.setVisibility(View.GONE);

            TextView textView = view.findViewById(R.id.ys);
            assert residualFilesInfo != null;
            // A null or empty path selects the generic message; otherwise the path is put into a
            // formatted string resource and parsed as HTML, so markup in that resource is
            // rendered.
            if (TextUtils.isEmpty(residualFilesInfo.path)) {
                textView.setText(R.string.a3h);
            } else {
                textView.setText(Html.fromHtml(getString(R.string.a3m, residualFilesInfo.path)));
            }

            Button button = view.findViewById(R.id.cs);
            button.setText(R.string.cg);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishHostActivity();
                }
            });

            Button deleteButton = view.findViewById(R.id.cw);
            deleteButton.setText(R.string.d4);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    // getContext is null once the fragment is detached; the click is then ignored.
                    if (context == null) {
                        return;
                    }

                    finishHostActivity();

                    // The cleaning screen is told what to do only through this action string; the
                    // residual info itself is not passed on.
                    Intent intent = new Intent("action_clean_residual_files");
                    intent.setClass(getContext(), CleanCommonDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            DialogBuilder builder = new DialogBuilder(getContext());
            // The title is hidden, so the inflated view is the whole dialog body.
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }

}
