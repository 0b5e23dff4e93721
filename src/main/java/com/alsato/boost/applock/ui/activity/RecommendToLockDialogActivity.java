/*
 * Shows a dialog that suggests locking one app, named by the "app_name" and "package_name" extras.
 * The activity only copies the extras into the fragment's arguments and shows it. The fragment
 * builds a custom view with the app's icon and a formatted description. The negative button just
 * closes. The positive button inserts the package into the "locked_app" table and sends config
 * change 4 when the insert succeeds. Every exit, including any dismiss, finishes the host
 * activity.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.ThemedAlertDialogFragment;

public class RecommendToLockDialogActivity extends ClickToDismissActivity {

    @Override
    public final void onSetupContent() {
        Intent intent = getIntent();
        String appName = intent.getStringExtra("app_name");
        String packageName = intent.getStringExtra("package_name");

        // Passing the values as arguments lets the fragment rebuild its dialog after recreation.
        RecommendToLockDialogFragment fragment = RecommendToLockDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("app_name", appName);
        args.putString("package_name", packageName);
        fragment.setArguments(args);
        fragment.showWithTag(this, "RecommendToLockDialogFragment");
    }

    public static final class RecommendToLockDialogFragment extends ThemedAlertDialogFragment {

        public static RecommendToLockDialogFragment newInstance() {
            RecommendToLockDialogFragment fragment = new RecommendToLockDialogFragment();
            // The dialog cannot be cancelled, so it closes only through its buttons.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Without this the empty host activity would stay open after the dialog goes away.
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog() {
            // assert runs only when assertions are enabled; otherwise a missing arguments bundle
            // fails on the next call instead.
            assert getArguments() != null;
            String appName = getArguments().getString("app_name");
            final String packageName = getArguments().getString("package_name");

            assert requireContext() != null;
            // The application context is used for the toast because the host is finished right
            // after it is shown.
            final Context appContext = requireContext().getApplicationContext();

            View view = View.inflate(requireContext(), R.layout.dr, null);

            ImageView headerIv = view.findViewById(R.id.lm);
            headerIv.setImageResource(R.drawable.l0);

            TextView descTv = view.findViewById(R.id.ys);
            ImageView appIconIv = view.findViewById(R.id.iy);
            // The string is formatted with the app name and then parsed as HTML, so markup in the
            // resource is rendered.
            descTv.setText(Html.fromHtml(getString(R.string.kz, appName)));

            ((AppRequestManager) Glide.with(view))
                    .loadObject(new PackageItem(packageName))
                    .into(appIconIv);

            Button negativeBtn = view.findViewById(R.id.cs);
            negativeBtn.setText(R.string.cg);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishHostActivity();
                }
            });
            Button positiveBtn = view.findViewById(R.id.cw);
            positiveBtn.setText(R.string.qm);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLockManager appLockManager = AppLockManager.getInstance(requireContext());
                    // The row is written straight into the locked_app table through the manager's
                    // database helper.
                    BaseDatabaseHelper lockedAppDao = appLockManager.lockedAppDao;
                    ContentValues values = new ContentValues();
                    values.put("package_name", packageName);
                    // insert returns the new row id, or -1 on error; only a positive id counts as
                    // success, e.g. id 7 gives true.
                    boolean result = lockedAppDao.database.getWritableDatabase().insert("locked_app", null, values) > 0L;
                    if (result) {
                        // Listeners are told about the change only when a row was actually added.
                        ConfigChangeController.notifyConfigChanged(appLockManager.context, 4);
                    }

                    // The confirmation toast is shown whatever the insert returned.
                    Toast.makeText(appContext, R.string.a5f, Toast.LENGTH_SHORT).show();
                    finishHostActivity();
                }
            });

            DialogBuilder builder = new DialogBuilder(requireContext());
            // No title is shown; the custom view supplies the header image and text.
            builder.titleVisibility = View.GONE;
            builder.customView = view;

            return builder.create();
        }
    }
}
