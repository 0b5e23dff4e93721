/*
 * A lazily created singleton that holds the application context and the business-layer
 * AppLockManager, plus a static entry point that picks which screen to open. startAppLock needs no
 * instance. It reads LockConfig and chooses among the setup screen, the lock confirmation and the
 * main app lock screen.
 */
package com.alsato.boost.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;
import com.welvelix.common.ThinkLog;

/**
 * 对applock.business.AppLockManager进行封装，并作为AppLock模块的外观模式入口。
 */
public class AppLockManager {

    private static final ThinkLog LOG = ThinkLog.getLogger(AppLockManager.class);

    @SuppressLint("StaticFieldLeak")
    private static AppLockManager instance;

    public Context context;
    public com.alsato.boost.applock.business.AppLockManager business;

    private AppLockManager(Context context) {
        this.context = context.getApplicationContext();
        this.business = com.alsato.boost.applock.business.AppLockManager.getInstance(context);
    }

    /**
     * The first caller's context builds the instance, and contexts passed on later calls are
     * ignored.
     */
    public static AppLockManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLockManager.class) {
                if (instance == null) {
                    instance = new AppLockManager(context);
                }
            }
        }
        return instance;
    }

		/**
		 * 应用锁的入口函数
		 */
		public static void startAppLock(Activity activity) {
				// If the lock has not been set up, the user goes to InitAppLockActivity and the
				// lock type is never checked.
				if (!LockConfig.isInited(activity)) {
						activity.startActivity(new Intent(activity, InitAppLockActivity.class));
						return;
				}
				int lockType = LockConfig.getLockType(activity);
				// 1: pattern, 2: PIN
				boolean hashCodeValid = lockType == 1 && !TextUtils.isEmpty(LockConfig.getPatternCodeHash(activity)) ||
						lockType == 2 && !TextUtils.isEmpty(LockConfig.getPinCodeHash(activity));

				// Because && binds tighter than ||, this is true only for type 1 with a stored
				// pattern hash or type 2 with a stored PIN hash. Type 2 with an empty PIN hash, or
				// any other type, opens AppLockMainActivity instead.
				if (hashCodeValid) {
						com.alsato.boost.applock.business.AppLockManager.startConfirmLock(activity, 1, null);
				} else {
						activity.startActivity(new Intent(activity, AppLockMainActivity.class));
				}
		}
}
