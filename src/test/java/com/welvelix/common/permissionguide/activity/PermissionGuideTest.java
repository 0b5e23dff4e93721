package com.welvelix.common.permissionguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.welvelix.common.permissionguide.PermissionGuideHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void eachRomGetsItsAntiKilledGuideOnceWithItsText() {
        Object[][] roms = {
                {"HUAWEI", HuaweiAntiKilledGuideDialogActivity.class, "Pull the app card down to lock it."},
                {"Meizu", MeizuAntiKilledGuideDialogActivity.class, "Lock Boost Prime there"},
                {"Xiaomi", MiuiAntiKilledGuideDialogActivity.class, "Pull the Boost Prime card down"},
                {"OnePlus", OnePlusAntiKilledGuideDialogActivity.class, "choose Lock"},
                {"OPPO", OppoAntiKilledGuideDialogActivity.class, "Tap the lock so that Boost Prime"},
        };
        for (Object[] rom : roms) {
            app.getSharedPreferences("permission_guide", 0).edit().clear().commit();
            ShadowBuild.setManufacturer((String) rom[0]);
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

            PermissionGuideHelper.onActivityStart(screen);
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) rom[1]).getName(), started.getComponent().getClassName());

            String texts = showAndRead((Class<? extends Activity>) rom[1], started);
            assertTrue(texts, texts.contains("Keep the app running"));
            assertTrue(texts, texts.contains((String) rom[2]));

            PermissionGuideHelper.check(screen);
            assertNull("shown only once", shadowOf(screen).getNextStartedActivity());
        }

        ShadowBuild.setManufacturer("Google");
        app.getSharedPreferences("permission_guide", 0).edit().clear().commit();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionGuideHelper.check(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void requestedGuideOpensCommonGuideWithItsText() {
        PermissionGuideHelper.showPermissionGuide(app, new PermissionGuideHelper.GuideRequest(1),
                new CommonGuideDialogActivity.ShowGuideCallback());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonGuideDialogActivity.class.getName(), started.getComponent().getClassName());
        String texts = showAndRead(CommonGuideDialogActivity.class, started);
        assertTrue(texts, texts.contains("How to do it"));
        assertTrue(texts, texts.contains("Find Boost Prime in the list and allow it to start automatically."));
    }

    @Test
    public void guideClosedByUserOrBackInFrontIsNotRequestedAgain() {
        // Closed with "Got it": the host finishes, and leaving it requests nothing.
        PermissionGuideHelper.showPermissionGuide(app, new PermissionGuideHelper.GuideRequest(2),
                new CommonGuideDialogActivity.ShowGuideCallback());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity host = Robolectric.buildActivity(CommonGuideDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A request followed by the guide coming back is dropped.
        PermissionGuideHelper.showPermissionGuide(app, new PermissionGuideHelper.GuideRequest(2),
                new CommonGuideDialogActivity.ShowGuideCallback());
        PermissionGuideHelper.checkPermissionGuide(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String showAndRead(Class<? extends Activity> activityClass, Intent intent) {
        Robolectric.buildActivity(activityClass, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
