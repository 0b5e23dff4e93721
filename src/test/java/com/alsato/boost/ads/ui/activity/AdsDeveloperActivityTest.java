package com.alsato.boost.ads.ui.activity;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.ads.BoostAdProvider;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.config.AdTestHelper;
import com.welvelix.common.ad.settings.AdSettings;
import com.welvelix.common.ui.thinklist.ThinkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The ads debug screen's switches reach the ad settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsDeveloperActivityTest {

    private static ThinkItem findItem(View view, int id) {
        if (view instanceof ThinkItem && ((ThinkItem) view).getThinkItemId() == id) {
            return (ThinkItem) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ThinkItem item = findItem(((ViewGroup) view).getChildAt(i), id);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    @Test
    public void toggles_changeAdSettingsAndTestAds() {
        Application app = ApplicationProvider.getApplicationContext();
        AdManager.setAppAdProvider(new BoostAdProvider(app));
        AdsDeveloperActivity activity = Robolectric.buildActivity(AdsDeveloperActivity.class).setup().get();
        View list = activity.findViewById(R.id.wq);
        assertFalse(AdSettings.getInstance().isShouldAlwaysShow());

        ThinkItem alwaysShow = findItem(list, 2);
        assertNotNull(alwaysShow);
        alwaysShow.performClick();
        assertTrue(AppPrefs.isAlwaysShowAds(app));
        assertTrue(AdSettings.getInstance().isShouldAlwaysShow());

        findItem(list, 3).performClick();
        assertTrue(AdSettings.getInstance().isDebugToastEnabled());

        assertFalse(AdTestHelper.isTestMode(app));
        findItem(list, 1).performClick();
        assertTrue(AdTestHelper.isUseTestAds(app));
        assertTrue(AdTestHelper.isTestMode(app));
    }
}
