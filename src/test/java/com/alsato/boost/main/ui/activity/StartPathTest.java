package com.alsato.boost.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.application.init.AppStartupHandler;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.prime.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start path: the launcher asks for the agreement first, agreeing comes back to it, and the
 * home screen shows its three tabs with the entry page's primary button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void landingAsksForAgreementAndAgreeingReturnsToLanding() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(landing.isFinishing());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        agreement.findViewById(R.id.c0).performClick();
        assertTrue(AppPrefs.isAgreementAgreed(agreement));
        assertEquals(LandingActivity.class.getName(),
                shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsThreeTabsAndThePrimaryButton() {
        // The startup step MainApplication runs first, which hands the update check its app info.
        new AppStartupHandler().onAppCreated(ApplicationProvider.getApplicationContext());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TabLayout tabs = main.findViewById(R.id.a55);
        assertEquals(3, tabs.getTabCount());
        assertNotNull(main.findViewById(R.id.q4));
    }
}
