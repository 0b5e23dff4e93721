package com.welvelix.common.permissionguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welvelix.common.PreferenceStore;
import com.welvelix.common.permissionguide.activity.HuaweiAntiKilledGuideDialogActivity;
import com.welvelix.common.permissionguide.activity.MeizuAntiKilledGuideDialogActivity;
import com.welvelix.common.permissionguide.activity.MiuiAntiKilledGuideDialogActivity;
import com.welvelix.common.permissionguide.activity.OnePlusAntiKilledGuideDialogActivity;
import com.welvelix.common.permissionguide.activity.OppoAntiKilledGuideDialogActivity;

/**
 * Starts the guides. On a ROM that kills background apps (Huawei, Meizu, MIUI, OnePlus, Oppo) the
 * screens that need the app to keep running show that ROM's "keep the app alive" guide, once.
 * A guide that is left without being closed is requested again and shown after a short delay,
 * unless the guide or one of the app's screens comes back first.
 */
public final class PermissionGuideHelper {

    private static final PreferenceStore store = new PreferenceStore("permission_guide");

    /**
     * How long a requested guide waits before it is shown.
     */
    static final long GUIDE_REQUEST_DELAY = 1000;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static Runnable pendingRequest;

    private PermissionGuideHelper() {
    }

    /**
     * Which guide to show: a CommonGuideDialogActivity SayWhat index.
     */
    public static final class GuideRequest {
        public final int sayWhat;

        public GuideRequest(int sayWhat) {
            this.sayWhat = sayWhat;
        }
    }

    public interface GuideCallback {
        void onGuideRequested(Context context, GuideRequest guideRequest);
    }

    /**
     * For the onStart of screens that need the app kept alive: the user is back in the app, so a
     * requested guide is dropped, and the ROM's anti-killed guide is shown if it never was.
     */
    public static void onActivityStart(Activity activity) {
        checkPermissionGuide(activity);
        check(activity);
    }

    /**
     * Shows the anti-killed guide of this phone's ROM, the first time only.
     */
    public static void check(Activity activity) {
        Class<? extends Activity> guideActivity = getAntiKilledGuideActivity();
        if (guideActivity == null) {
            return;
        }
        if (store.getBoolean(activity, "anti_killed_guide_shown", false)) {
            return;
        }
        store.putBoolean(activity, "anti_killed_guide_shown", true);
        PermissionGuideManager.getInstance().init(activity);
        activity.startActivity(new Intent(activity, guideActivity));
    }

    /**
     * A guide is in front again (or no longer wanted): the guide requested before is not shown.
     */
    public static void checkPermissionGuide(Context context) {
        if (pendingRequest != null) {
            handler.removeCallbacks(pendingRequest);
            pendingRequest = null;
        }
    }

    /**
     * Asks for the guide to be shown through the callback after a short delay. A guide whose host
     * is finishing was closed by the user and is not shown again.
     */
    public static void showPermissionGuide(Context context, final GuideRequest guideRequest,
                                           final GuideCallback callback) {
        checkPermissionGuide(context);
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        PermissionGuideManager.getInstance().init(appContext);
        pendingRequest = new Runnable() {
            @Override
            public void run() {
                pendingRequest = null;
                callback.onGuideRequested(appContext, guideRequest);
            }
        };
        handler.postDelayed(pendingRequest, GUIDE_REQUEST_DELAY);
    }

    private static Class<? extends Activity> getAntiKilledGuideActivity() {
        String manufacturer = Build.MANUFACTURER;
        if ("huawei".equalsIgnoreCase(manufacturer)) {
            return HuaweiAntiKilledGuideDialogActivity.class;
        } else if ("meizu".equalsIgnoreCase(manufacturer)) {
            return MeizuAntiKilledGuideDialogActivity.class;
        } else if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return MiuiAntiKilledGuideDialogActivity.class;
        } else if ("oneplus".equalsIgnoreCase(manufacturer)) {
            return OnePlusAntiKilledGuideDialogActivity.class;
        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
            return OppoAntiKilledGuideDialogActivity.class;
        }
        return null;
    }
}
