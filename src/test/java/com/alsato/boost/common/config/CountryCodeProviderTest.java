package com.alsato.boost.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsato.boost.common.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CountryCodeProvider.resetCountryCode(context);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void fakeRegionWinsUntilReset() {
        assertEquals("US", CountryCodeProvider.getCountryCode(context));
        assertFalse(CountryCodeProvider.isPromotionBlocked(context));

        AppPrefs.setFakeRegion(context, "CN");
        assertEquals("CN", CountryCodeProvider.getCountryCode(context));
        // Where the app cannot be bought, no sale or upgrade offer shows, but the premium gate stays.
        assertTrue(CountryCodeProvider.isPromotionBlocked(context));
        assertFalse(CountryCodeProvider.isUpgradeSuggestionDisabled(context));
        assertFalse(CountryCodeProvider.shouldSkipPremiumCheck(context));
        assertTrue(CountryCodeProvider.isSpringFestivalRegion(context));

        CountryCodeProvider.resetCountryCode(context);
        assertEquals("US", CountryCodeProvider.getCountryCode(context));
    }

    @Test
    public void ratePromptEveryThirdResultUntilRated() {
        AppPrefs.setTaskResultShowTimes(context, 2);
        assertFalse(CountryCodeProvider.shouldShowRateStars(context));
        AppPrefs.setTaskResultShowTimes(context, 3);
        assertTrue(CountryCodeProvider.shouldShowRateStars(context));

        AppPrefs.setOperationCountWhenShowRateDialog(context, 3);
        AppPrefs.setTaskResultShowTimes(context, 5);
        assertFalse(CountryCodeProvider.shouldShowRateStars(context));
        AppPrefs.setTaskResultShowTimes(context, 6);
        assertTrue(CountryCodeProvider.shouldShowRateStars(context));

        AppPrefs.setRateNeverShow(context);
        assertFalse(CountryCodeProvider.shouldShowRateStars(context));
    }
}
