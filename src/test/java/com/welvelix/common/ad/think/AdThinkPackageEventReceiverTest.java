package com.welvelix.common.ad.think;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alsato.boost.prime.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The install of an app the app wall promoted, as the system announces it (PACKAGE_ADDED, which
 * reaches only receivers registered at run time) to the receiver the app's start registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSupport.AppStart.class)
public class AdThinkPackageEventReceiverTest {

    @Test
    public void installingAPromotedApp_sendsTheInstallEvent() {
        Application app = RuntimeEnvironment.getApplication();
        AppPromotionController.PromotionApp promoted = new AppPromotionController.PromotionApp();
        promoted.packageName = "com.example.cool";
        promoted.displayName = "Cool Cleaner";
        promoted.landingUrl = "http://localhost/l";
        // The user taps the promotion on the app wall.
        AppPromotionController.getInstance(app).openPromotedApp(app, promoted);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.cool")));
        ShadowLooper.idleMainLooper();

        // The app's analytics (Firebase's stand-in logs each event under "FA") got the event once, for the promoted app only.
        assertEquals(1, ShadowLog.getLogsForTag("FA").stream()
                .filter(item -> item.msg.startsWith("logEvent cross_promotion_installed")).count());
        assertTrue(!AppPromotionController.getInstance(app).isRecentlyPromoted("com.example.cool"));
    }
}
