package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.welvelix.common.permissionguide.activity.CommonGuideDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reportsEachAccessAsThePlatformGrantsIt() {
        ShadowSettings.setCanDrawOverlays(false);
        // Usage access as on a fresh install: left to the permission, which is not held.
        setUsageMode(AppOpsManager.MODE_DEFAULT);
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", "");
        assertFalse(PermissionHelper.isNotificationGranted(context));
        assertFalse(PermissionHelper.isUsageGranted(context));
        assertFalse(PermissionHelper.isOverlayGranted(context));
        assertEquals(0, PermissionHelper.getOverlayGuide().getGrantStatus(context));

        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/com.alsato.boost.main.service.AppNotificationListenerService");
        setUsageMode(AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionHelper.isNotificationGranted(context));
        assertTrue(PermissionHelper.isUsageAccessGranted(context));
        assertFalse("overlay still missing", PermissionHelper.isPermissionGranted(context));

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(1, PermissionHelper.getOverlayGuide().getGrantStatus(context));
        assertTrue(PermissionHelper.isPermissionGranted(context));

        setUsageMode(AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionHelper.isUsageGranted(context));
    }

    @Test
    public void requestOpensTheSettingsScreenThenTheGuideOverIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        PermissionHelper.requestUsagePermission(activity);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadow.getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonGuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(2, guide.getIntExtra("SayWhat", -1));

        PermissionHelper.requestOverlayPermission(activity);
        Intent overlay = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + context.getPackageName(), overlay.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        PermissionHelper.requestNotificationPermission(activity);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadow.getNextStartedActivity().getAction());
        // The user comes back before the guide shows: it is dropped.
        PermissionHelper.showPermissionGuide(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void setUsageMode(int mode) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }
}
