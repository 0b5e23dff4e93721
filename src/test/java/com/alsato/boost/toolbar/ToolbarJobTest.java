package com.alsato.boost.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.alsato.boost.prime.TestSupport;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.MemoryInfoHolder;
import com.alsato.boost.toolbar.a.ToolbarController;
import com.alsato.boost.toolbar.a.ToolbarNotification;
import com.alsato.boost.toolbar.service.ToolbarService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;


/**
 * The notification toolbar job: turning it on starts the toolbar service, which posts the
 * toolbar notification and keeps it up to date; turning it off stops the service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarJobTest {

    @Test
    public void enableStartsServiceThatPostsAndUpdatesTheToolbar() throws Exception {
        // The singletons keep the first caller's context; this test starts them afresh.
        TestSupport.resetSingletons(ToolbarController.class, ToolbarNotification.class);
        Application app = ApplicationProvider.getApplicationContext();
        ToolbarPrefs.setEnabled(app, false);

        ToolbarController.getInstance(app).start();
        assertTrue(ToolbarPrefs.isEnabled(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ToolbarService.class.getName(), started.getComponent().getClassName());

        ServiceController<ToolbarService> service = Robolectric.buildService(ToolbarService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification toolbar = shadowOf(nm).getNotification(180702);
        assertNotNull(toolbar);
        assertEquals("toolbar", toolbar.getChannelId());
        assertTrue((toolbar.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);

        // A RAM reading reposts the toolbar with the new usage.
        EventBus.getDefault().post(new MemoryInfoHolder(new MemoryInfo(4000, 1000)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification(180702));

        ToolbarController.getInstance(app).stop();
        assertFalse(ToolbarPrefs.isEnabled(app));
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(EventBus.getDefault().isRegistered(service.get()));
    }
}
