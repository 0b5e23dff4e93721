/*
 * Runs one runtime permission request and reports its outcome through
 * RuntimePermissionHelper.sendResultBroadcast before finishing. If every requested permission is
 * already granted, it reports success at once; otherwise it shows a non-cancelable dialog
 * explaining why access is needed. Accepting either asks the system for the permissions or, when a
 * permission's group was earlier marked never-ask-again in PermissionDenialStore, opens the app's
 * settings page with a guide overlay. Results come back through onRequestPermissionsResult or
 * onActivityResult, which fill the lists, update the stored denial flags and finish.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;
import com.welvelix.common.runtimepermissionguide.request.PermissionDenialStore;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.activity.ThemedActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.BaseDialogFragment.DialogBuilder;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuntimePermissionRequestActivity extends ThemedActivity {

    private final static ThinkLog logger = ThinkLog.getLogger(RuntimePermissionRequestActivity.class);
    private static final String KEY_PERMISSION_GROUP = "key_permission_groups";
    private static final String KEY_FROM_ACTIVITY = "key_from_activity";
    private static final String KEY_BACKGROUND_COLOR = "background_color";

    /**
     * Read from the launching intent; the dialog fragment reads it directly when the grant button
     * is pressed.
     */
    private String[] requestedPermissions;
    /**
     * Created in onCreate and filled only by the all-granted shortcut or by the system permission
     * result.
     */
    private List<String> grantedPermissions;
    private List<String> deniedPermissions;
    /**
     * String resource id used as the title bar title and inserted into the dialog message.
     */
    private int fromActivity;

    public static void start(Context context, String[] permissions, int fromActivity, int backgroundColor) {
        Intent intent = new Intent(context, RuntimePermissionRequestActivity.class);
        intent.putExtra(KEY_FROM_ACTIVITY, fromActivity);
        intent.putExtra(KEY_PERMISSION_GROUP, permissions);
        intent.putExtra(KEY_BACKGROUND_COLOR, backgroundColor);
        // From an Activity, the transition is set to none right after starting; any other context
        // needs the new-task flag to start an activity.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        requestedPermissions = intent.getStringArrayExtra(KEY_PERMISSION_GROUP);
        //noinspection WrongConstant
        fromActivity = intent.getIntExtra(KEY_FROM_ACTIVITY, 0);

        if (requestedPermissions == null) {
            return;
        }

        grantedPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        boolean allAlreadyGranted = true;
        // Stops at the first missing permission; only when none is missing does the activity skip
        // the UI entirely and report success.
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allAlreadyGranted = false;
                break;
            }
        }
        if (allAlreadyGranted) {
            grantedPermissions.addAll(Arrays.asList(requestedPermissions));
            finishWithResult(true);
            return;
        }

        setContentView(R.layout.activity_runtime_permission);

        int backgroundColor = intent.getIntExtra(KEY_BACKGROUND_COLOR, 0);
        // A color of 0 keeps the layout's own background.
        if (backgroundColor != 0) {
            View viewContent = findViewById(R.id.content);
            viewContent.setBackgroundColor(backgroundColor);
        }

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        TitleBar.Configure configure = titleBar.getConfigure();
        // Any title bar action counts as giving up and reports failure.
        configure.setTitle(titleMode, fromActivity).setTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onTabClick(TitleBar.Action action) {
                finishWithResult(false);
            }
        }).setButtonItems(new ArrayList<TitleBar.ButtonItem>()).setElevation(0.0F).apply();

        GrantPermissionDialogFragment dialogFragment = GrantPermissionDialogFragment.newInstance(fromActivity);
        // Not cancelable, so back or an outside tap cannot dismiss it without a result; only its
        // two buttons end it.
        dialogFragment.setCancelable(false);
        dialogFragment.showWithTag(this, "SuggestGrantRuntimePermissionDialogFragment");
    }

    private void finishWithResult(boolean allGranted) {
        RuntimePermissionHelper.sendResultBroadcast(this, grantedPermissions, deniedPermissions, allGranted);

        // Success clears the never-ask-again flag of each requested permission's group, so a later
        // request goes back to the system dialog instead of the settings page.
        if (allGranted) {
            for (String permission : requestedPermissions) {
                PermissionDenialStore.setAlwaysDenied(this, RuntimePermissionHelper.findPermissionGroup(permission), false);
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        logger.detail("==> onRequestPermissionsResult");

        // 11145 is the request code of the permission request and the settings screen
        if (requestCode == 11145) {
            // Results are matched to permissions by index; permissions [A, B] with results
            // [granted, denied] put A in the granted list and B in the denied list.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissions[i]);
                } else {
                    deniedPermissions.add(permissions[i]);
                }
            }

            if (grantResults.length == 0 || (deniedPermissions != null && !deniedPermissions.isEmpty())) {
                for (String permission : deniedPermissions) {
                    // After a denial, a false rationale answer is taken as the user choosing not
                    // to be asked again, so the group is marked and the next request goes to the
                    // settings page instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        logger.detail("Perms denied");
                        continue;
                    }

                    logger.detail("Choose Don't Ask Again");
                    PermissionGroup permissionGroup = RuntimePermissionHelper.findPermissionGroup(permission);

                    if (permissionGroup != null) {
                        PermissionDenialStore.setAlwaysDenied(this, permissionGroup, true);
                    }
                }

                // Any denial, or an interrupted request with no results, reports failure overall.
                // The lists still carry the partial grant, for
                // example one granted and one denied.
                finishWithResult(false);
            } else {
                logger.detail("All perms granted");
                finishWithResult(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11145) {
            boolean allGranted = true;
            // Coming back from settings gives no per-permission results, so each requested
            // permission is checked again; the granted and denied lists stay empty on this path.
            for (String permission : requestedPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            finishWithResult(allGranted);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dialog explaining why the permissions are needed, with a fixed title and the caller's
     * resource id inserted into the message.
     */
    public static final class GrantPermissionDialogFragment extends BaseDialogFragment<RuntimePermissionRequestActivity> {

        public static GrantPermissionDialogFragment newInstance(int fromActivity) {
            GrantPermissionDialogFragment fragment = new GrantPermissionDialogFragment();
            Bundle args = new Bundle();
            // Kept in the arguments so the value survives fragment recreation.
            args.putInt("arg_key_title", fromActivity);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog createDialog() {
            Bundle arguments = getArguments();
            assert arguments != null;
            int fromActivityResId = arguments.getInt("arg_key_title");

            DialogBuilder dialogBuilder = new DialogBuilder(getActivity())
                    .setTitle(R.string.grant_permission);

            dialogBuilder.message = getString(R.string.rationale_runtime_permission, getString(fromActivityResId));

            return dialogBuilder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {

                    final RuntimePermissionRequestActivity activity = (RuntimePermissionRequestActivity) getActivity();
                    // Ignores taps once the activity is finishing, so no second request or result
                    // is sent.
                    if (activity.isFinishing()) {
                        return;
                    }

                    String[] permissions = activity.requestedPermissions;
                    boolean alwaysDenied = false;
                    // One group marked never-ask-again is enough to send the whole request to the
                    // settings page, since the system would deny that permission without showing a
                    // dialog.
                    for (String permission : permissions) {

                        PermissionGroup permissionGroup = RuntimePermissionHelper.findPermissionGroup(permission);

                        if (permissionGroup == null || PermissionDenialStore.isAlwaysDenied(activity, permissionGroup)) {
                            alwaysDenied = true;
                            break;
                        }
                    }
                    if (alwaysDenied) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivityForResult(intent, 11145);

                        final List<PermissionGroup> permissionGroups = new ArrayList<>();
                        // Every requested permission's group is listed, including groups already
                        // granted; the guide merges repeated names.
                        for (String permission : permissions) {
                            permissionGroups.add(RuntimePermissionHelper.findPermissionGroup(permission));
                        }

                        // The guide starts 500 ms later so that it opens after the settings screen
                        // has appeared.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RuntimePermissionGuideActivity.start(activity, permissionGroups);
                            }
                        }, 500);
                    } else {
                        // The system dialog's answer arrives in the activity's
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(activity, activity.requestedPermissions, 11145);
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {

                    RuntimePermissionRequestActivity activity = (RuntimePermissionRequestActivity) getActivity();
                    if (activity.isFinishing()) {
                        return;
                    }

                    // Cancel dismisses the dialog by its tag and reports failure with the lists as
                    // they are, which are still empty at this point.
                    activity.dismissDialogFragment("SuggestGrantRuntimePermissionDialogFragment");
                    activity.finishWithResult(false);
                }
            }).create();
        }
    }
}
