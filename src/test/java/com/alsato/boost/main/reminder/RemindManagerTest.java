package com.alsato.boost.main.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.alsato.boost.prime.TestSupport;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.common.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The optimization reminder: junk clean is reminded first, a day after install when never cleaned;
 * the frequency "Never" turns it off, and one reminder holds the others back for the interval.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindManagerTest {

    private static final int JUNK_CLEAN_NOTIFICATION = 180813;

    @Before
    public void freshManager() throws Exception {
        // The manager keeps the first caller's context; each test starts it afresh.
        TestSupport.resetSingletons(RemindManager.class);
    }

    @Test
    public void remindsJunkCleanOnceWithinTheInterval() {
        Application app = ApplicationProvider.getApplicationContext();
        AppPrefs.setInstallTime(app, System.currentTimeMillis() - 3 * 86400000L);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        RemindManager.getInstance(app).remindIfNeeded();

        Notification posted = shadowOf(nm).getNotification(JUNK_CLEAN_NOTIFICATION);
        assertNotNull("junk clean reminder posted", posted);
        assertEquals("action_jump_feature_page_junk_clean",
                shadowOf(posted.contentIntent).getSavedIntent().getAction());

        nm.cancelAll();
        // The throttle holds back only a round that starts after the stored time (time > 0).
        long stored = ReminderPrefs.getLastRemindTime(app);
        TestSupport.waitFor(() -> System.currentTimeMillis() > stored);
        RemindManager.getInstance(app).remindIfNeeded();
        assertEquals("nothing more within the interval", 0, shadowOf(nm).size());
    }

    @Test
    public void junkCleanFrequencyNeverTurnsTheReminderOff() {
        Application app = ApplicationProvider.getApplicationContext();
        AppPrefs.setInstallTime(app, System.currentTimeMillis() - 3 * 86400000L);
        // Index 3 of the frequency labels (R.array.b) is "Never".
        RemindManager.getInstance(app).setBlockCount(3);

        RemindManager.getInstance(app).remindIfNeeded();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(JUNK_CLEAN_NOTIFICATION));
    }
}
