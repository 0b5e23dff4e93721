/*
 * Shows a fixed how-to dialog that cannot be canceled and has a custom header built from
 * GuideInfo. onSetupContent opens the nested dialog fragment. createDialog joins two message
 * resources with a line break, renders them as HTML under a large title, and attaches a header
 * view that its inflation callback tints and fills with the app image. Closing the dialog finishes
 * the host activity.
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

public class HuaweiAntiKilledGuideDialogActivity extends ClickToDismissActivity {
    @Override
    public final void onSetupContent() {
        HuaweiAntiKilledDialog.newInstance().showWithTag(this, "HowToDoDialogFragment");
    }

    public static final class HuaweiAntiKilledDialog extends BaseDialogFragment {
        public static HuaweiAntiKilledDialog newInstance() {
            HuaweiAntiKilledDialog dialog = new HuaweiAntiKilledDialog();
            // Cancelation is turned off in the factory, so every instance shown through
            // onSetupContent leaves closing to the button rather than to a cancel.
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
            // Declared final so the anonymous CustomViewCallback below can capture it.
            final GuideInfo guideInfo = PermissionGuideManager.getInstance().getGuideInfo();

            // Both parts come from getText with no arguments, so no app name is inserted. The
            // "<br>" literal becomes a line break once Html.fromHtml parses the joined string.
            String tip = getText(GuideResources.Strings.dialog_msg_huawei_how_to_anti_killed_1)
                    + "<br>"
                    + getText(GuideResources.Strings.dialog_msg_huawei_how_to_anti_killed_2);

            DialogBuilder dialogBuilder = new DialogBuilder(getHostContext())
                    .setCustomView(GuideResources.Titles.dialog_title_anti_killed_huawei,
                            new DialogBuilder.CustomViewCallback() {
                                @Override
                                public final void onViewInflated(View view) {
                                    // Runs when the header view is inflated. The background panel
                                    // is tinted with the GuideInfo background color, and iv_app
                                    // receives the app image.
                                    ImageView backgroundImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_background_panel);
                                    backgroundImageView.setColorFilter(guideInfo.getBackgroundColor());

                                    ImageView appIconImageView = (ImageView) view.findViewById(GuideResources.Ids.iv_app);
                                    appIconImageView.setImageDrawable(guideInfo.getAppImage());
                                }
                            });
            // The title style is set on the builder before setTitle returns the builder that takes
            // the message and button.
            dialogBuilder.titleStyle = TitleStyle.LARGE;
            DialogBuilder titledBuilder = dialogBuilder.setTitle(GuideResources.Strings.dialog_title_how_to_anti_killed);
            titledBuilder.message = Html.fromHtml(tip);
            return titledBuilder.setPositiveButton(GuideResources.Strings.got_it, null).create();
        }
    }
}
