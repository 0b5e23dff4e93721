package com.welvelix.common.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class HostActivity extends BaseActivity {
    }

    @Test
    public void dialogsShownOrDismissedAfterStateSaveWaitForTheNextResume() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        DialogFragment kept = new DialogFragment();
        activity.showDialog(kept, "kept");
        ShadowLooper.idleMainLooper();

        controller.pause().saveInstanceState(new Bundle()).stop();
        // Committing now would throw; both wait.
        DialogFragment shown = new DialogFragment();
        activity.showDialogFragment(shown, "shown");
        activity.dismissDialogFragment("kept");
        DialogFragment dropped = new DialogFragment();
        activity.showDialog(dropped, "dropped");
        activity.dismissDialogByTag("dropped");
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isAdded());
        assertTrue(kept.isAdded());

        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.getDialog().isShowing());
        assertFalse(kept.isAdded());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dropped"));
    }
}
