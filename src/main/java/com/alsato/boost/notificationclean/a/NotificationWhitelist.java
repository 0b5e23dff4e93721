/*
 * Fixed set of package names whose notifications are not intercepted. The singleton copies the
 * built-in array into a HashSet once, and isWhitelisted answers membership.
 * NotificationCleanManager.addPackageConfig uses that answer to choose intercept type 0.
 */
package com.alsato.boost.notificationclean.a;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Collections;
import java.util.HashSet;

public class NotificationWhitelist {

    /**
     * Built-in entries, including this app's own package and system packages such as "android" and
     * com.android.systemui.
     */
    private static final String[] defaultWhitelist = {
            "com.alsato.boost.prime", "com.android.providers.downloads.ui",
            "com.google.android.talk", "com.android.settings", "com.google.android.deskclock",
            "com.google.android.calendar", "com.google.android.contacts", "com.whatsapp", "com.google.android.dialer",
            "com.google.android.apps.mPhotos", "com.google.android.keep", "com.google.android.apps.messaging",
            "com.android.server.telecom", "com.google.android.gm", "com.android.systemui", "com.android.phone",
            "com.facebook.orca", "android", "com.android.providers.telephony", "com.android.providers.downloads",
            "com.snapchat.android", "com.mcdonald.app", "com.flipkart.android", "panda.keyboard.emoji.theme",
            "jp.naver.line.android", "com.alibaba.android.rimet", "com.tencent.mm", "com.jb.gosms",
            "com.concentriclivers.mms.com.android.mms", "fr.slvn.mms", "com.android.mms",
            "com.sonyericsson.conversations"
    };

    @SuppressLint("StaticFieldLeak")
    private static NotificationWhitelist sInstance;
    private Context context;

    private HashSet<String> whitelist;

    private NotificationWhitelist(Context context) {
        // The application context is stored so the singleton does not pin an Activity.
        this.context = context.getApplicationContext();

        whitelist = new HashSet<>();
        // The HashSet gives constant-time lookups and collapses any repeated entries.
        Collections.addAll(whitelist, defaultWhitelist);
    }

    public static NotificationWhitelist getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NotificationWhitelist.class) {
                if (sInstance == null) {
                    sInstance = new NotificationWhitelist(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Matching is exact and case-sensitive; a null name returns false, since HashSet.contains
     * accepts null.
     */
    public final boolean isWhitelisted(String packageName) {
        return whitelist != null && whitelist.contains(packageName);
    }
}
