/*
 * Shows a non-cancelable star-rating dialog over a click-to-dismiss activity and finishes the
 * activity when the dialog closes. Ratings reach the parent fragment on a later turn of the
 * message loop.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.welvelix.common.ui.activity.ClickToDismissActivity;

public class RateStartsActivity extends ClickToDismissActivity {

    @Override
    public final void onSetupContent() {
        try {
            // show() throws IllegalStateException once the activity state is saved; in that case
            // no dialog appears.
            ActivityRateStarsDialogFragment.newInstance().show(getSupportFragmentManager(), "ActivityRateStarsDialogFragment");
        } catch (IllegalStateException e) {
            // Ignore
        }
    }

    public static final class ActivityRateStarsDialogFragment extends com.alsato.boost.main.ui.rate.RateStarsDialogFragment {

        public static ActivityRateStarsDialogFragment newInstance() {
            ActivityRateStarsDialogFragment dialogFragment = new ActivityRateStarsDialogFragment();
            dialogFragment.setCancelable(false);

            return dialogFragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }

            super.onDismiss(dialog);
        }

        @Override
        public final void onRated(final int rating) {
            // Handle the rating later, and only while the fragment still has its activity
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }

                    // The qualified super call reaches RateStarsDialogFragment.onRated from inside
                    // the Runnable.
                    ActivityRateStarsDialogFragment.super.onRated(rating);
                }
            });
        }

    }

}
