/*
 * Shows a fixed how-to dialog that cannot be canceled, with both message lines formatted with the
 * app name and a header showing both the app image and the app icon. onSetupContent opens the
 * nested dialog fragment. createDialog formats and joins the two resources with a line break,
 * renders them as HTML under a large title, and fills the header through its inflation callback.
 * Closing the dialog finishes the host activity.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.welvelix.common.permissionguide.GuideInfo;
import com.welvelix.common.permissionguide.GuideResources;
import com.welvelix.common.permissionguide.PermissionGuideManager;
import com.welvelix.common.ui.activity.ClickToDismissActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public class OppoAntiKilledGuideDialogActivity  extends ClickToDismissActivity {
    @Override
    public final void onSetupContent() {
        OppoAntiKilledDialog.newInstance().showWithTag(this, "HowToDoDialogFragment");
    }

    public static final class OppoAntiKilledDialog extends BaseDialogFragment {
        public static OppoAntiKilledDialog newInstance() {
            OppoAntiKilledDialog dialog = new OppoAntiKilledDialog();
            // Cancelation is off from the factory onward, so closing is left to the button and
            // then handled by onDismiss.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Finishes the activity that exists only to host this dialog. Nothing happens if
            // getHostActivity returns null.
            Activity hostActivity = getHostActivity();
            if (hostActivity != null) {
                hostActivity.finish();
            }
        }

        @Override
        public final Dialog createDialog() {
            // Declared final so the anonymous header callback can capture it.
            final GuideInfo guideInfo = PermissionGuideManager.getInstance().getGuideInfo();
            String appName = guideInfo.getAppName();

            // Both resources are formatted with the same appName before joining. The "<br>"
            // literal becomes a line break after Html.fromHtml.
            String tip = getFormattedText(GuideResources.Strings.dialog_msg_oppo_how_to_anti_killed_1, appName)
                    + "<br>"
                    + getFormattedText(GuideResources.Strings.dialog_msg_oppo_how_to_anti_killed_2, appName);

            DialogBuilder dialogBuilder = new DialogBuilder(getHostContext())
                    .setCustomView(GuideResources.Titles.dialog_title_anti_killed_oppo,
                            new DialogBuilder.CustomViewCallback() {
                                @Override
                                public final void onViewInflated(View view) {
                                    // Called when the header view is inflated. The background
                                    // panel takes the GuideInfo color.
                                    ImageView backgroundImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_background_panel);
                                    backgroundImageView.setColorFilter(guideInfo.getBackgroundColor());

                                    // Despite the variable names, iv_app receives the app image
                                    // and iv_app_icon receives the app icon. Each view must match
                                    // the drawable GuideInfo supplies for it.
                                    ImageView appIconImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_app);
                                    appIconImageView.setImageDrawable(guideInfo.getAppImage());

                                    ImageView appImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_app_icon);
                                    appImageView.setImageDrawable(guideInfo.getAppIcon());
                                }
                            });
            // LARGE is set on the builder before the title, message and button are added.
            dialogBuilder.titleStyle = TitleStyle.LARGE;
            DialogBuilder titledBuilder = dialogBuilder.setTitle(GuideResources.Strings.dialog_title_how_to_anti_killed);
            titledBuilder.message = Html.fromHtml(tip);
            return titledBuilder.setPositiveButton(GuideResources.Strings.got_it, null).create();
        }
    }
}
