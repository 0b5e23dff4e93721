/*
 * Shows a how-to dialog that cannot be canceled and whose header plays a repeating slide animation
 * over an app screen. createDialog loads both animations first, and the header's inflation
 * callback then captures the views and wires one animation's end to the next. onResume posts
 * showAnimationTask after 2000 ms to start the cycle, and onPause clears the running animation and
 * the pending task so the cycle stops until the next resume. Closing the dialog finishes the host
 * activity.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvelix.common.permissionguide.GuideInfo;
import com.welvelix.common.permissionguide.GuideResources;
import com.welvelix.common.permissionguide.PermissionGuideManager;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class MiuiAntiKilledGuideDialogActivity extends ClickToDismissActivity {
    @Override
    public final void onSetupContent() {
        MiuiAntiKilledDialog.newInstance().showWithTag(this, "HowToDoDialogFragment");
    }

    public static final class MiuiAntiKilledDialog extends BaseDialogFragment {

        /**
         * Set by the inflation callback and used by the animations, showAnimationTask, onResume
         * and onPause. It must already be set by the time onResume runs.
         */
        View appScreenView;
        /**
         * Set by the inflation callback. It is hidden while the screen slides down and shown again
         * when the slide up ends.
         */
        ImageView lockIconView;
        Animation slideUpAnimation;
        private Animation slideDownAnimation;
        /**
         * Starts one cycle by sliding appScreenView down. This same instance is posted and later
         * removed, which is why it is a single field and not a new Runnable each time.
         */
        final Runnable showAnimationTask = new Runnable() {
            @Override
            public final void run() {
                appScreenView.startAnimation(slideDownAnimation);
            }
        };

        public static MiuiAntiKilledDialog newInstance() {
            MiuiAntiKilledDialog dialog = new MiuiAntiKilledDialog();
            // Cancelation is off, so closing is left to the button.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The activity exists only to host this dialog. It is skipped if getHostActivity
            // returns null.
            Activity hostActivity = getHostActivity();
            if (hostActivity != null) {
                hostActivity.finish();
            }
        }

        @Override
        public final Dialog createDialog() {
            final GuideInfo guideInfo = PermissionGuideManager.getInstance().getGuideInfo();
            String appName = guideInfo.getAppName();

            // Only the second line is formatted with the app name; the first comes from plain
            // getText. They are joined with "<br>" for Html.fromHtml.
            String tip = getText(GuideResources.Strings.dialog_msg_miui_how_to_anti_killed_1)
                    + "<br>"
                    + getFormattedText(GuideResources.Strings.dialog_msg_miui_how_to_anti_killed_2, appName);

            // Both animations are loaded before the builder is set up, because the inflation
            // callback attaches listeners to them and would otherwise find null fields.
            slideDownAnimation = AnimationUtils.loadAnimation(getHostContext(), GuideResources.Anims.miui_anti_killed_slide_down);
            slideUpAnimation = AnimationUtils.loadAnimation(getHostContext(), GuideResources.Anims.miui_anti_killed_slide_up);

            DialogBuilder dialogBuilder = new DialogBuilder(getHostContext())
                    .setCustomView(GuideResources.Titles.dialog_title_anti_killed_miui,
                            new DialogBuilder.CustomViewCallback() {
                                @Override
                                public final void onViewInflated(View view) {
                                    ImageView backgroundImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_background_panel);
                                    backgroundImageView.setColorFilter(guideInfo.getBackgroundColor());

                                    // The header holds two separate images: iv_app_icon gets the
                                    // app icon and iv_app gets the app image.
                                    lockIconView = (ImageView) view.findViewById(GuideResources.Ids.iv_lock_icon);
                                    ImageView appIconImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_app_icon);
                                    appIconImageView.setImageDrawable(guideInfo.getAppIcon());
                                    ImageView appImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_app);
                                    appImageView.setImageDrawable(guideInfo.getAppImage());

                                    appScreenView = view.findViewById(GuideResources.Ids.v_app_screen);

                                    // 下滑结束后上滑，上滑结束后延时再次下滑，循环播放
                                    slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public final void onAnimationStart(Animation animation) {
                                            lockIconView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public final void onAnimationEnd(Animation animation) {
                                            appScreenView.startAnimation(slideUpAnimation);
                                        }

                                        @Override
                                        public final void onAnimationRepeat(Animation animation) {
                                        }
                                    });

                                    slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public final void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public final void onAnimationEnd(Animation animation) {
                                            lockIconView.setVisibility(View.VISIBLE);

                                            // The delayed repeat is posted on appScreenView, the
                                            // same view onPause clears, so removeCallbacks there
                                            // can cancel it.
                                            appScreenView.postDelayed(showAnimationTask, 3000);
                                        }

                                        @Override
                                        public final void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                }
                            });
            dialogBuilder.titleStyle = TitleStyle.LARGE;
            DialogBuilder titledBuilder = dialogBuilder.setTitle(GuideResources.Strings.dialog_title_how_to_anti_killed);
            titledBuilder.message = Html.fromHtml(tip);
            return titledBuilder.setPositiveButton(GuideResources.Strings.got_it, null).create();
        }

        @Override
        public final void onResume() {
            super.onResume();
            // Uses a 2000 ms lead-in, shorter than the 3000 ms pause between later cycles. Each
            // resume restarts the cycle from the slide down.
            appScreenView.postDelayed(showAnimationTask, 2000);
        }

        @Override
        public final void onPause() {
            // Clears the running animation and removes any pending showAnimationTask, so no cycle
            // resumes while the dialog is paused.
            appScreenView.clearAnimation();
            appScreenView.removeCallbacks(showAnimationTask);
            super.onPause();
        }
    }
}
