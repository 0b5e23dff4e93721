/*
 * Asks the user for a star rating in a dialog whose face image follows the rounded rating. On
 * every start the stars sweep from 1 to 5 twice and then reset to 0 a second later; for that whole
 * span the animating flag makes the rate button ignore taps. The rate button passes a positive
 * rating to onRated and dismisses through dismissInHost. A rating of 0 instead replays the sweep
 * once and shows a toast, and cancel only dismisses. Subclasses supply the app name for the title
 * and handle the rating.
 */
package com.welvelix.common.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.ThemeRes;

public abstract class RateStarsDialog extends BaseDialogFragment {
    /**
     * True from the start of an animation until the delayed reset, including the one-second pause
     * after the last pass.
     */
    private boolean animating = false;
    private RatingBar ratingBar;

    @Override
    public void onStart() {
        super.onStart();
        // Repeat count 1 gives two one-second passes. This runs on every start, so returning to
        // the dialog replays the sweep.
        animateStars(1);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = View.inflate(getContext(), ThemeRes.LayoutRes.th_dialog_rate_stars, null);

        final ImageView expressionView = customView.findViewById(ThemeRes.IdRes.iv_expression);
        TextView primaryButton = customView.findViewById(ThemeRes.IdRes.btn_primary);
        TextView titleView = customView.findViewById(ThemeRes.IdRes.tv_title);
        final TextView contentView = customView.findViewById(ThemeRes.IdRes.tv_content);
        ratingBar = customView.findViewById(ThemeRes.IdRes.ratingBar);

        // getAppName fills the format argument of the title string.
        titleView.setText(getString(ThemeRes.StringRes.th_dialog_title_rate_stars, getAppName()));

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Math.round rounds half up, so 2.5 becomes 3 and 2.4 becomes 2.
                int ratingInt = Math.round(rating);
                switch (ratingInt) {
                    case 1:
                        expressionView.setImageResource(ThemeRes.DrawableRes.th_img_vector_star1);
                        // Only user changes update the message; animated values change just the
                        // image.
                        if (fromUser) {
                            contentView.setText(ThemeRes.StringRes.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 2:
                        expressionView.setImageResource(ThemeRes.DrawableRes.th_img_vector_star2);
                        if (fromUser) {
                            contentView.setText(ThemeRes.StringRes.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 3:
                        expressionView.setImageResource(ThemeRes.DrawableRes.th_img_vector_star3);
                        if (fromUser) {
                            contentView.setText(ThemeRes.StringRes.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 4:
                        expressionView.setImageResource(ThemeRes.DrawableRes.th_img_vector_star4);
                        if (fromUser) {
                            contentView.setText(ThemeRes.StringRes.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 5:
                        expressionView.setImageResource(ThemeRes.DrawableRes.th_img_vector_star5);
                        if (fromUser) {
                            contentView.setText(ThemeRes.StringRes.th_dialog_msg_rate_stars_5_stars);
                        }
                        break;
                    default:
                        // Out of range (e.g. reset to 0): show the full star image and the default message
                        expressionView.setImageResource(ThemeRes.DrawableRes.th_img_vector_star5);
                        contentView.setText(ThemeRes.StringRes.th_dialog_msg_rate_stars);
                        break;
                }
            }
        });

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Taps during the animation are ignored, so an animated value is never taken as
                // the user's rating.
                if (RateStarsDialog.this.animating) {
                    return;
                }

                int rating = Math.round(ratingBar.getRating());
                // A value of 0 means nothing was rated: a single sweep plays, a toast asks for a
                // rating and the dialog stays open.
                if (rating > 0) {
                    RateStarsDialog.this.onRated(rating);
                    RateStarsDialog.this.dismissInHost(activity);
                } else {
                    RateStarsDialog.this.animateStars(0);
                    Toast.makeText(activity, ThemeRes.StringRes.th_toast_rate_stars_not_rated, Toast.LENGTH_LONG).show();
                }
            }
        });

        View cancelButton = customView.findViewById(ThemeRes.IdRes.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentActivity activity = RateStarsDialog.this.getActivity();
                if (activity == null) {
                    return;
                }

                RateStarsDialog.this.dismissInHost(activity);
            }
        });

        DialogBuilder builder = new DialogBuilder(getContext());
        // Hides the builder's title area so the custom layout is the dialog's whole content.
        builder.titleVisibility = View.GONE;
        builder.customView = customView;
        return builder.create();
    }

    private void animateStars(int repeat) {
        // Emits integer values from 1 to 5 over one second; with the linear interpolator set
        // below, each star count shows for about the same time.
        ValueAnimator animator = ValueAnimator.ofInt(1, 5);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                ratingBar.setRating((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                RateStarsDialog.this.animating = true;
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ratingBar.setRating(0);
                        RateStarsDialog.this.animating = false;
                    }
                }, 1000);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        // repeatCount counts extra passes: 0 plays the sweep once and 1 plays it twice.
        animator.setRepeatCount(repeat);
        animator.start();
    }

    protected abstract String getAppName();

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Receives the positive rounded rating before the dialog is dismissed.
     */
    protected abstract void onRated(int stars);
}
