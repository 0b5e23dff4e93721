package com.alsato.boost.applock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.ui.activity.ConfirmLockPatternActivity;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The entry of the app lock: set-up first, then the lock of the chosen type before the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {

    @Before
    public void setUp() throws Exception {
        AppLockTestSupport.resetSingletons();
    }

    @Test
    public void entryAsksForSetupThenForTheChosenLock() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AppLockManager.startAppLock(activity);
        assertEquals(InitAppLockActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A pattern lock (type 1) must be confirmed before the main screen opens.
        PasswordHasher.savePassword(activity, "0124");
        LockConfig.setInited(activity, true);
        AppLockManager.startAppLock(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmLockPatternActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("purpose", 0));
    }
}
