package com.alsato.boost.notificationclean;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.main.service.AppNotificationListenerService;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.a.NotificationWhitelist;
import com.alsato.boost.notificationclean.db.NotificationCleanDatabase;
import com.alsato.boost.notificationclean.db.NotificationManageDatabase;
import com.alsato.boost.notificationclean.intercept.NotificationInterceptor;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanSettingActivity;
import com.alsato.boost.prime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * The notification cleaner job: notifications of chosen apps reach the listener service, which
 * stores them (NotificationCleanService) and removes them from the shade; the cleaner lists them,
 * a tap opens one and removes it, and clean-all empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanJobTest {

    /**
     * Each Robolectric test has its own application, but the cleaner's singletons keep the first
     * context (and database) they were given, possibly by another test.
     */
    @Before
    public void forgetSingletons() throws IllegalAccessException {
        for (Class<?> type : new Class<?>[]{NotificationCleanManager.class, NotificationCleanDatabase.class, NotificationWhitelist.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Test
    public void interceptsListsOpensAndCleansNotifications() {
        Application app = ApplicationProvider.getApplicationContext();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + AppNotificationListenerService.class.getName());
        NotificationPrefs.setNotificationCleanEnabled(app, true);
        AppNotificationListenerService service = Robolectric.buildService(AppNotificationListenerService.class).create().get();
        service.onListenerConnected();

        Intent shopIntent = new Intent("com.example.shop.OPEN");
        service.onNotificationPosted(post(app, "com.example.shop", 7, "Sale today", shopIntent));
        service.onNotificationPosted(post(app, "com.example.news", 8, "Morning news", new Intent("com.example.news.OPEN")));
        NotificationManageDatabase db = new NotificationManageDatabase(app);
        waitFor(() -> stored(db) == 2 && shadowOf(service).getLastForegroundNotification() != null);

        ActivityController<NotificationCleanMainActivity> controller = Robolectric.buildActivity(NotificationCleanMainActivity.class).setup();
        NotificationCleanMainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.s2);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Morning news", ((TextView) list.getChildAt(0).findViewById(R.id.a21)).getText().toString());

        // A tap opens the app's own intent and removes the row; the service then reloads its summary.
        Notification summaryBefore = shadowOf(service).getLastForegroundNotification();
        list.getChildAt(1).performClick();
        assertEquals("com.example.shop.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != summaryBefore);
        assertNotSame(summaryBefore, shadowOf(service).getLastForegroundNotification());

        activity.findViewById(R.id.c6).performClick();
        waitFor(() -> stored(db) == 0);
        // The rows go before the worker hands the result on; the list then empties in steps and the count shows.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.getString(R.string.ga, 1).contentEquals(((TextView) activity.findViewById(R.id.a1r)).getText());
        });
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.ga, 1), ((TextView) activity.findViewById(R.id.a1r)).getText().toString());
        waitFor(() -> shadowOf(service).isForegroundStopped());
        controller.pause().stop().destroy();
        service.onListenerDisconnected();
    }

    /**
     * Turning an app off on the settings screen stores it as not intercepted, so its next
     * notification stays in the shade; ongoing notifications are never taken.
     */
    @Test
    public void appTurnedOffInSettingsIsNotIntercepted() {
        Application app = ApplicationProvider.getApplicationContext();
        NotificationPrefs.setNotificationCleanEnabled(app, true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo games = new ResolveInfo();
        games.activityInfo = new ActivityInfo();
        games.activityInfo.packageName = "com.example.games";
        games.activityInfo.name = "com.example.games.Main";
        games.nonLocalizedLabel = "Games";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, games);
        Intent gamesIntent = new Intent("com.example.games.OPEN");
        assertTrue(NotificationInterceptor.shouldIntercept(app, post(app, "com.example.games", 1, "Sale", gamesIntent)));

        NotificationCleanSettingActivity activity = Robolectric.buildActivity(NotificationCleanSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.s6);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Games", ((TextView) list.getChildAt(0).findViewById(R.id.xj)).getText().toString());
        list.getChildAt(0).findViewById(R.id.uc).performClick();

        assertFalse(NotificationInterceptor.shouldIntercept(app, post(app, "com.example.games", 2, "Sale", gamesIntent)));
        StatusBarNotification ongoing = post(app, "com.example.radio", 3, "Live", gamesIntent);
        ongoing.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
        assertFalse(NotificationInterceptor.shouldIntercept(app, ongoing));
    }

    private static int stored(NotificationManageDatabase db) {
        try (Cursor cursor = db.getRecentNotifications()) {
            return cursor.getCount();
        }
    }

    private static StatusBarNotification post(Application app, String pkg, int id, String title, Intent intent) {
        Notification notification = new Notification.Builder(app, "any")
                .setSmallIcon(R.drawable.q8)
                .setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(app, id, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();
        return new StatusBarNotification(pkg, pkg, id, null, 10000 + id, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis() + id);
    }
}
