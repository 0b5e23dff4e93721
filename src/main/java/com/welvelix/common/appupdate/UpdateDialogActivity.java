/*
 * Shows the update dialog inside an activity of its own. The activity gets an empty layout, reads
 * VersionInfo from its intent and shows the fragment over it. Tapping the empty layout or
 * dismissing the dialog finishes the activity.
 */
package com.welvelix.common.appupdate;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welvelix.common.activity.BaseActivity;

public class UpdateDialogActivity extends BaseActivity {

    /**
     * Intent extra key for a parcelable UpdateController.VersionInfo. A missing extra passes null
     * on, and the fragment then builds its fallback dialog.
     */
    public static String EXTRA_VERSION_INFO = "version_info";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 19 and above, lets the window extend beyond the screen's normal layout bounds.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        LinearLayout root = new LinearLayout(this);
        // A tap on the empty root, outside the dialog, closes the activity.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        setContentView(root);

        UpdateController.VersionInfo versionInfo = getIntent().getParcelableExtra(EXTRA_VERSION_INFO);

        ActivityUpdateDialogFragment dialogFragment = ActivityUpdateDialogFragment.newInstanceInActivity(versionInfo);
        dialogFragment.showWithTag(this, "UpdateDialogFragmentInDialogActivity");
    }

    public static final class ActivityUpdateDialogFragment extends UpdateDialogFragment {
        /**
         * Builds the same arguments as newInstance, but does not set cancelability from the
         * force-update check.
         */
        public static ActivityUpdateDialogFragment newInstanceInActivity(UpdateController.VersionInfo versionInfo) {
            ActivityUpdateDialogFragment fragment = new ActivityUpdateDialogFragment();
            Bundle args = createArgs(versionInfo);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            // Finishing the host first ties the activity's lifetime to the dialog, so no empty
            // activity is left behind after dismissal.
            finishHostActivity();
            super.onDismiss(dialog);
        }
    }
}
