package com.alsato.boost.applock.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.applock.AppLockManager;
import com.alsato.boost.applock.AppLockTestSupport;
import com.alsato.boost.applock.business.lockingscreen.AppLockingActivity;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.ui.activity.ChooseLockPinActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.dialpad.DialPadCell;
import com.welvelix.common.ui.view.dialpad.DialPadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

/**
 * The app lock job: a PIN is set up, a locked app coming to the front brings up the lock screen,
 * and only the right PIN unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobTest {

    @Before
    public void setUp() throws Exception {
        AppLockTestSupport.resetSingletons();
    }

    private static final String LOCKED_APP = "com.example.locked";

    @Test
    public void lockedAppAsksForPinAndRightPinUnlocks() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();

        // Setup: the PIN is typed twice on the dial pad, each time ended with its OK key.
        ChooseLockPinActivity choose = Robolectric.buildActivity(ChooseLockPinActivity.class).setup().get();
        DialPadView pad = choose.findViewById(R.id.fb);
        press(pad, 1, 2, 3, 4, 256);
        assertFalse(choose.isFinishing());
        press(pad, 1, 2, 3, 4, 256);
        assertTrue(choose.isFinishing());
        assertEquals(2, LockConfig.getLockType(app));

        // Lock: the app is added to the locked list, and the monitor service loads it.
        AppLockManager.getInstance(app).business.addPackages(Collections.singletonList(LOCKED_APP));
        Robolectric.buildService(AppLockMonitorService.class).create();
        com.alsato.boost.applock.lock.AppLockManager engine = com.alsato.boost.applock.lock.AppLockManager.getInstance(app);
        long deadline = SystemClock.uptimeMillis() + 5000;
        while (!engine.hasLockedApps() && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(20);
        }

        // The engine ignores changes within a second of the last unlock; the clock starts near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        engine.onTopPackageChanged(new TaskInfo(LOCKED_APP, LOCKED_APP));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lockIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull(lockIntent);
        assertEquals(AppLockingActivity.class.getName(), lockIntent.getComponent().getClassName());
        assertEquals(LOCKED_APP, lockIntent.getStringExtra("package_name"));

        // Unlock: a wrong PIN keeps the lock screen, the right one closes it.
        AppLockingActivity lockScreen = Robolectric.buildActivity(AppLockingActivity.class, lockIntent).setup().get();
        EditText pinText = lockScreen.findViewById(R.id.pp);
        pinText.setText("4321");
        assertFalse(lockScreen.isFinishing());
        pinText.setText("1234");
        assertTrue(lockScreen.isFinishing());
    }

    private static void press(DialPadView pad, int... codes) {
        for (int code : codes) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                if (pad.getChildAt(i) instanceof DialPadCell && ((DialPadCell) pad.getChildAt(i)).getCode() == code) {
                    pad.getChildAt(i).performClick();
                    break;
                }
            }
        }
    }
}
