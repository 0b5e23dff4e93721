/*
 * Asks the user whether to delete an APK file, shown as a dialog over a host activity.
 * onSetupContent copies the app name, APK path, size and update flag from the Intent into the
 * fragment's arguments. The fragment picks one of two messages based on the update flag and shows
 * the app icon read from the archive. Cancel just closes the dialog. Delete removes the file if it
 * exists, then opens CleanCommonDialogActivity with the APK clean action and closes this dialog.
 * Any dismissal finishes the host activity.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.util.FileSizeUtils;

import java.io.File;

public class DeleteApkDialogActivity extends ClickToDismissActivity {

    private static final ThinkLog LOG = ThinkLog.getLogger(DeleteApkDialogActivity.class);

    @Override
    public final void onSetupContent() {
        Intent intent = getIntent();
        String appName = intent.getStringExtra("app_name");
        String apkPath = intent.getStringExtra("apk_path");
        // Missing extras become null strings, a size of 0 and false for the update flag.
        long apkSize = intent.getLongExtra("apk_size", 0L);
        boolean isUpdate = intent.getBooleanExtra("is_update", false);

        Bundle bundle = new Bundle();
        bundle.putString("app_name", appName);
        bundle.putString("apk_path", apkPath);
        bundle.putLong("apk_size", apkSize);
        bundle.putBoolean("is_update", isUpdate);

        DeleteApkDialogFragment deleteApkDialogFragment = DeleteApkDialogFragment.newInstance();
        // Arguments are set before showing so onCreateDialog can read them.
        deleteApkDialogFragment.setArguments(bundle);
        deleteApkDialogFragment.showWithTag(this, "DeleteResidualFilesDialogFragment");
    }

    public static final class DeleteApkDialogFragment extends BaseDialogFragment {

        public static DeleteApkDialogFragment newInstance() {
            DeleteApkDialogFragment fragment = new DeleteApkDialogFragment();
            // Not cancelable: back presses and outside touches do not dismiss the dialog, so it
            // closes only through its buttons.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            finishHostActivity();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();

            assert args != null;
            final String appName = args.getString("app_name");
            final String apkPath = args.getString("apk_path");
            final long apkSize = args.getLong("apk_size");
            final boolean isUpdate = args.getBoolean("is_update");

            final View view = View.inflate(getContext(), R.layout.dr, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.lm);
            imageView.setImageResource(R.drawable.kr);
            TextView textView = (TextView) view.findViewById(R.id.ys);
            String informationText;
            // Both messages take the app name and the formatted size; the text goes through
            // Html.fromHtml, so the strings may carry markup.
            if (isUpdate) {
                informationText = getString(R.string.a3o, appName, FileSizeUtils.formatSize(apkSize));
            } else {
                informationText = getString(R.string.a3l, appName, FileSizeUtils.formatSize(apkSize));
            }
            textView.setText(Html.fromHtml(informationText));

            // Get icon from the package
            ImageView appIconImageView = (ImageView) view.findViewById(R.id.iy);
            PackageManager pm = getActivity().getApplicationContext().getPackageManager();
            // Without a path no icon is set here, so the layout's default icon stays.
            if (pm != null && apkPath != null) {
                // Grab package info
                PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    final ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // The archive was parsed but not installed, so its source paths must point at
                    // the file for getApplicationIcon to load resources from it.
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                    appIconImageView.setImageDrawable(pm.getApplicationIcon(appInfo));
                } else {
                    // Fallback icon when the file cannot be parsed as a package.
                    appIconImageView.setImageResource(R.drawable.fn);
                }
            }

            Button cancelButton = (Button) view.findViewById(R.id.cs);
            cancelButton.setText(R.string.cg);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishHostActivity();
                }
            });

            Button deleteButton = (Button) view.findViewById(R.id.cw);
            deleteButton.setText(R.string.fs);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion is best effort: a missing file or failed delete is at most logged,
                    // and the flow below still runs.
                    if (apkPath != null) {
                        File apkFile = new File(apkPath);
                        if (apkFile.exists()) {
                            boolean result = apkFile.delete();
                            if (!result) {
                                LOG.debug("Delete file failed, path: " + apkPath);
                            }
                        }
                    }

                    // Go to CleanCommonDialogActivity
                    Intent cleanCommonIntent = new Intent(getContext(), CleanCommonDialogActivity.class);
                    cleanCommonIntent.setAction("action_clean_apk");
                    cleanCommonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(cleanCommonIntent);

                    finishHostActivity();
                }
            });


            BaseDialogFragment.DialogBuilder builder = new DialogBuilder(getContext());
            builder.titleVisibility = View.GONE;
            builder.customView = view;

            return builder.create();
        }
    }
}
