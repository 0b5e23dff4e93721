/*
 * Runs version-dependent setup when an app session starts and when the app goes to the background.
 * On session start it records the default and last version codes in AppPrefs, then runs one-off
 * steps only when the previous run's version code is old enough. On background it saves the
 * channel, writes preference values and subscribes to the free push topic.
 */
package com.alsato.boost.application.init;

import android.app.Application;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ChannelHelper;
import com.alsato.boost.common.LicenseController;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.push.PushManager;

public final class VersionsAppDelegate extends AppLifecycleAdapter {

    private static final ThinkLog LOG = ThinkLog.forTag("VersionsAppDelegate");

    @Override
    public final void onAppSessionStarted(Application application, int lastRunningVersionCode) {
        AppPrefs.setDefaultVersionCode(application);
        AppPrefs.setLastVersionCode(application, lastRunningVersionCode);

        // Runs only when the previous version code is under 205; for example, 204 runs it and 205
        // skips it.
        if (lastRunningVersionCode < 205) {
            AppPrefs.setAgreementAgreed(application);
        }

        // For previous version codes under 209, the pro/free topic pair is set from the license
        // check, so the app ends up subscribed to one topic and unsubscribed from the other.
        if (lastRunningVersionCode < 209) {
            // update push topic by license state
            if (LicenseController.isLicensedOrInTrial(application)) {
                PushManager.getInstance(application).subscribeToTopic("pro");
                PushManager.getInstance(application).unsubscribeFromTopic("free");
            } else {
                PushManager.getInstance(application).subscribeToTopic("free");
                PushManager.getInstance(application).unsubscribeFromTopic("pro");
            }
        }
    }

    @Override
    public final void onAppBackground(Application application) {
        AppPrefs.setFreshInstallVersionCode(application, 222);

        ChannelHelper.saveChannel(application); // Update channel record
        AppPrefs.setPromotionSource(application, ChannelHelper.loadChannel(application).channelName);

        PushManager.getInstance(application).subscribeToTopic("free"); // default push free Topic
    }
}
