package com.alsato.boost.shortcutboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.batterysaver.engine.ProtectedAppChecker;
import com.alsato.boost.phoneboost.BoostPreferences;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.db.PhoneBoostDatabase;
import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The one-tap boost screen: the boost runs while the rocket flies, then the result is shown and
 * the boost time is recorded; a second tap within the no-boost window shows "already optimized".
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutBoostJobTest {

    /** The boost engine's singletons keep an earlier test's context, where a boost may be recorded. */
    @Before
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons(PhoneBoostManager.class, AppSettings.class, ProtectedAppChecker.class,
                PhoneBoostDatabase.class);
    }

    @Test
    public void boostRunsAndShowsResult() throws Exception {
        ShortcutBoostActivity activity = Robolectric.buildActivity(ShortcutBoostActivity.class).setup().get();
        View resultContainer = activity.findViewById(R.id.n7);
        long end = System.currentTimeMillis() + 20000;
        // The boost task records its time on a worker thread, which may end after the rocket lands.
        while (resultContainer.getVisibility() != View.VISIBLE || BoostPreferences.getLastBoostTime(activity) == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertFalse(((TextView) activity.findViewById(R.id.a15)).getText().toString().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.xe).getVisibility());
    }

    @Test
    public void secondTapWithinWindowShowsAlreadyOptimizedAndCloses() {
        // The first tap's boost was just recorded.
        BoostPreferences.setLastBoostTime(ApplicationProvider.getApplicationContext(), System.currentTimeMillis());
        ShortcutBoostActivity activity = Robolectric.buildActivity(ShortcutBoostActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.n7).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.xe).getVisibility());
        assertEquals(activity.getString(R.string.a0r), ((TextView) activity.findViewById(R.id.a15)).getText().toString());
        activity.findViewById(R.id.c9).performClick();
        assertTrue(activity.isFinishing());
    }
}
