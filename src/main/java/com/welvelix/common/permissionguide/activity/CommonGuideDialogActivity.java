/*
 * Shows one how-to guide dialog, chosen by an integer code, and asks for it to be shown again
 * after the dialog pauses. start puts the code into an Intent extra and launches this activity.
 * onSetupContent reads the code back and hands it to CommonGuideDialog as a fragment argument.
 * createDialog turns the code into a message resource and builds the dialog. onPause passes the
 * same code to PermissionGuideHelper together with ShowGuideCallback, whose onGuideRequested calls
 * start again, and closing the dialog finishes the host activity.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.welvelix.common.permissionguide.GuideInfo;
import com.welvelix.common.permissionguide.GuideResources;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.permissionguide.PermissionGuideManager;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

/**
 * 根据传入的 SayWhat 显示对应的设置引导对话框。
 */
public class CommonGuideDialogActivity extends ClickToDismissActivity {
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because the caller may pass a non-Activity Context, such as the
     * one ShowGuideCallback receives, and Android needs that flag to start an activity from
     * outside an Activity. The extra key "SayWhat" must match the key read in onSetupContent.
     */
    public static void start(Context context, int sayWhat) {
        Intent intent = new Intent(context, CommonGuideDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SayWhat", sayWhat);
        context.startActivity(intent);
    }

    @Override
    public final void onSetupContent() {
        Intent intent = getIntent();
        // A missing extra yields the default -1, so an Intent not built by start, or any negative
        // code, finishes the activity at once and shows nothing.
        int sayWhat = intent.getIntExtra("SayWhat",
                -1);
        if (sayWhat < 0) {
            finish();
            return;
        }
        // The code goes into the fragment's arguments through newInstance, and createDialog reads
        // it from there.
        CommonGuideDialog.newInstance(sayWhat)
                .showWithTag(this, "CommonGuideDialogFragment");
    }

    /**
     * 引导对话框，离开时重新请求显示引导。
     */
    public static final class CommonGuideDialog extends BaseDialogFragment {
        /**
         * Holds the code for onPause. It stays 0 until createDialog copies it from the arguments,
         * so createDialog must run before onPause for the right code to be passed on.
         */
        private int sayWhatIndex = 0;

        /**
         * Stores the code under "say_what_index", the key createDialog reads, so the two must stay
         * in step.
         */
        public static CommonGuideDialog newInstance(int sayWhatIndex) {
            CommonGuideDialog activity = new CommonGuideDialog();
            Bundle arguments = new Bundle();
            arguments.putInt("say_what_index", sayWhatIndex);
            activity.setArguments(arguments);
            return activity;
        }

        @Override
        public final void onResume() {
            super.onResume();
            // Runs on every resume, including the first showing and each return after onPause.
            PermissionGuideHelper.checkPermissionGuide(getHostContext());
        }

        @Override
        public final void onPause() {
            // The GuideRequest is built from sayWhatIndex before super.onPause runs, and no
            // request is made if the host context is already gone. Whenever PermissionGuideHelper
            // invokes ShowGuideCallback, the callback relaunches this activity with the request's
            // sayWhat.
            Context context = getHostContext();
            if (context != null) {
                PermissionGuideHelper.showPermissionGuide(context, new PermissionGuideHelper.GuideRequest(sayWhatIndex),
                        new ShowGuideCallback());
            }
            super.onPause();
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The activity exists only to carry this dialog, so closing the dialog finishes it.
            // Nothing happens if getHostActivity returns null.
            Activity hostActivity = getHostActivity();
            if (hostActivity != null) {
                hostActivity.finish();
            }
        }

        @Override
        public final Dialog createDialog() {
            Bundle arguments = getArguments();
            assert arguments != null;
            sayWhatIndex = arguments.getInt("say_what_index");

            int stringId;
            // Several codes share one resource. For example, 2, 16, 18 and 129 all yield
            // dialog_msg_find_and_enable, while 17 yields dialog_msg_find_and_disable.
            switch (sayWhatIndex) {
                case 0: {
                    stringId = GuideResources.Strings.th_dialog_msg_bind_notification;
                    break;
                }
                case 1: {
                    stringId = GuideResources.Strings.dialog_msg_how_to_enable_auto_start;
                    break;
                }
                case 2: {
                    stringId = GuideResources.Strings.dialog_msg_find_and_enable;
                    break;
                }
                case 3: {
                    stringId = GuideResources.Strings.dialog_msg_single_option_enable;
                    break;
                }
                case 16: {
                    stringId = GuideResources.Strings.dialog_msg_find_and_enable;
                    break;
                }
                case 17: {
                    stringId = GuideResources.Strings.dialog_msg_find_and_disable;
                    break;
                }
                case 18: {
                    stringId = GuideResources.Strings.dialog_msg_find_and_enable;
                    break;
                }
                case 19: {
                    stringId = GuideResources.Strings.dialog_msg_huawei_how_to_enable_camera;
                    break;
                }
                case 20: {
                    stringId = GuideResources.Strings.dialog_msg_huawei_how_to_enable_auto_start_above_emui8;
                    break;
                }
                case 21: {
                    stringId = GuideResources.Strings.dialog_msg_huawei_how_to_allow_background_running_above_emui8;
                    break;
                }
                case 32: {
                    stringId = GuideResources.Strings.dialog_msg_miui_how_to_allow_float_window;
                    break;
                }
                case 33: {
                    stringId = GuideResources.Strings.dialog_msg_miui_how_to_allow_float_window_on_lock_screen;
                    break;
                }
                case 48: {
                    stringId = GuideResources.Strings.dialog_msg_oppo_how_to_allow_float_window;
                    break;
                }
                case 49: {
                    stringId = GuideResources.Strings.dialog_msg_oppo_how_to_enable_auto_start;
                    break;
                }
                case 50: {
                    stringId = GuideResources.Strings.dialog_msg_oppo_how_to_enable_call;
                    break;
                }
                case 64: {
                    stringId = GuideResources.Strings.dialog_msg_vivo_how_to_allow_float_window;
                    break;
                }
                case 65: {
                    stringId = GuideResources.Strings.dialog_msg_vivo_how_to_enable_auto_start;
                    break;
                }
                case 66: {
                    stringId = GuideResources.Strings.dialog_msg_vivo_how_to_allow_float_window_on_lock_screen;
                    break;
                }
                case 80: {
                    stringId = GuideResources.Strings.dialog_msg_samsung_s8_how_to_enable_background_running;
                    break;
                }
                case 81: {
                    stringId = GuideResources.Strings.dialog_msg_samsung_other_how_to_enable_background_running;
                    break;
                }
                case 96: {
                    stringId = GuideResources.Strings.dialog_msg_meizu_how_to_allow_float_window;
                    break;
                }
                case 97: {
                    stringId = GuideResources.Strings.dialog_msg_meizu_how_to_enable_auto_start;
                    break;
                }
                case 112: {
                    stringId = GuideResources.Strings.dialog_msg_smartisan_how_to_allow_float_window;
                    break;
                }
                case 128: {
                    stringId = GuideResources.Strings.dialog_msg_oneplus_how_to_allow_background_running;
                    break;
                }
                case 129: {
                    stringId = GuideResources.Strings.dialog_msg_find_and_enable;
                    break;
                }
                default: {
                    // A code with no case, such as 4, leaves stringId at 0, and that 0 still goes
                    // to getFormattedText below.
                    stringId = 0;
                    break;
                }
            }

            GuideInfo guideInfo = PermissionGuideManager.getInstance().getGuideInfo();

            DialogBuilder dialogBuilder = new DialogBuilder(getHostActivity());
            dialogBuilder.icon = guideInfo.getAppIcon();
            DialogBuilder titledBuilder = dialogBuilder.setTitle(GuideResources.Strings.dialog_title_how_to_do);
            // getFormattedText fills the app name from GuideInfo into the chosen message, and
            // Html.fromHtml renders any markup in it.
            titledBuilder.message = Html.fromHtml(getFormattedText(stringId, guideInfo.getAppName()));
            // No click listener is passed, so the button adds no behavior of its own. Finishing
            // the activity is left to onDismiss.
            return titledBuilder.setPositiveButton(GuideResources.Strings.got_it, null)
                    .create();
        }
    }

    /**
     * Each guide request this receives becomes a fresh start call carrying the request's sayWhat,
     * which relaunches the activity.
     */
    static final class ShowGuideCallback implements PermissionGuideHelper.GuideCallback {
        @Override
        public final void onGuideRequested(Context context, PermissionGuideHelper.GuideRequest guideRequest) {
            CommonGuideDialogActivity.start(context, guideRequest.sayWhat);
        }
    }
}
