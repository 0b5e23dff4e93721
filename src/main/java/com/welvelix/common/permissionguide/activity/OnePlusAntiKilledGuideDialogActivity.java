/*
 * Shows a fixed how-to dialog that cannot be canceled, with a custom header built from GuideInfo.
 * onSetupContent opens the nested dialog fragment. createDialog joins two plain message resources
 * with a line break, renders them as HTML under a large title, and attaches a header view that its
 * inflation callback tints with the app background color and fills with the app image. Closing the
 * dialog finishes the host activity.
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

public class OnePlusAntiKilledGuideDialogActivity extends ClickToDismissActivity {
    @Override
    public final void onSetupContent() {
        OnePlusAntiKilledDialog.newInstance().showWithTag(this, "HowToDoDialogFragment");
    }

    public static final class OnePlusAntiKilledDialog extends BaseDialogFragment {
        public static OnePlusAntiKilledDialog newInstance() {
            OnePlusAntiKilledDialog dialog = new OnePlusAntiKilledDialog();
            // Made non-cancelable at creation, so the dialog is left to close through its button.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // This activity only carries the dialog, so it ends with it. Nothing happens if
            // getHostActivity returns null.
            Activity hostActivity = getHostActivity();
            if (hostActivity != null) {
                hostActivity.finish();
            }
        }

        @Override
        public final Dialog createDialog() {
            // Declared final because the anonymous CustomViewCallback reads it after createDialog
            // has set it up.
            final GuideInfo guideInfo = PermissionGuideManager.getInstance().getGuideInfo();

            // Neither part takes format arguments, so the app name is not inserted. The "<br>"
            // literal turns into a line break when Html.fromHtml parses the joined text.
            String tip = getText(GuideResources.Strings.dialog_msg_oneplus_how_to_anti_killed_1)
                    + "<br>"
                    + getText(GuideResources.Strings.dialog_msg_oneplus_how_to_anti_killed_2);

            DialogBuilder dialogBuilder = new DialogBuilder(getHostContext())
                    .setCustomView(GuideResources.Titles.dialog_title_anti_killed_oneplus,
                            new DialogBuilder.CustomViewCallback() {
                                @Override
                                public final void onViewInflated(View view) {
                                    // Runs when the header layout is inflated. The panel is tinted
                                    // with the GuideInfo color, and iv_app receives the app image.
                                    ImageView backgroundImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_background_panel);
                                    backgroundImageView.setColorFilter(guideInfo.getBackgroundColor());

                                    ImageView appIconImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_app);
                                    appIconImageView.setImageDrawable(guideInfo.getAppImage());
                                }
                            });
            // The style goes on the builder before setTitle, whose returned builder then takes the
            // message and the button.
            dialogBuilder.titleStyle = TitleStyle.LARGE;
            DialogBuilder titledBuilder = dialogBuilder.setTitle(GuideResources.Strings.dialog_title_how_to_anti_killed);
            titledBuilder.message = Html.fromHtml(tip);
            return titledBuilder.setPositiveButton(GuideResources.Strings.got_it, null).create();
        }
    }
}
