/*
 * Registers the device for topic-based push messages through both Firebase Cloud Messaging and
 * Parse, and keeps the Parse installation record in step with the sender id and device token. One
 * process-wide instance holds the application context and a public listener. The push receiver
 * fetches that instance and calls the listener, so a listener must be set before messages arrive
 * or they go unhandled.
 */
package com.welvelix.common.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.welvelix.common.ThinkLog;

public class PushManager {
    private static final ThinkLog logger = ThinkLog.forTag("PushManager");

    public Context context;
    /**
     * Set by the app and read by the push receiver on each message; while null, messages with an
     * action are only logged.
     */
    public PushCallback listener;
    private static volatile PushManager instance;

    /**
     * Double-checked locking over the volatile field creates the instance once; the context passed
     * on any later call is ignored.
     */
    public static PushManager getInstance(@SuppressWarnings("hiding") Context context) {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(context);
                }
            }
        }

        return instance;
    }

    private PushManager(@SuppressWarnings("hiding") Context context) {
        // Keeps the application context so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public final void subscribeToTopic(final String topic) {
        // The Firebase result is only logged, and the Parse subscription below starts in the
        // background without waiting for it.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    logger.detail("SubscribeToTopic " + topic + " succeeded");
                } else {
                    logger.debug("SubscribeToTopic " + topic + " failed");
                }
            }
        });
        ParsePush.subscribeInBackground(topic);
    }

    public final void unsubscribeFromTopic(final String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    logger.detail("UnSubscribeToTopic " + topic + " succeeded");
                } else {
                    logger.debug("UnSubscribeToTopic " + topic + " failed");
                }

            }
        });
        ParsePush.unsubscribeInBackground(topic);
    }

    public static void updateInstallation(String gcmSenderId, String deviceToken) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        boolean save = false;
        if (!TextUtils.isEmpty(gcmSenderId)) {
            installation.put("GCMSenderId", gcmSenderId);
            save = true;
        }

        // The device token is written only when the installation has none, so a later token is not
        // stored here; for example, an existing token plus an empty sender id leaves save false
        // and nothing is saved.
        if (TextUtils.isEmpty(installation.getDeviceToken()) && !TextUtils.isEmpty(deviceToken)) {
            installation.setDeviceToken(deviceToken);
            installation.setPushType("gcm");
            save = true;
        }

        if (save) {
            installation.saveInBackground();
        }
    }
}
