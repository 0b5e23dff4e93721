/*
 * Lets a caller check runtime permissions and request them through
 * RuntimePermissionRequestActivity, getting the outcome back by local broadcast. A caller calls
 * register, then requestPermissions with a listener. The activity later calls sendResultBroadcast,
 * and the receiver here forwards the granted and denied lists and the overall flag to the
 * listener. The broadcast action is built from the package name, so sender and receiver must run
 * in the same app. unregister detaches the receiver and drops the listener, after which results
 * are ignored.
 */
package com.welvelix.common.runtimepermissionguide.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuntimePermissionHelper {

    private static final ThinkLog logger = ThinkLog.getLogger(RuntimePermissionHelper.class);

    private Context context;
    private PermissionResultListener resultListener;
    /**
     * String resource id handed to the request activity for its title bar and dialog message.
     */
    public int fromActivity;
    private int backgroundColor;
    /**
     * Prevents registering the same receiver twice and unregistering one that was never
     * registered.
     */
    private boolean registered = false;

    /**
     * Forwards results only while a listener is set; a missing extra gives allGranted false and
     * null lists.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            logger.detail("mPermissionsResultBroadcastReceiver onReceive");
            if (resultListener != null && intent != null) {
                boolean allGranted = intent.getBooleanExtra(PERMISSION_REQUEST_RESULT, false);

                @SuppressWarnings("unchecked")
                final List<String> grantedPermissions = intent.getStringArrayListExtra(GRANTED_RUNTIME_PERMISSION);
                @SuppressWarnings("unchecked")
                final List<String> deniedPermissions = intent.getStringArrayListExtra(DENIED_RUNTIME_PERMISSION);

                resultListener.onPermissionsRequestResults(grantedPermissions, deniedPermissions, allGranted);
            }
        }
    };

    /**
     * Constructor
     *
     * @param context      Context
     * @param fromActivity From Activity, will be shown on UI
     */
    public RuntimePermissionHelper(Context context, int fromActivity) {
        this.context = context;
        this.fromActivity = fromActivity;
    }

    public final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getResultAction(context));
        if (!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(resultReceiver, intentFilter);
            registered = true;
        }
    }

    public final void unregister() {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
            resultListener = null;
            registered = false;
        }
    }

    public final boolean checkPermissions(String[] permissions) {
        return hasPermissions(context, permissions);
    }

    /**
     * @param permissions Perms to request
     */
    public final void requestPermissions(String[] permissions, PermissionResultListener resultListener) {

        // The listener replaces any earlier one, so only the most recent request's listener hears
        // about results.
        RuntimePermissionRequestActivity.start(context, permissions, fromActivity, backgroundColor);

        this.resultListener = resultListener;
    }

    /**
     * Broadcast Result
     */

    private static final String PERMISSION_REQUEST_RESULT = "permission_request_result";
    private static final String GRANTED_RUNTIME_PERMISSION = "granted_runtime_permission";
    private static final String DENIED_RUNTIME_PERMISSION = "denied_runtime_permission";

    /**
     * The lists are cast to ArrayList to fit the Intent extras, so callers must pass ArrayList
     * instances or the cast fails.
     */
    public static void sendResultBroadcast(Context context, List<String> grantedPermissions,
                                           List<String> deniedPermissions, boolean allGranted) {
        final Intent intent = new Intent(getResultAction(context));
        intent.setPackage(context.getPackageName());
        intent.putStringArrayListExtra(GRANTED_RUNTIME_PERMISSION, (ArrayList<String>) grantedPermissions);
        intent.putStringArrayListExtra(DENIED_RUNTIME_PERMISSION, (ArrayList<String>) deniedPermissions);
        intent.putExtra(PERMISSION_REQUEST_RESULT, allGranted);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static String getResultAction(Context context) {
        return context.getPackageName() + ".RUNTIME_PERMISSION_RESULT";
    }

    public static PermissionGroup findPermissionGroup(String permission) {
        // Linear search over every group where the first group listing the permission wins; an
        // unknown permission throws rather than returning null.
        for (PermissionGroup group : PermissionGroup.getAllGroups()) {
            if (Arrays.asList(group.permissions).contains(permission)) {
                return group;
            }
        }
        throw new IllegalArgumentException("No permission group found for this permission: " + permission);
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            logger.info("hasPermissions: API version < M, returning true by default");
            return true;
        }
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionResultListener {

        void onPermissionsRequestResults(List<String> grantedPermissions, List<String> deniedPermissions, boolean allGranted);
    }
}
