package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.crypto.CryptoUtils;
import com.welvelix.common.push.PushManager;
import com.welvelix.license.billing.LicenseManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Controller which controlling various actions when license status of app changed
 */
public class LicenseController {

    private static final ThinkLog log = ThinkLog.forTag("FCLicenseController");
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile LicenseController instance;
    private Context appContext;

    public static LicenseController getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseController.class) {
                if (instance == null) {
                    // Holds the application context so the singleton does not keep an Activity
                    // alive.
                    instance = new LicenseController(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private LicenseController(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Whether the hash of the package name (its SHA-1 then its MD5, in hex) matches the expected
     * value.
     */
    public static boolean isValidPackage(Context context) {
        String packageName = context.getPackageName();
        return "DC0741EC2A3F1D22D28A610AE76CD19B04C72DD4251B3DDD1F8C6D0A2AE83891CF83FD62"
                .equals(CryptoUtils.sha1(packageName) + CryptoUtils.md5Text(packageName));
    }

    /**
     * Whether the user holds a pro licence.
     */
    public static boolean isPro(Context context) {
        return LicenseManager.getInstance(context).isPro();
    }

    /**
     * Whether the app is available to the user: the package is valid, the user is pro,
     * or the current time is within the stored trial period.
     */
    public static boolean isLicensedOrInTrial(Context context) {
        // A valid package or a pro license returns true at once. Only otherwise is the stored
        // trial window checked.
        if (!isValidPackage(context)) {
            if (!LicenseManager.getInstance(context).isPro()) {
                long nowInTime = System.currentTimeMillis();
                long rpStartTime = AppPrefs.getRpStartTime(context);
                long rpEndTime = AppPrefs.getRpEndTime(context);
                // A window that is set but does not contain now is cleared in both prefs. For
                // example, start 1000, end 2000, now 2500 resets both to 0.
                if (rpEndTime != 0 && (nowInTime < rpStartTime || nowInTime > rpEndTime)) {
                    rpStartTime = 0;
                    rpEndTime = 0;
                    AppPrefs.setRpStartTime(context, rpStartTime);
                    AppPrefs.setRpEndTime(context, rpEndTime);
                }
                // The window is half-open, [start, end). Now equal to end already fails. With both
                // values 0, now >= 0 always returns false.
                if (nowInTime < rpStartTime || nowInTime >= rpEndTime) {
                    return false;
                }
            }
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLicenseStatusChangedEvent(LicenseManager.LicenseChangeEvent event) {
        Context context = appContext;

        log.detail("==> onLicenseStatusChangedEvent");
        int downgradedState = LicenseManager.getInstance(context).getDowngradedState();
        // A downgraded state moves the device to the free topic. Otherwise the pro topic is only
        // joined when licensed or in trial. Topics are never changed when neither applies.
        if (downgradedState != 0) {
            // Subscribe to Free topic and unsubscribe from Pro topic
            PushManager.getInstance(context).subscribeToTopic("free");
            PushManager.getInstance(context).unsubscribeFromTopic("pro");
        } else {
            if (isLicensedOrInTrial(context)) {
                // Subscribe to Pro topic and unsubscribe from free topic
                PushManager.getInstance(context).subscribeToTopic("pro");
                PushManager.getInstance(context).unsubscribeFromTopic("free");
            }
        }
    }
}
