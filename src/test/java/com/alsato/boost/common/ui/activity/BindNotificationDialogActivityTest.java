package com.alsato.boost.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.handlers.TrackHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BindNotificationDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final TrackHandler recorder = new TrackHandler() {
        @Override public void init(Application application) { }
        @Override public void trackPageView(String name, String class1) { }
        @Override public void trackEvent(String eventName, Map<String, String> parameters) {
            events.add(parameters == null ? eventName : eventName + " " + parameters);
        }
        @Override public void onPageCreated(Activity activity) { }
        @Override public void onPageStarted(Activity activity) { }
        @Override public void onPageResumed(Activity activity) { }
        @Override public void onPagePaused(Activity activity) { }
    };

    @Before
    public void setUp() {
        // Set at start by the application.
        AnalyticsManager.getInstance().application = app;
        AnalyticsManager.getInstance().addHandler(recorder);
    }

    @Test
    public void confirmOpensNotificationAccessAndGrantingItClosesTheDialog() {
        ActivityController<BindNotificationDialogActivity> controller = Robolectric.buildActivity(BindNotificationDialogActivity.class).setup();
        AlertDialog dialog = shownDialog(controller.get());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());

        // The user switches the access on and comes back.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.alsato.boost.main.service.AppNotificationListenerService");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.a5b), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        assertTrue(events.contains("grand_bind_notification {result=successful}"));
    }

    @Test
    public void cancelClosesWithoutAskingForAccess() {
        ActivityController<BindNotificationDialogActivity> controller = Robolectric.buildActivity(BindNotificationDialogActivity.class).setup();
        AlertDialog dialog = shownDialog(controller.get());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(events.contains("click_bind_notification_cancelled"));
    }

    private static AlertDialog shownDialog(BindNotificationDialogActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        BindNotificationDialogActivity.BindNotificationDialogFragment fragment = (BindNotificationDialogActivity.BindNotificationDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("BindNotificationDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
