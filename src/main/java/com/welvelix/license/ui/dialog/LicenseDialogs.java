/*
 * Collects the dialog fragments of the license screens and a helper that closes a shown dialog by
 * its fragment tag. Each dialog builds its view through BaseDialogFragment.DialogBuilder from
 * resource titles, messages and buttons. The abstract dialogs leave one reaction to the host's
 * subclass: onContactUs for the already-purchased notice and onRetry once the price-load error
 * closes. DowngradeDialog picks its title, message and positive button from an int kept in its
 * fragment arguments, and its buttons either open the upgrade activity class from LicenseProvider
 * or store a downgraded state through LicenseManager.
 */
package com.welvelix.license.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.license.R;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;

public final class LicenseDialogs {
    public static void dismissDialog(FragmentActivity activity, String tag) {
        // Any fragment found under this tag is cast to DialogFragment; an unknown tag yields null
        // and the method does nothing.
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialogFragment == null) {
            return;
        }
        // BaseDialogFragment instances use dismissSafely; any other fragment goes through
        // dismissAllowingStateLoss, and any exception from that is ignored.
        if (dialogFragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) dialogFragment).dismissSafely(activity);
        } else {
            try {
                // Allowing state loss lets this run after the activity has saved its state, where
                // a plain dismiss would throw.
                dialogFragment.dismissAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }
    }
    public abstract static class AlreadyPurchasedDialog extends BaseDialogFragment {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.DialogBuilder dialogBuilder = new BaseDialogFragment.DialogBuilder(requireContext());
            dialogBuilder.messageResId = R.string.dialog_message_already_purchase_iab_license;
            // Got it has no click action of its own; Contact us calls the subclass hook.
            return dialogBuilder
                    .setPositiveButton(R.string.got_it, null)
                    .setNeutralButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onContactUs();
                        }
                    })
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        /**
         * Subclasses decide what happens when the user taps Contact us.
         */
        protected abstract void onContactUs();
    }

    public static final class DowngradeDialog extends BaseDialogFragment {
        public static DowngradeDialog newInstance(int downgradeType) {
            DowngradeDialog fragment = new DowngradeDialog();
            // Not cancelable: back presses and outside taps do not close it, so the user must pick
            // one of its buttons.
            fragment.setCancelable(false);
            Bundle args = new Bundle();
            // Kept in the arguments Bundle so the type survives fragment recreation;
            // onCreateDialog reads it back under the same key.
            args.putInt("downgradeType", downgradeType);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Relies on the arguments set by newInstance.
            int downgradeType = getArguments().getInt("downgradeType");
            String title;
            String message;
            // Types 3 and 4 have their own title and message; any other value falls back to the
            // third pair of strings.
            if (downgradeType == 3) {
                title = getString(R.string.license_downgraded);
                message = getString(R.string.dialog_message_license_downgraded_play_subs_to_free);
            } else if (downgradeType == 4) {
                title = getString(R.string.trial_license_expired);
                message = getString(R.string.dialog_message_license_downgraded_trial_to_free);
            } else {
                title = getString(R.string.license_downgraded);
                message = getString(R.string.dialog_message_license_downgraded_thinkstore_to_free);
            }
            DialogBuilder dialogBuilder = new DialogBuilder(requireContext())
                    .setTitleIcon(R.drawable.img_vector_dialog_title_license_free);
            dialogBuilder.title = title;
            dialogBuilder.message = message;
            // Only the button label differs between type 3 (Renew) and the rest (Upgrade to Pro);
            // both open the activity class LicenseProvider returns and then close the dialog.
            if (downgradeType == 3) {
                dialogBuilder.setPositiveButton(R.string.renew, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity context = getActivity();
                        Intent intent = new Intent(context, LicenseProvider.getUpgradeActivityClass());
                        // getActivity is null once the fragment is detached; then no activity
                        // starts but the dialog is still dismissed.
                        if (context != null) {
                            context.startActivity(intent);
                        }
                        DowngradeDialog.this.dismissAllowingStateLoss();
                    }
                });
            } else {
                dialogBuilder.setPositiveButton(R.string.upgrade_to_pro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity context = getActivity();
                        Intent intent = new Intent(context, LicenseProvider.getUpgradeActivityClass());
                        if (context != null) {
                            context.startActivity(intent);
                        }
                        DowngradeDialog.this.dismissAllowingStateLoss();
                    }
                });
            }
            dialogBuilder.setNeutralButton(R.string.downgrade_to_free, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores 0 as the downgraded state through the LicenseManager singleton before
                    // closing; requireContext throws if the fragment is no longer attached.
                    LicenseManager.getInstance(requireContext()).saveDowngradedState(0);
                    DowngradeDialog.this.dismissAllowingStateLoss();
                }
            });
            return dialogBuilder.create();
        }
    }

    /**
     * Abstract though it declares no abstract method, so the host supplies a concrete subclass;
     * the dialog content itself is fixed.
     */
    public abstract static class GpBillingUnavailableDialog extends BaseDialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity())
                    .setTitle(R.string.dialog_title_gp_billing_unavailable);
            dialogBuilder.messageResId = R.string.dialog_message_gp_billing_unavailable;
            return dialogBuilder
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

    }

    public abstract static class GpServiceUnavailableDialog extends BaseDialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity())
                    .setTitle(R.string.dialog_title_unavailable_gp_service);
            dialogBuilder.messageResId = R.string.dialog_message_unavailable_gp_service;
            return dialogBuilder
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    public abstract static class LoadPriceErrorDialog extends BaseDialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity())
                    .setTitle(R.string.dialog_title_load_price_error);
            dialogBuilder.messageResId = R.string.msg_price_load_error;
            return dialogBuilder
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // onRetry runs on every dismissal, from Got it or any other close, after the base
            // class has handled the dismiss.
            onRetry();
        }

        protected abstract void onRetry();
    }
}
