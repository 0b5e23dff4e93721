/*
 * Shows a short "cleaning" dialog on top of a host activity and then offers an ad. The activity
 * reads its intent action and hands it to the nested dialog fragment through the fragment's
 * arguments. The fragment spins an image for three seconds. When the spin ends, it switches the
 * title and image to match the action and, for the two known actions, creates, loads and shows an
 * ad presenter in a hidden container. The presenter field is shared by the animation callback, the
 * ad listener and onDestroy. Any dismissal of the dialog, or a tap on the complete button,
 * finishes the host activity.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class CleanCommonDialogActivity extends ClickToDismissActivity {

    /**
     * Not private, so the nested fragment and its anonymous callbacks log through the same logger.
     */
    static final ThinkLog LOG = ThinkLog.getLogger(CleanCommonDialogActivity.class);

    @Override
    public final void onSetupContent() {
        // The action may be null if the launcher set none; the fragment then treats it like any
        // unknown action: the title is not changed after the spin and no ad is requested.
        String action = getIntent().getAction();

        CleanCommonDialogFragment cleanCommonDialogFragment = CleanCommonDialogFragment.newInstance(action);
        cleanCommonDialogFragment.showWithTag(this, "CleanCommonDialogFragment");
    }

    public static final class CleanCommonDialogFragment extends BaseDialogFragment {

        /**
         * Hidden before each ad load and made visible only from onAdLoaded, so the space stays
         * collapsed when no ad arrives.
         */
        LinearLayout adContainer;

        /**
         * Current ad presenter, or null; it is replaced when the spin ends and destroyed and
         * cleared in onDestroy.
         */
        AdPresenter2 adPresenter;

        /**
         * Keeping the action in the arguments Bundle rather than a field lets a recreated fragment
         * still read it in onCreateDialog.
         */
        public static CleanCommonDialogFragment newInstance(final String action) {
            CleanCommonDialogFragment fragment = new CleanCommonDialogFragment();
            Bundle args = new Bundle();
            args.putString("action", action);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Ties the host's lifetime to the dialog: however the dialog goes away, the host activity
         * is finished too.
         */
        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            finishHostActivity();
        }

        @Override
        public void onDestroy() {
            // Clearing the field matters because onAdLoaded checks it for null before touching the
            // container, so a late ad callback after destruction does nothing.
            if (adPresenter != null) {
                adPresenter.destroy(getContext());
                adPresenter = null;
            }
            super.onDestroy();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            // The assert only documents that newInstance always sets arguments; it has no effect
            // unless assertions are enabled.
            assert args != null;

            final String action = args.getString("action");

            final View view = View.inflate(getContext(), R.layout.dq, null);
            adContainer = (LinearLayout) view.findViewById(R.id.mi);
            final ImageView cleaningImage = (ImageView) view.findViewById(R.id.js);
            final TextView titleText = (TextView) view.findViewById(R.id.ys);

            titleText.setText(R.string.fy);

            // 7200 degrees is 20 full turns in 3000 ms; the decelerate interpolator makes it start
            // fast and ease to a stop.
            ObjectAnimator anim = ObjectAnimator.ofFloat(cleaningImage, View.ROTATION, 0, 7200).setDuration(3000);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    if ("action_clean_apk".equals(action)) {
                        titleText.setText(R.string.a3k);
                    } else if ("action_clean_residual_files".equals(action)) {
                        titleText.setText(R.string.a3n);
                    } else {
                        LOG.debug("Unknown action: " + action);
                    }
                    cleaningImage.setImageResource(R.drawable.fc);

                    // The spin outlives short-lived fragments, so the fragment may be detached by
                    // now; a null context skips all ad work.
                    final Context context = getContext();
                    if (context == null) {
                        return;
                    }

                    // Destroy the last ad presenter first
                    if (adPresenter != null) {
                        adPresenter.destroy(context);
                    }
                    // Hidden again here so the container does not show stale ad content while the
                    // new presenter loads.
                    adContainer.setVisibility(View.GONE);
                    String adConstant;
                    // The ad placement key depends on the action; any other action returns here,
                    // leaving the container hidden.
                    if ("action_clean_apk".equals(action)) {
                        adConstant = "NB_ApkCleanDialog";
                    } else if ("action_clean_residual_files".equals(action)) {
                        adConstant = "NB_ResidualJunkCleanDialog";
                    } else {
                        LOG.debug("Action is unknown, don't show ads");
                        return;
                    }
                    adPresenter = AdManager.getInstance().createNativeAndBannerPresenter(context, adConstant);
                    // The ad manager may return null for a placement; the dialog then simply shows
                    // no ad.
                    if (adPresenter == null) {
                        LOG.debug("Create AdPresenter from AD_PRESENTER_APK_CLEAN_DIALOG is null");
                        return;
                    }
                    adPresenter.listener = new NativeListenerAdapter() {

                        @Override
                        public void onAdLoaded(String adProviderName) {
                            // onDestroy may have nulled the presenter between loadAd and this
                            // callback.
                            if (adPresenter == null) {
                                LOG.detail("mAdPresenter is null");
                                return;
                            }
                            adContainer.setVisibility(View.VISIBLE);
                            // Uses the Activity overload of showAd when the context is an
                            // Activity, otherwise the plain Context one.
                            if (context instanceof Activity) {
                                adPresenter.showAd((Activity) context, adContainer);
                            } else {
                                adPresenter.showAd(context, adContainer);
                            }
                        }

                        @Override
                        public void onAdError() {
                            LOG.detail("==> onAdError");
                        }
                    };
                    // The listener is assigned before loadAd, so an immediate load result still
                    // reaches onAdLoaded.
                    adPresenter.loadAd(context);
                }
            });
            // The dialog content and buttons below are wired up at once; only the title change and
            // the ad wait for the spin to end.
            anim.start();

            View completeButton = view.findViewById(R.id.je);
            //点击完毕，关闭Dialog
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finishHostActivity();
                }
            });

            // The title bar is hidden so the inflated custom view is the dialog's whole content.
            BaseDialogFragment.DialogBuilder builder = new DialogBuilder(getContext());
            builder.titleVisibility = View.GONE;
            builder.customView = view;

            return builder.create();
        }
    }
}
