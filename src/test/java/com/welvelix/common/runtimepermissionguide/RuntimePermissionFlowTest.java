package com.welvelix.common.runtimepermissionguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;
import com.welvelix.common.runtimepermissionguide.request.PermissionDenialStore;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionFlowTest {

    static {
        // As the application does at its start.
        ThinkLog.registerTag(RuntimePermissionRequestActivity.class, "351A0110360A13370A1D093614050E0001363A1603021C1B253C131F11061B1D");
        ThinkLog.registerTag(RuntimePermissionGuideActivity.class, "351A0110360A13370A1D093614050E0001232A0E12022E0C1036111F1316");
        ThinkLog.registerTag(RuntimePermissionHelper.class, "351A0110360A13370A1D093614050E00012C3A0B06021D");
    }

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private final List<Object> results = new ArrayList<>();
    private Activity screen;

    /** Requests the camera from a screen, taps Grant in the rationale dialog, and answers the system prompt. */
    private RuntimePermissionRequestActivity requestAndAnswer(int grantResult) {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimePermissionHelper helper = new RuntimePermissionHelper(screen, R.string.permission_group_camera);
        helper.register();
        helper.requestPermissions(CAMERA, (granted, denied, allGranted) -> results.addAll(Arrays.asList(granted, denied, allGranted)));

        Intent started = shadowOf(screen).getNextStartedActivity();
        RuntimePermissionRequestActivity activity = Robolectric.buildActivity(RuntimePermissionRequestActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (grantResult != -2) {
            assertEquals(11145, shadowOf(activity).getLastRequestedPermission().requestCode);
            activity.onRequestPermissionsResult(11145, CAMERA, new int[]{grantResult});
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void grantedResultReachesTheListener() {
        RuntimePermissionRequestActivity activity = requestAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList(Arrays.asList(CAMERA), new ArrayList<String>(), true), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedResultReachesTheListenerAndNextGrantOpensAppSettings() {
        RuntimePermissionRequestActivity activity = requestAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList(new ArrayList<String>(), Arrays.asList(CAMERA), false), results);
        assertTrue(activity.isFinishing());

        // Denied without a rationale means "don't ask again": the next Grant goes to the app settings, with the guide over them.
        PermissionGroup camera = RuntimePermissionHelper.findPermissionGroup(Manifest.permission.CAMERA);
        assertTrue(PermissionDenialStore.isAlwaysDenied(activity, camera));
        activity = requestAndAnswer(-2);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuntimePermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity guideActivity = Robolectric.buildActivity(RuntimePermissionGuideActivity.class, guide).setup().get();
        assertEquals("Turn on Camera", ((TextView) guideActivity.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void interruptedRequestWithNoResultsReportsFailure() {
        RuntimePermissionRequestActivity activity = requestAndAnswer(-2);
        assertEquals(11145, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The system interrupted the prompt: it answers with empty arrays, so nothing was granted.
        activity.onRequestPermissionsResult(11145, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(new ArrayList<String>(), new ArrayList<String>(), false), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsOfOneFamilyShareAGroup() {
        assertEquals("storage", RuntimePermissionHelper.findPermissionGroup(Manifest.permission.READ_EXTERNAL_STORAGE).id);
        assertEquals("storage", RuntimePermissionHelper.findPermissionGroup(Manifest.permission.WRITE_EXTERNAL_STORAGE).id);
        assertEquals("phone", RuntimePermissionHelper.findPermissionGroup(Manifest.permission.READ_PHONE_STATE).id);
        assertThrows(IllegalArgumentException.class,
                () -> RuntimePermissionHelper.findPermissionGroup(Manifest.permission.BLUETOOTH));
    }
}
