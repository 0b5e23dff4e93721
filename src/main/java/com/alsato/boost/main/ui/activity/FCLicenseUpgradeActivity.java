/*
 * Upgrade screen that adds a hidden redeem path to the license upgrade base activity. The caller's
 * source string becomes the source name. A long press on the pro image opens RedeemCodeDialog when
 * redeem is not disabled for the country and the user is not pro, while an existing pro license
 * goes straight to showAlreadyPro. The dialog checks the typed code against one derived from the
 * Firebase installation ID; a match stores a 52-week time range in AppPrefs, moves push
 * subscriptions from "free" to "pro" and reports the upgrade to the activity.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.prime.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.crypto.CryptoUtils;
import com.welvelix.common.push.PushManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.license.ui.upgrade.LicenseUpgradeActivity;

public class FCLicenseUpgradeActivity extends LicenseUpgradeActivity {

    private static final ThinkLog LOG = ThinkLog.forTag("FCLicenseUpgradeActivity");

    private String fromMedia;

    public static void launch(Context context, String fromMedia) {
        Intent intent = new Intent(context, FCLicenseUpgradeActivity.class);
        intent.putExtra("key_from_media", fromMedia);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final String getSourceName() {
        return fromMedia;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The source is read before super.onCreate, so getSourceName already has it if the base
        // class asks for it during creation.
        Intent intent = getIntent();
        if (intent != null) {
            fromMedia = intent.getStringExtra("key_from_media");
        }


        super.onCreate(savedInstanceState);


        ImageView proImageView = (ImageView) findViewById(R.id.k7);
        proImageView.setImageResource(R.drawable.kw);

        // Both checks must pass for the long press to be attached; for a pro user the redeem path
        // is never wired, and showAlreadyPro runs just below.
        if (!CountryCodeProvider.isRedeemDisabled(this)) {
            if (!LicenseController.isPro(this)) {
                findViewById(R.id.k7).setOnLongClickListener(this::showRedeemDialog);
            }
        }

        if (LicenseController.isPro(this)) {
            showAlreadyPro();
        }
    }


    private boolean showRedeemDialog(View view) {
        RedeemCodeDialog.newInstance().showWithTag(this, "RBCDialogFragment");
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public final boolean isProLicense() {
        return LicenseController.isPro(this);
    }


    public static final class RedeemCodeDialog extends BaseDialogFragment<FCLicenseUpgradeActivity> {

        public static RedeemCodeDialog newInstance() {
            return new RedeemCodeDialog();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            MaterialEditText redeemCodeEditText = new MaterialEditText(getActivity());
            redeemCodeEditText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.in));
            redeemCodeEditText.setFloatingLabel(2);
            redeemCodeEditText.setHint(R.string.lx);
            redeemCodeEditText.setFloatingLabelText(null);
            redeemCodeEditText.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left and right margins use one dimension and top and bottom the other, so the field
            // is inset evenly inside the dialog.
            layoutParams.setMargins(
                    requireContext().getResources().getDimensionPixelSize(R.dimen.kc),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.kd),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.kc),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.kd));
            redeemCodeEditText.setLayoutParams(layoutParams);

            final AlertDialog dialog = new DialogBuilder(getContext())
                    .setCustomView(redeemCodeEditText)
                    .setTitle(R.string.ca)
                    .setPositiveButton(R.string.a6l, (DialogInterface.OnClickListener) null)
                    .setNeutralButton(R.string.vv, null)
                    .create();
            // Click listeners are set here, after the dialog is shown, so they replace the
            // builder's default handling and a tap does not dismiss the dialog; it closes only
            // after a successful redeem.
            dialog.setOnShowListener(dialogInterface -> {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(view -> onRedeemClick(redeemCodeEditText, view));

                Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                neutralButton.setOnClickListener(this::onCopyIdClick);
            });
            return dialog;
        }

        private void onRedeemClick(MaterialEditText passwordEditText, View view) {
            FCLicenseUpgradeActivity activity = (FCLicenseUpgradeActivity) getActivity();
            if (activity == null) {
                return;
            }

            // Surrounding spaces are ignored; an empty code skips every check and ends in the
            // failure animation.
            String idRedeemCode = passwordEditText.getText().toString().trim();
            boolean success = false;
            if (!TextUtils.isEmpty(idRedeemCode)) {
                FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                if (instanceId != null) {
                    String installationId = instanceId.getId();
                    if (!TextUtils.isEmpty(installationId)) {
                        // The expected code is the installation ID reversed with the fixed suffix
                        // appended, passed through CryptoUtils.digest and then CryptoUtils.encode,
                        // and cut to its last 6 characters; an encoding shorter than 6 characters
                        // is kept whole.
                        StringBuilder sb = new StringBuilder(installationId);
                        String saltId = sb.reverse().toString() + "REDEEM_SALT_PLACEHOLDER";

                        String saltIdMD5 = CryptoUtils.digest(saltId);
                        String passwordLooking = null;
                        if (saltIdMD5 != null) {
                            passwordLooking = CryptoUtils.encode(saltIdMD5);
                            if (passwordLooking != null && passwordLooking.length() >= 6) {
                                passwordLooking = passwordLooking.substring(passwordLooking.length() - 6);
                            }
                        }

                        // The comparison ignores case, and a null expected code never matches, so
                        // a failed digest or encoding counts as a wrong code.
                        if (idRedeemCode.equalsIgnoreCase(passwordLooking)) {
                            AppPrefs.setRpStartTime(activity, System.currentTimeMillis());
                            // Both times come from the current clock, and the end time is 52
                            // weeks, 364 days, after the start.
                            AppPrefs.setRpEndTime(activity, System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS * 52);

                            PushManager.getInstance(activity).subscribeToTopic("pro");
                            PushManager.getInstance(activity).unsubscribeFromTopic("free");

                            success = true;
                        }
                    }
                }
            }

            if (success) {
                // Success reports the upgrade before dismissing; a wrong code only animates the
                // field and leaves the dialog open for another try.
                activity.showLicenseUpgraded();
                dismissSafely(activity);
            } else {
                passwordEditText.startAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.ag));
            }
        }

        /**
         * Puts the installation ID on the clipboard through CountryCodeProvider; when no
         * FirebaseInstanceId is available a long toast is shown instead, and the dialog stays open
         * in both cases.
         */
        private void onCopyIdClick(View view) {
            FCLicenseUpgradeActivity activity = (FCLicenseUpgradeActivity) getActivity();
            if (activity == null) {
                return;
            }

            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            if (instanceId != null) {
                CountryCodeProvider.copyToClipboard(activity,
                        instanceId.getId());
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.t0, Toast
                        .LENGTH_LONG).show();
            }
        }
    }
}
