package com.alsato.boost.applock;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.service.CleanLockedAppDBJobIntentService;
import com.alsato.boost.applock.ui.activity.ConfirmLockPatternActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockActivity;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;
import com.alsato.boost.prime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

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

    @Test
    public void cleanJobDropsOnlyUninstalledLockedApps() {
        Application app = ApplicationProvider.getApplicationContext();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.kept";
        shadowOf(app.getPackageManager()).installPackage(installed);
        com.alsato.boost.applock.business.AppLockManager manager = AppLockManager.getInstance(app).business;
        manager.addPackages(Arrays.asList("com.example.kept", "com.example.gone"));

        Robolectric.buildService(CleanLockedAppDBJobIntentService.class).create().get().onHandleWork(new Intent());

        assertEquals(Collections.singletonList("com.example.kept"), manager.getLockedPackages());
    }

    @Test
    public void disguiseListLoadsAgainWhenTheScreenComesBack() {
        Application app = ApplicationProvider.getApplicationContext();
        for (String pkg : new String[]{"com.example.chat", "com.example.mail"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        com.alsato.boost.applock.business.AppLockManager manager = AppLockManager.getInstance(app).business;
        manager.addPackages(Collections.singletonList("com.example.chat"));
        LockConfig.markDisguiseLockInited(app);

        ActivityController<DisguiseLockActivity> screen = Robolectric.buildActivity(DisguiseLockActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.x7);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        screen.pause().stop();
        manager.addPackages(Collections.singletonList("com.example.mail"));
        screen.restart().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
